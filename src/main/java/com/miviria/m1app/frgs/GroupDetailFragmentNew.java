/*
 * Shows one club's detail screen: a list whose header is a GroupInfoView and whose rows are the
 * club's records from a RecordView. The group is either handed in through newInstance(Group) or
 * fetched by id with GetClubTask, and onViewCreated picks the path by whether targetId is
 * non-empty. Both paths end in initViews, which needs mGroup set, builds the header and record
 * list, and then starts ClubGetInfoTaskNew. Taps on the header are routed by functionHandle to
 * other screens through the host MWMainActivity, which onAttach, onResume and onPause all cast the
 * context or activity to.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.ClubGetInfoTaskNew;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetClubTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.GroupInfoView;
import com.miviria.m1app.views.RecordView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailFragmentNew extends MWFragment {
    private static final String TAG = "GroupDetailFragmentNew";

    private Context mContext;
    private GroupInfoView groupInfoView = null;
    private MwPref mwPref;

    private RecordView recordView;
    private long clubID = -1;
    private Group mGroup;
    private String targetId = "";
    private ListView list;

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
        mwPref = ((MWMainActivity) context).getPref();
    }

    public GroupDetailFragmentNew() {
        // Required empty public constructor
    }

    /**
     * A null or empty id keeps targetId as "", which makes onViewCreated skip the fetch and call
     * initViews directly.
     */
    public static GroupDetailFragmentNew newInstance(String _targetId) {
        GroupDetailFragmentNew fragment = new GroupDetailFragmentNew();
        if(_targetId!=null && !_targetId.isEmpty()){
            fragment.targetId = _targetId;
        }
        return fragment;
    }
    /**
     * A null group leaves mGroup unset; targetId stays "", so onViewCreated builds the views from
     * this group without fetching.
     */
    public static GroupDetailFragmentNew newInstance(Group _group) {
        Log.e(TAG, "newInstance Group");
        GroupDetailFragmentNew fragment = new GroupDetailFragmentNew();
        if(_group!=null){
            fragment.mGroup = _group;
        }
        return fragment;
    }

    @Override
    public int msgId() {
        return 589832;
    }

    @Override
    public void msgDispatch(Message m) {

    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_detail_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // A set targetId means the group is not yet known, so the views are built only once
        // GetClubTask delivers it.
        if (!targetId.isEmpty()) {
            prepareGetClub(targetId);
        } else {
            initViews();
        }
    }

    private void prepareGetClub(String _targetId) {
        GetClubTask getClubTask = new GetClubTask(mwPref, _targetId);
        getClubTask.setupTaskCallback(new GetClubTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, Group _group) {
                // Only a successful fetch builds the views; on failure the list stays empty with
                // no header.
                if (result) {
                    mGroup = _group;
                    initViews();
                }

            }
        });
        getClubTask.execute();
    }

    private void findViews(View view) {
        list = (ListView) view.findViewById(R.id.fragGroupDetailNew_list);
    }

    private void initViews() {
        // The club id is held as a string; parseLong turns "42" into 42 and throws
        // NumberFormatException for non-numeric text.
        clubID = Long.parseLong(mGroup.getClub_id());
        recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC, clubID, null);
        groupInfoView = new GroupInfoView(mContext, null, mGroup);
        groupInfoView.setGroupInfoViewListener(new GroupInfoView.GroupInfoViewListener() {
            @Override
            public void onClickFunction(FragUtils.FragID fragID) {
                functionHandle(fragID);
            }

            // Refusing the confirmation leaves this screen by popping the back stack.
            @Override
            public void confirmRefused() {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onClick(ChallengeInfo challengeInfo) {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
            }
        });
        // The header is attached before the club info task starts, so it is in place when that
        // task runs.
        recordView.addHeaderView(groupInfoView);
        getClubInfo();
    }

    private void functionHandle(FragUtils.FragID fragID) {
        // MESSAGE_NEW gets a channel built from the club id, name and member count with type 1;
        // the three group-function screens get only the club id string; every other id gets the
        // whole Group.
        switch (fragID) {
            case MESSAGE_NEW:
                long clubId = Long.parseLong(mGroup.getClub_id());
                MyMessageChannel channel = new MyMessageChannel(clubId);
                channel.setChannelName(mGroup.getName());
                channel.setChannelMemberCount(mGroup.getClub_member_num());
                channel.setChannelType(1L);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, channel);
                break;
            case GROUP_FUNCTION_NOTIFICATION:
            case GROUP_FUNCTION_ANNOUNCE:
            case GROUP_FUNCTION_CHALLENGE_LIST:
                ((MWMainActivity) mContext).replaceFragment(fragID, true, true, mGroup.getClub_id());
                break;
            default:
                ((MWMainActivity) mContext).replaceFragment(fragID, true, true, mGroup);
                break;
        }
    }

    /**
     * Builds {"cmd":"groupAnnounce","clubid":id}, prefixes it with "mwapp:", and broadcasts it
     * under action "do_cmd" limited to this app's package; a JSONException is only printed.
     */
    private void toAnnounce(String _clubId) {
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("cmd", "groupAnnounce");
            json_data.put("clubid", _clubId);

            String msg = "mwapp:" + json_data.toString();
            Intent intent = new Intent();
            intent.setAction("do_cmd");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("cmd_info", msg);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //====================================
    //  Get Club Info Task
    //====================================
    private void getClubInfo() {
        // The task gets the context and group; its result is not handled in this class.
        ClubGetInfoTaskNew clubInfoTaskNew = new ClubGetInfoTaskNew(mContext, mGroup);
        clubInfoTaskNew.execute();
    }


}
