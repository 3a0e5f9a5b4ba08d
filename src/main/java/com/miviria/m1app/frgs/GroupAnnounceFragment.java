/*
 * Shows the bulletin records of one club in a list. The club id comes in through newInstance and
 * is kept both in a field and in the arguments Bundle, so onCreate can restore it when the
 * framework recreates the fragment. Once the list view exists, the id is handed to RecordView as a
 * number, together with the preferences taken from the host activity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordView;

public class GroupAnnounceFragment extends MWFragment {
    private static final String TAG = "GroupAnnounceFragment";

    private ListView list;
    private MwPref mwPref;
    private Context mContext;
    private RecordView recordView;

    private String clubId;

    public static GroupAnnounceFragment newInstance(String clubId) {
        GroupAnnounceFragment instance = new GroupAnnounceFragment();
        if(clubId != null){
            instance.clubId = clubId;
            Bundle args = new Bundle();
            args.putString("clubId", clubId);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onResume() {
        // The fragment is registered with the host activity only between onResume and onPause;
        // getActivity must be an MWMainActivity or the cast throws.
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
        // The context must be the MWMainActivity host, or this cast throws ClassCastException. The
        // preferences read here are the ones later passed to RecordView.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is already set when newInstance built this instance, so the Bundle copy is
        // read only after recreation, when the field starts out null.
        if (clubId == null && getArguments() != null) {
            clubId = getArguments().getString("clubId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_announce, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        list = (ListView) view.findViewById(R.id.fragGroupAnnounce_list);
    }

    private void initViews() {
        // An empty View goes in as a header, so the list has one extra row at position 0 ahead of
        // whatever RecordView shows.
        list.addHeaderView(new View(mContext));
        // clubId must be a decimal string. Long.parseLong throws NumberFormatException for null or
        // non-numeric text, and a null id given to newInstance leaves both the field and the
        // arguments unset.
        recordView = new RecordView(mwPref, list, RecordView.RecordType.CLUB_SPECIFIC_BULLETIN, Long.parseLong(clubId), null);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 589848;
    }
}
