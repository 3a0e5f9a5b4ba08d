/*
 * Lets the user type a comment and post the workout record to Facebook with it. Confirm checks
 * that the comment is not empty, copies the record's fields plus the comment into a new Training,
 * and then requests publish login through the Facebook LoginManager. When login succeeds, a
 * TrFBShare task posts the Training and then switches to the dashboard. The callback manager comes
 * from the host activity in initViews, and posting only starts when it is not null. Cancel pops
 * the back stack.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrFBShare;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.Arrays;
import java.util.List;

public class ShareTextToFBFragment extends MWFragment {
    private static final String TAG = ShareTextToFBFragment.class.getSimpleName();
    private Context mContext;
    private MwPref mwPref;
    /**
     * Obtained from the host activity; the login result for the registered Facebook callback is
     * delivered through it.
     */
    private CallbackManager callbackManager;
    private TrainingRecord trainingRecord;
    private TextView textViewTitle;
    private EditText editTextComment;
    private Button buttonConfirm;
    private Button buttonCancel;

    /**
     * A null record leaves the field null, so confirm does nothing after the comment check passes.
     */
    public static ShareTextToFBFragment newInstance(TrainingRecord info) {
        ShareTextToFBFragment stdf = new ShareTextToFBFragment();
        if (info != null) {
            stdf.trainingRecord = info;
        }
        return stdf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_text_to_fb, container, false);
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

    private void findViews(View view) {
        textViewTitle = (TextView) view.findViewById(R.id.fragShareTextToFB_title);
        editTextComment = (EditText) view.findViewById(R.id.fragShareTextToFB_comment);
        buttonConfirm = (Button) view.findViewById(R.id.fragShareTextToFB_confirm);
        buttonCancel = (Button) view.findViewById(R.id.fragShareTextToFB_cancel);
    }

    private void initViews() {
        // This must be set before confirm is pressed, because prepareShareToFB does nothing while
        // it is null.
        callbackManager = ((MWMainActivity) mContext).createCallbackManager();

        textViewTitle.setText(mContext.getResources().getString(R.string.share));
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShareInfo();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void prepareShareInfo() {
        String s = editTextComment.getText().toString();
        // Only an empty string is rejected; a comment made only of spaces passes and is sent.
        if(s.isEmpty()) {
            editTextComment.setError(mContext.getString(R.string.error_message_shall_not_empty));
        } else {
            if (trainingRecord != null) {
                // The new Training copies the record's fields one by one, with the typed text as
                // the share description; the time difference comes from the current device
                // setting, not from the record.
                Training train = new Training(2);
                train.setTrStatus(100);
                train.setRid(trainingRecord._id);
                train.setWorkoutType(trainingRecord._workout_type);
                train.setCondType(trainingRecord._cond_type);
                train.setTimeDiff(Consts.getCurrentTimeDiff());
                train.setDateTime(trainingRecord._date_time_utc);
                train.setDistance(trainingRecord._distance_km);
                train.setInterval(trainingRecord._time_interval);
                train.setStatus(trainingRecord._status);
                train.setWeather(trainingRecord._weather);
                train.setPlace(trainingRecord._place);
                train.setViewLevel(trainingRecord._view_level);
                train.setShoesId(trainingRecord._shoed_id);
                train.setDescription(trainingRecord._description);
                train.setFBShareDsc(s);
                // Photos are copied only when the list is non-empty; otherwise the Training keeps
                // whatever photo items it starts with.
                if (trainingRecord._photos != null && trainingRecord._photos.size() > 0) {
                    train.setPhotoItems(trainingRecord._photos);
                }
                train.setHasMap(trainingRecord.hasMap);
                prepareShareToFB(train);
            }
        }
    }

    private void prepareShareToFB(final Training tr) {
        if(callbackManager != null) {
            // The publish permission is requested each time confirm passes validation, which
            // starts the login flow.
            List permissionNeeds = Arrays.asList("publish_actions");
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logInWithPublishPermissions(getActivity(), permissionNeeds);
            // The callback is registered on the same callback manager that the host activity
            // created, so the login result reaches these three handlers.
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            FbApi fbapi = ((MWMainActivity) getActivity()).getFBApi();
                            // When the host has no FbApi, nothing is posted and the screen stays
                            // open.
                            if(fbapi != null) {
                                TrFBShare shareTask = new TrFBShare(getActivity(), fbapi, tr);
                                shareTask.setupShareFBCallback(new TrFBShare.ShareFBCallback() {
                                    @Override
                                    public void onFinish() {
                                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                                    }
                                });
                                shareTask.execute();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only log the outcome, and the screen stays open so
                            // the user can try again.
                            Log.d(TAG, "CANCEL");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d(TAG, exception.toString());
                        }
                    });
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        // A fixed id, different from the ids returned by the other fragments here.
        return 598041;
    }
}
