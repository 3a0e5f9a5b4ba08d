/*
 * Shows one shared record in a list, with a "share" header. The two newInstance factories put the
 * share id, and for a TrainingRecord a feed flag, into the fragment arguments. onCreate reads
 * those arguments back. initViews then chooses between the EVENT_SHARE and EVENT_FEED record types
 * and hands the list to a RecordView for that id. While resumed, the fragment is registered with
 * MWMainActivity through addFrag and removeFrag.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordView;

/**
 * Use the {@link EventShareFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventShareFragment extends MWFragment {

    private static final String TAG = "EventShareFragment";
    private static final String ARG_SHARE_ID = "shareId";
    /**
     * True when the record's recordType is not 3, which makes the list show as EVENT_FEED.
     */
    private static final String ARG_FEED_RECORD = "feedRecord";

    private Context mContext;
    private MwPref mwPref;
    private String shareId;

    private ListView         list;
    private RecordView          recordView;
    private TextView          textViewHeader;

    private TrainingRecord trainingRecord = null;
    private boolean feedRecord = false;

    public EventShareFragment() {
        // Required empty public constructor
    }

    /**
     * The id is set on the field directly and also stored in the arguments, so it comes back after
     * the system recreates the fragment.
     */
    public static EventShareFragment newInstance(String param1) {
        EventShareFragment eventShareFragment = new EventShareFragment();
        if(param1 != null) {
            eventShareFragment.shareId = param1;
        }
        Bundle args = new Bundle();
        args.putString(ARG_SHARE_ID, param1);
        eventShareFragment.setArguments(args);
        return eventShareFragment;
    }

    /**
     * The TrainingRecord object itself lives only in the field, so after recreation only its id
     * and feed flag remain. A null record sets no arguments, which leaves an EVENT_SHARE list with
     * id -1.
     */
    public static EventShareFragment newInstance(TrainingRecord trainingRecord) {
        //保存記錄的資訊共享時要有此參數代表某一筆記錄
        EventShareFragment eventShareFragment = new EventShareFragment();
        if(trainingRecord != null) {
            eventShareFragment.trainingRecord = trainingRecord;
            Bundle args = new Bundle();
            args.putString(ARG_SHARE_ID, trainingRecord._id);
            args.putBoolean(ARG_FEED_RECORD, trainingRecord.recordType != 3);
            eventShareFragment.setArguments(args);
        }
        return eventShareFragment;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // A fixed id that this fragment reports through msgId. msgDispatch handles no messages.
        return 589849;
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

        // The host must be an MWMainActivity, otherwise the cast throws.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // A shareId already set by newInstance takes precedence over the one in the arguments.
            if(shareId == null) {
                shareId = args.getString(ARG_SHARE_ID);
            }
            feedRecord = args.getBoolean(ARG_FEED_RECORD, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.frag_group_announce, container, false);

        return theView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }


    private void findViews(View rootView) {
        list = (ListView) rootView.findViewById(R.id.fragGroupAnnounce_list);
        textViewHeader      = rootView.findViewById(R.id.fragGroupAnnounce_header);
    }

    private void initViews() {
        list.addHeaderView(new View(mContext));

        textViewHeader.setText(mContext.getString(R.string.share));

        RecordView.RecordType recordType = RecordView.RecordType.EVENT_SHARE;
        // A TrainingRecord held in memory overrides the shareId and feed flag from the arguments.
        if(trainingRecord != null) {
            shareId = trainingRecord._id;
            if(trainingRecord.recordType != 3) {
                recordType = RecordView.RecordType.EVENT_FEED;
            }
        } else if(feedRecord) {
            recordType = RecordView.RecordType.EVENT_FEED;
        }
        long id = -1;
        if(shareId != null) {
            // shareId must be a decimal number, otherwise parseLong throws. Example: "42" gives
            // 42, and a null id gives -1.
            id = Long.parseLong(shareId);
        }

        recordView = new RecordView(mwPref, list, recordType, id, null);

    }



}
