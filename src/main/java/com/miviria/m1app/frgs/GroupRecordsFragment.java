/*
 * Shows a club's records by building a RecordView over the ListView with the app preferences, the
 * record type and the club id. newInstance parses the club id into a long and stores it with the
 * type in the arguments bundle, and onViewCreated reads both back. The fragment registers with the
 * host activity while resumed.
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
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.RecordView;

public class GroupRecordsFragment extends MWFragment {
    private static final String TAG = "GroupRecordsFragment";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private ListView list;

    /**
     * Stays -1 when the group or its club id is null.
     */
    long groupId = -1;

    public GroupRecordsFragment() {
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the id from the arguments, falling back to the field's current value if the key is
        // missing.
        groupId = getArguments().getLong("groupId", groupId);
        list = (ListView) view.findViewById(R.id.fragGroupRecords_list);
        // The preferences come from the host activity, which must be an MWMainActivity; the
        // fragment keeps no reference to the RecordView.
        new RecordView(
                ((MWMainActivity)mContext).getPref(),
                list,
                (RecordView.RecordType) getArguments().getSerializable("type"),
                groupId,
                null);
    }

    public static GroupRecordsFragment newInstance(Group group, RecordView.RecordType rType) {
        GroupRecordsFragment f = new GroupRecordsFragment();
        // Long.parseLong throws NumberFormatException if the club id is not a decimal number.
        if (group != null && group.getClub_id() != null)
            f.groupId = Long.parseLong(group.getClub_id());
        Bundle argus = new Bundle();
        argus.putSerializable("type", rType);
        argus.putLong("groupId", f.groupId);
        f.setArguments(argus);
        return f;
    }

    @Override
    public int msgId() {
        return 589830;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
