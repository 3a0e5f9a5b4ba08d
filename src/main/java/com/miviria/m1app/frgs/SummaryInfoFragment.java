/*
 * Shows one user's summary figures in a list and opens a detail screen for the row type the user
 * taps. The user's id, name and profile come from one of the two factory methods, or from the
 * stored profile when the id is still -1 by the time the view is built. Once the view exists, a
 * background task fetches the summary for that id and its result is handed to the list adapter.
 * Between onResume and onPause the fragment is registered with the host activity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.SummaryInfo;
import com.miviria.m1app.datas.SummaryInfoAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetSummaryInfoByUidTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class SummaryInfoFragment extends MWFragment {
    private static final String TAG = "SportSummaryFragment";
    private Context mContext;
    private MwPref mwPref;

    /**
     * The uid of -1 marks "no user supplied"; preCheck checks for that value and fills in the
     * stored profile.
     */
    Data inputData = new Data();

    public class Data{
        long uid = -1;
        String userName;
        boolean isPersonal = true;
        UserProfile userProfile;
    }

    public static SummaryInfoFragment newInstance(HomeFragment.Personal personal) {
        SummaryInfoFragment fragment = new SummaryInfoFragment();
        // A null argument leaves every default in place, so the fragment falls back to the stored
        // profile in preCheck.
        if (personal != null) {
            fragment.inputData.userProfile = personal._user_profile;
            fragment.inputData.userName = personal._personal_name;
            fragment.inputData.uid = personal._personal_id;
            fragment.inputData.isPersonal = personal._is_personal;
        }
        return fragment;
    }

    public static SummaryInfoFragment newInstance(RecordSummaryNewFragment.Data data) {
        SummaryInfoFragment fragment = new SummaryInfoFragment();
        // A null argument keeps the defaults, as in the other factory method.
        if (data != null) {
            fragment.inputData.userProfile = data._user_profile;
            fragment.inputData.userName = data._personal_name;
            fragment.inputData.uid = data._personal_id;
            fragment.inputData.isPersonal = data._is_personal;
        }
        return fragment;
    }

    @Override
    public int msgId() {
        return 598039;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast needs the host to be MWMainActivity, or it throws ClassCastException. mwPref
        // must be set here because preCheck, which runs later in onCreateView, reads it.
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This has to run before initViews, because initViews copies inputData.uid into the detail
        // query and the fetch task.
        preCheck();
        return inflater.inflate(R.layout.frag_summary_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private ListView listView;

    private void findViews(View root) {
        listView = root.findViewById(R.id.fragSummaryInfo_list);
    }

    private SummaryInfoAdapter summaryAdapter;
    /**
     * One instance is passed on every tap; its queryId is set once, and queryType is overwritten
     * by each click.
     */
    InfoDetail infoDetail = new InfoDetail();

    private void initViews() {
        infoDetail.queryId = String.valueOf(inputData.uid);
        summaryAdapter = new SummaryInfoAdapter(mContext);
        listView.setAdapter(summaryAdapter);
        summaryAdapter.setAdapterListener(new SummaryInfoAdapter.AdapterListener() {
            @Override
            public void onClick(String type) {
                infoDetail.queryType = type;
                prepareGetDetail();
            }
        });
        getSportSummary();
    }

    private void prepareGetDetail() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, infoDetail);
    }

    private void getSportSummary() {
        GetSummaryInfoByUidTask getSummaryInfoByUidTask = new GetSummaryInfoByUidTask(mContext, String.valueOf(inputData.uid));
        getSummaryInfoByUidTask.setTaskCallback(new GetSummaryInfoByUidTask.TaskCallback() {
            @Override
            public void onFinish(SummaryInfo data) {
                // A null result is ignored, so the list keeps whatever rows it already had.
                if (data != null) {
                    refreshList(data);
                }
            }
        });
        getSummaryInfoByUidTask.execute();
    }

    private void refreshList(final SummaryInfo summary) {
        summaryAdapter.add(summary, true);
    }

    private void preCheck() {
        if (inputData.uid == -1) {
            UserProfile user = mwPref.getUserProfile();
            // This throws NumberFormatException when the stored uid is not a decimal number.
            // Unlike the default of true, this fallback marks the data as not personal.
            inputData.uid = Long.parseLong(user.uid);
            inputData.userName = user.name;
            inputData.isPersonal = false;
            inputData.userProfile = user;
        }
    }

    public class InfoDetail {
        String queryId = "";
        String queryType = "";
    }
}
