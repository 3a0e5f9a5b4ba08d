/*
 * Finishes group creation: the user picks public or closed for the Group built in the previous
 * step, and a tap on create runs an UrUpdateClubTask with it. Before the task is built,
 * prepareCreateGroup fills in the club id, property and permission of that Group from the
 * constants and the checked radio button. The task's delegate hides the progress bar, shows a
 * failure or success toast and, on success, replaces this screen with the group list, passing the
 * same Group. The two radio buttons are kept exclusive by hand in refreshRadioGroup.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.frgs.utils.UrUpdateClubTask;

/**
 * GroupCreatePrivacyFragment
 * set Group public or closed and create it.
 */
public class GroupCreatePrivacyFragment extends MWFragment {

    public static final String GROUP_CREATE_CLUB_NAME = "GROUP_CREATE_CLUB_NAME";
    /**
     * Written into every new Group as its club property, while NEW_CLUB is written as its club id,
     * both just before the task runs.
     */
    private static final String DEFAULT_CLUB_PROPERTY = "0";
    private static final String NEW_CLUB = "0";
    private static final String TAG = "GroupCreatePrivacyFragment";
    private static final Boolean DEBUG = Boolean.TRUE;
    private Context mContext;
    private View currentView;

    private LinearLayout linearLayoutBack;
    private LinearLayout linearLayoutCreate;
    private RadioGroup radioGroupPrivacy;
    private RadioButton radioButtonPublic;
    private RadioButton radioButtonPrivate;
    private ProgressBar progressBarCreate;
    /**
     * Set only through newInstance; prepareCreateGroup needs it to be non-null.
     */
    private Group mGroup;


    public static Fragment newInstance(Group group) {
        GroupCreatePrivacyFragment fragment = new GroupCreatePrivacyFragment();

        if (group != null) {
            fragment.mGroup = group;
        }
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
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_create_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(currentView);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() { return 589828; }

    private void findViews(View view) {
        linearLayoutBack = (LinearLayout) view.findViewById(R.id.fragGroupCreatePrivacy_back);
        linearLayoutCreate = (LinearLayout) view.findViewById(R.id.fragGroupCreatePrivacy_complete);
        radioGroupPrivacy = (RadioGroup) view.findViewById(R.id.fragGroupCreatePrivacy_radioGroup);
        radioButtonPublic = (RadioButton) view.findViewById(R.id.fragGroupCreatePrivacy_public);
        radioButtonPrivate = (RadioButton) view.findViewById(R.id.fragGroupCreatePrivacy_closed);
        progressBarCreate = (ProgressBar) view.findViewById(R.id.fragGroupCreatePrivacy_createProgressBar);
    }

    private void initViews() {
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        linearLayoutCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the task starts and hidden in the delegate, whatever the
                // result.
                progressBarCreate.setVisibility(View.VISIBLE);
                prepareCreateGroup();
            }
        });

        radioButtonPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(radioButtonPublic);
            }
        });

        radioButtonPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(radioButtonPrivate);
            }
        });
    }


    private void refreshRadioGroup(RadioButton selectRadio) {
        // Compared by identity; any button other than radioButtonPublic selects the closed option.
        if (selectRadio == radioButtonPublic) {
            // Both buttons are set explicitly so exactly one stays checked after each tap.
            radioButtonPublic.setChecked(true);
            radioButtonPrivate.setChecked(false);
        } else {
            radioButtonPublic.setChecked(false);
            radioButtonPrivate.setChecked(true);
        }
    }

    private void prepareCreateGroup() {

        // These fields must be filled before the task is constructed with mGroup, so the task
        // starts from a complete Group.
        mGroup.setClub_id(NEW_CLUB);
        mGroup.setClub_property(DEFAULT_CLUB_PROPERTY);
        // Called for its effect of writing the permission into mGroup.
        getGroupPrivacy();
        UrUpdateClubTask todo = new UrUpdateClubTask(mContext, mGroup);
        todo.setDelegate(new UrUpdateClubTask.TaskDelegate() {
            @Override
            public void onFinish(TaskResult taskResult) {
                progressBarCreate.setVisibility(View.INVISIBLE);
                // OK_NO_DATA, NG and NG_NO_NETWORK count as failure and keep this screen; every
                // other TaskResult value counts as success and moves on to the group list.
                switch (taskResult) {
                    case OK_NO_DATA:
                    case NG:
                    case NG_NO_NETWORK:
                        Toast.makeText(mContext, "Create failed.", Toast.LENGTH_LONG).show();break;
                    default:
                        Toast.makeText(mContext, "Create success.", Toast.LENGTH_LONG).show();
                        EnterGroupDetail();
                }
            }
        });
        todo.execute();
    }

    private String getGroupPrivacy() {
        String privacy;
        // A checked closed button gives "0"; otherwise "10", which also covers neither button
        // being checked.
        if (radioButtonPrivate.isChecked()) {
            privacy = "0";
        } else {
            privacy = "10";
        }

        mGroup.setClub_permission(privacy);

        return privacy;
    }

    /**
     * Replaces this screen with GROUP_LIST, passing the Group that now carries the fields set
     * before creation.
     */
    private void EnterGroupDetail() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_LIST, false, true, mGroup);
    }
}
