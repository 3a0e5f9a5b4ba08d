/*
 * Shows the likes attached to one record in a list. newInstance packs the record id and like type
 * from a LikeInfo into the fragment arguments. onViewCreated reads them back, wires the back
 * button to pop the back stack, and hands the list view to a LikeListView built with those values.
 * While the fragment is resumed it is registered with the host MWMainActivity through addFrag, and
 * onPause removes it again.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.LikeInfo;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.LikeListView;

public class LikeListFragment extends MWFragment {

    String _rid;
    int type;
    private LinearLayout backLayout;
    private ListView list;

    LikeListView.Event _like_view_evt = new LikeListView.Event(){

        @Override
        public void doAction(LikeListView.EventType type) {
            switch (type){
                case SCROLL_UP:
                    break;
                case SCROLL_DOWN:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int msgId() {
        return 200960;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_like_list,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if(getArguments() != null) {
            // _rid is assigned only for a non-empty "rid" argument, so a missing or empty id
            // leaves it null when passed to LikeListView.
            if (!TextUtils.isEmpty(getArguments().getString("rid"))) {
                _rid = getArguments().getString("rid");
            }
        }
        if(getArguments() != null){
            // Bundle.getInt returns 0 when "type" was never put, so type defaults to 0.
            type = getArguments().getInt("type");
        }
        backLayout = view.findViewById(R.id.likeListFrag_backLayout);
        list = view.findViewById(R.id.likeListFrag_list);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // This must come after both findViewById calls because it takes the list view. The cast
        // assumes the host activity is MWMainActivity, whose preference object is passed along
        // with the callback, record id and type.
        LikeListView like_view = new LikeListView((((MWMainActivity)getActivity()).getPref()),list,_like_view_evt,_rid,type);
    }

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
     * Values go into the arguments Bundle rather than fields, so Android restores them when it
     * re-creates the fragment.
     */
    public static LikeListFragment newInstance(LikeInfo info){
        LikeListFragment frag = new LikeListFragment();

        Bundle bundle = new Bundle();

        bundle.putString("rid",info.getLikeRecordId());
        bundle.putInt("type",info.getLikeType());
        frag.setArguments(bundle);

        return frag;

    }
}
