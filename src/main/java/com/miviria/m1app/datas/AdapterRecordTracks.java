/*
 * Lists recorded tracks as numbered rows, each showing its position counted from 1 and the track
 * name. add replaces or extends the list. A tap asks the hosting MWMainActivity to swap in the web
 * fragment for that row's track.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;

import java.util.ArrayList;

public class AdapterRecordTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list may start null. In that case the first add keeps the passed list itself.
     */
    private ArrayList<RecordTrack> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterRecordTracks(Context context, ArrayList<RecordTrack> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * If no list is held yet, the records argument becomes the list, even when it is null.
     * Otherwise isNew clears the rows first, and null records add nothing.
     */
    public void add(ArrayList<RecordTrack> records, boolean isNew) {
        if (mList == null) {
            mList = records;
        } else {
            if (isNew)
                mList.clear();
            if (records != null)
                mList.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_record_track, parent, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder) {
            final RecordTrack track = mList.get(position);
            ListHolder listHolder = (ListHolder) holder;
            // Row numbers follow the adapter position plus 1, not any field of the track; for
            // example, the third row shows 3.
            listHolder.textViewSN.setText((position+1) + "");
            listHolder.textViewName.setText(track.gettName());
            listHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { seeDetail(track); }
            });
        }
    }

    /**
     * The context must be an MWMainActivity. The track is handed to replaceFragment with
     * FragID.WEB and the flags false and true, whose meaning is defined in that method.
     */
    private void seeDetail(RecordTrack track) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.WEB, false, true, track);
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected TextView textViewSN;
        protected LinearLayout layoutFrame;
        protected TextView textViewName;
        public ListHolder(View v) {
            super(v);
            textViewSN = (TextView) v.findViewById(R.id.viewRecordTrack_sn);
            layoutFrame = (LinearLayout) v.findViewById(R.id.viewRecordTrack_frame);
            textViewName = (TextView) v.findViewById(R.id.viewRecordTrack_name);
        }
    }
}
