/*
 * Shows the members of one club, with a back button and an edit toggle that only a supervisor can
 * see. The club comes from newInstance(Group) and is read in initViews to build a
 * ClubInfoListAdapter. Members already cached on the group are shown at once; otherwise
 * ClubGetMembersTask fetches them and caches them on the group. In edit mode, a kick request goes
 * through a confirm dialog and then ClubStatusUpdateTask, and the member is removed from the list
 * only when the server reports success.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubInfoListAdapter;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.frgs.utils.ClubGetMembersTask;
import com.miviria.m1app.frgs.utils.ClubStatusUpdateTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class GroupMembersFragment extends MWFragment {

    private static final String TAG = GroupMembersFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;

    private LinearLayout layoutBack;
    private ListView memberList;
    private ProgressBar loadBar;
    private TextView editMember;

    private ClubInfoListAdapter clubInfoListAdapter;

    /**
     * initViews needs this to be set, and only newInstance(Group) with a non-null group sets it.
     */
    private Group mGroup;

    /**
     * The group is kept in a field rather than in the arguments Bundle. DEBUG is true, so the club
     * id is logged.
     */
    public static Fragment newInstance(Group group) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        if (group != null) {
            fragment.mGroup = group;

            if (DEBUG)
                Log.d(TAG, "Club_id: " + group.getClub_id());
        }
        return fragment;
    }

    public static Fragment newInstance() {
        GroupMembersFragment fragment = new GroupMembersFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_group_members, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout)view.findViewById(R.id.fragGroupMember_back);
        memberList = (ListView)view.findViewById(R.id.fragGroupMember_memberList);
        loadBar = (ProgressBar)view.findViewById(R.id.fragGroupMember_progressBar);
        editMember = (TextView)view.findViewById(R.id.fragGroupMember_edit);
    }

    private void initViews() {

        // Only a member at CLUB_SUPERVISOR level keeps the edit button, so only a supervisor can
        // reach edit mode and the kick action.
        if (mGroup.getLevel_in_club() != Group.CLUB_SUPERVISOR) {
            editMember.setVisibility(View.GONE);
        }

        // The load bar is handed to the adapter, which gets the job of hiding it once members are
        // added.
        clubInfoListAdapter = new ClubInfoListAdapter(mContext, loadBar, ClubInfoListAdapter.ClubInfoType.CLUB_MEMBER, mGroup);
        clubInfoListAdapter.setClubInfoAdapterListener(new ClubInfoListAdapter.ClubInfoAdapterListener() {
            @Override
            public void onSelectNew(ClubMember clubMember) {
            }

            @Override
            public void kickSelect(ClubMember clubMember) {
                displayConfirmDialog(clubMember);
            }
        });

        memberList.setAdapter(clubInfoListAdapter);

        loadBar.setVisibility(View.VISIBLE);

        // Members cached on the group are reused, so reopening this screen for the same group
        // skips the network fetch.
        if (mGroup.getClubMembers() == null)
            getClubMembers();
        else
            clubInfoListAdapter.add(mGroup.getClubMembers(), true);


        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        editMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state records the mode. The first tap shows "complete" and turns
                // edit mode on; the second tap shows "edit" and turns it off.
                boolean isSelected = editMember.isSelected();

                if (!isSelected) {
                    editMember.setText(R.string.complete);
                }
                else {
                    editMember.setText(R.string.edit);
                }

                editMember.setSelected(!isSelected);
                clubInfoListAdapter.updateEditMode(!isSelected);
            }
        });
    }

    private void getClubMembers() {
        // Fetches members for the group's club id; the callback runs later with the result.
        ClubGetMembersTask clubGetMembersTask = new ClubGetMembersTask(mContext, mGroup.getClub_id());
        clubGetMembersTask.setTaskCallback(new ClubGetMembersTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MwUserInfo> userInfos) {
                if (isSuccess) {
                    // On success the members are cached on the group before being shown. On
                    // failure nothing is changed here.
                    mGroup.setClubMembers(userInfos);
                    clubInfoListAdapter.add(userInfos, true);
                }
            }
        });

        clubGetMembersTask.execute();
    }

    private void displayConfirmDialog(ClubMember clubMember) {

        // The member's name is put into the kick message string before the dialog is shown.
        String content = String.format(mContext.getString(R.string.dlg_msg_kick_member), clubMember.getUserName());

        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dlg = new SimpleConfirmDialogFragment();
        dlg.setDisplayContent(content, null, null);
        dlg.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // Only a confirmed dialog sends the kick; cancelling does nothing.
                    clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_KICK, clubMember);
                }
            }
        });

        dlg.show(ft, "SimpleConfirmDialogFragment");
    }

    private void clubJoinOrLeave(final ClubStatusUpdateTask.ClubStatus clubStatus, final ClubMember clubMember) {

        // The request carries the club id, the requested status and the member's user id.
        ClubStatusUpdateTask task = new ClubStatusUpdateTask(mContext,
                mGroup.getClub_id(), clubStatus, clubMember.getUserId());

        task.setDelegate(new ClubStatusUpdateTask.TaskDelegate() {

            @Override
            public void onFinish(ClubStatusUpdateTask.ClubStatus setStatus, boolean success) {

                if (success) {
                    // The row leaves the adapter and the members cached on the group, which the
                    // adapter holds a copy of.
                    clubInfoListAdapter.remove(clubMember);
                    // notifyDataSetChanged comes after both removals, so the list redraws without
                    // the member.
                    mGroup.getClubMembers().remove(clubMember);
                    clubInfoListAdapter.notifyDataSetChanged();
                } else {
                    // On failure the member stays in both the list and the cache; the only sign of
                    // it is a log line.
                    Log.d(TAG, "CLUB_JOIN failed.");
                }
            }

        });

        task.execute();

    }

    /**
     * Fixed id returned for the MWFragment contract.
     */
    @Override
    public int msgId() {
        return 589841;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
