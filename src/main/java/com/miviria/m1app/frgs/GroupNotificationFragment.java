/*
 * Shows two switches that turn a club's record and message notifications on or off. The club id is
 * passed to newInstance and saved in the fragment arguments, and onCreate reads it back. On start,
 * NotifySettingGetTask loads the current settings and syncNotificationStatus copies them onto the
 * switches. Each switch tap sends NotifySettingSetTask and then sets the switch from the task's
 * result.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubNotification;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.NotifySettingGetTask;
import com.miviria.m1app.frgs.utils.NotifySettingSetTask;
import com.miviria.m1app.views.utils.SwitchWithLoadView;

import java.util.List;

public class GroupNotificationFragment extends MWFragment {

    private Context mContext;

    private String clubId;

    private SwitchWithLoadView switchRecord, switchMessage;


    /**
     * The id is set in the field and also in the arguments Bundle. When the fragment is recreated
     * through its empty constructor, onCreate recovers it from the arguments.
     */
    public static GroupNotificationFragment newInstance(String clubId) {
        GroupNotificationFragment fragment = new GroupNotificationFragment();
        if (clubId != null) {
            fragment.clubId = clubId;
        }
        Bundle args = new Bundle();
        args.putString("clubId", clubId);
        fragment.setArguments(args);

        return fragment;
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores clubId from the arguments, which the system keeps across recreation, unlike the
        // field set in newInstance.
        if (getArguments() != null) {
            clubId = getArguments().getString("clubId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        switchRecord = (SwitchWithLoadView) view.findViewById(R.id.fragGroupNotification_switchRecord);
        switchMessage = (SwitchWithLoadView) view.findViewById(R.id.fragGroupNotification_switchMessage);
    }

    private void initViews() {

        // Settings are requested before the listeners are attached. Until the response arrives,
        // the switches show whatever the layout set.
        getNotifySetting();

        // 30: record notifications
        switchRecord.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
            @Override
            public void onClick(boolean flag) {
                switchNotifySetting(ClubNotification.NOTIFICATION_CLUB_UPLOAD_RECORD, flag, switchRecord);
            }
        });

        // 31: message notifications
        switchMessage.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
            @Override
            public void onClick(boolean flag) {
                switchNotifySetting(ClubNotification.NOTIFICATION_CLUB_NEW_CHAT, flag, switchMessage);
            }
        });


    }

    private void switchNotifySetting(int notifyType, boolean flag, final SwitchWithLoadView switchWithLoadView) {

        // Sends one type and on/off value for this club. The callback decides what the switch
        // finally shows.
        NotifySettingSetTask notifySettingSetTask = new NotifySettingSetTask(mContext, clubId, notifyType, flag);
        notifySettingSetTask.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, boolean status) {
                // On success the switch takes the status the task reports; on failure it takes the
                // opposite of that value.
                if (isSuccess) {
                    switchWithLoadView.setSwitchStatus(status);
                }
                else {
                    switchWithLoadView.setSwitchStatus(!status);
                }
            }
        });

        notifySettingSetTask.execute();
    }

    private void getNotifySetting() {

        NotifySettingGetTask notifySettingGetTask = new NotifySettingGetTask(mContext, clubId);
        notifySettingGetTask.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, List<ClubNotification> notificationList) {
                if (isSuccess) {
                    syncNotificationStatus(notificationList);
                }
            }
        });

        notifySettingGetTask.execute();
    }

    private void syncNotificationStatus(List<ClubNotification> notificationList) {

        // An empty list leaves both switches as they are. If a type appears more than once, the
        // last entry decides the switch.
        for (ClubNotification notification : notificationList) {

            int notifyType = notification.getNotify_type();
            boolean status = notification.getOn_off();

            // Any type other than these two is ignored, since the screen only has these two
            // switches.
            switch (notifyType) {
                case ClubNotification.NOTIFICATION_CLUB_UPLOAD_RECORD:
                    switchRecord.setSwitchStatus(status);
                    break;

                case ClubNotification.NOTIFICATION_CLUB_NEW_CHAT:
                    switchMessage.setSwitchStatus(status);
                    break;
            }
        }
    }

    @Override
    public int msgId() {
        return 589842;
    }

    /**
     * Messages sent to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }
}
