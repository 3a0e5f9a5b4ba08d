/*
 * Shows one user's consecutive-exercise streak: the name, the number of days and the start and end
 * dates. newInstance copies the target user from a HomeFragment.Personal. When none is given,
 * preCheck in onCreateView falls back to the profile stored in preferences, which onAttach fetched
 * from the host MWMainActivity. onViewCreated then binds the views, shows the loading layout and
 * runs GetConsecutiveSportTask for the uid; its callback fills the texts and hides the loading
 * layout. While resumed, the fragment is registered with the host through addFrag and removeFrag.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ConsecutiveSport;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetConsecutiveSportTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

public class ConsecutiveSportFragment extends MWFragment {

    private final static String             TAG = "MedalFragment";

    private Context                         mContext;
    /**
     * -1 means no user was chosen; preCheck replaces it with the uid from the stored profile.
     */
    long                                    uid = -1;
    String                                  userName;

    TextView                                textViewUserName;
    TextView                                textViewDays;
    MwTextView                              textViewStart;
    MwTextView                              textViewEnd;
    LinearLayout                            layoutLoading;
    MwPref                                  mwPref;

    boolean                                 isPersonal = true;
    UserProfile                             userProfile;

    public ConsecutiveSportFragment() {

    }

    public static ConsecutiveSportFragment newInstance() {
        ConsecutiveSportFragment fragment = new ConsecutiveSportFragment();
        return fragment;
    }

    /**
     * A null argument gives the same result as newInstance(): uid stays -1, so preCheck uses the
     * stored profile.
     */
    public static ConsecutiveSportFragment newInstance(HomeFragment.Personal _personal) {
        ConsecutiveSportFragment fragment = new ConsecutiveSportFragment();
        if (_personal != null) {
            fragment.userProfile = _personal._user_profile;
            fragment.userName = _personal._personal_name;
            fragment.uid = _personal._personal_id;
            fragment.isPersonal = _personal._is_personal;
        }
        return fragment;
    }

    /**
     * Pairs with removeFrag in onPause, so the activity holds this fragment only while it is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * The host must be an MWMainActivity; its preferences are captured here because preCheck in
     * onCreateView needs them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // preCheck must run before initViews reads userName and uid, which is why it comes first
        // in onCreateView.
        preCheck();
        View view = inflater.inflate(R.layout.frag_consecutive_sport, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    /**
     * Fixed identifier reported through the MWFragment contract; msgDispatch ignores every message
     * it is given.
     */
    @Override
    public int msgId() {
        return 598033;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /* /////// PRIVATE FUNCTIONS /////// */

    private void findViews(View view) {

        textViewUserName = (TextView)view.findViewById(R.id.fragConsecutiveSport_userName);
        textViewDays = (TextView)view.findViewById(R.id.fragConsecutiveSport_days);
        textViewStart = (MwTextView)view.findViewById(R.id.fragConsecutiveSport_start);
        textViewEnd = (MwTextView)view.findViewById(R.id.fragConsecutiveSport_end);
        layoutLoading = (LinearLayout)view.findViewById(R.id.fragConsecutiveSport_loading);

    }

    private void initViews() {
        textViewUserName.setText(userName);
        loadConsecutiveSport();
    }

    private void loadConsecutiveSport() {
        // The loading layout stays visible until the task callback reaches refreshUI.
        layoutLoading.setVisibility(View.VISIBLE);
        // The uid is sent as its decimal string, for example 1234 becomes "1234".
        GetConsecutiveSportTask task = new GetConsecutiveSportTask(mContext, String.valueOf(uid));
        task.setTaskCallback(new GetConsecutiveSportTask.TaskCallback() {
            @Override
            public void onFinish(ConsecutiveSport result) {
                refreshUI(result);
            }
        });
        task.execute();
    }

    /**
     * Expects a non-null result; the day count fills the consecutive_days format string, and both
     * dates are formatted by Consts.getDateFormatWithType with type 2.
     */
    private void refreshUI(ConsecutiveSport result) {
        textViewDays.setText(String.format(mContext.getString(R.string.consecutive_days), result.getDuration_days()));
        textViewStart.setText(Consts.getDateFormatWithType(result.getConsecutive_start(), 2));
        textViewEnd.setText(Consts.getDateFormatWithType(result.getConsecutive_end(), 2));
        layoutLoading.setVisibility(View.GONE);
    }
    private void preCheck() {
        //未指定使用者時，改用偏好設定中自己的資料
        if (uid == -1) {
            UserProfile profile = mwPref.getUserProfile();
            // profile.uid is a string, and Long.parseLong throws NumberFormatException if it is
            // not a decimal number.
            uid = Long.parseLong(profile.uid);
            userName = profile.name;
            isPersonal = false;
            userProfile = profile;
        }
    }
}
