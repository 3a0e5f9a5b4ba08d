/*
 * Lists GPX tracks, each row showing the track name, a checkbox and a delete icon. The checked
 * state lives in checkedIds, keyed by record id rather than kept in the row views, so it follows a
 * track when rows are recycled. Deletion and check changes are only reported to the
 * AdapterListener; the adapter itself removes nothing.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapterGpxTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterUploadRecord";
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<TrainingRecord.Map> mList;
    private MwPref mwPref;

    private AdapterListener adapterListener = null;
    /**
     * Holds the record ids of checked tracks. add does not touch this set, so a reloaded track
     * with the same id shows as checked again.
     */
    private final HashSet<Long> checkedIds = new HashSet<>();

    public AdapterGpxTracks(Context context, ArrayList<TrainingRecord.Map> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        // The context must be an MWMainActivity, or this cast throws ClassCastException.
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * When no list is held, the given one is adopted; otherwise the held list is cleared on
     * request and the new tracks are appended.
     */
    public void add(ArrayList<TrainingRecord.Map> list, boolean cleandata) {
        if (mList == null) {
            mList = list;
        } else {
            if (cleandata) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_view_gpx_track, viewGroup, false);
        return new AdapterGpxTracks.ListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AdapterGpxTracks.ListHolder) {
            AdapterGpxTracks.ListHolder holder = (AdapterGpxTracks.ListHolder) viewHolder;
            final TrainingRecord.Map map = mList.get(position);
            // Captured on each bind, so this row's handlers act on the track bound now even though
            // the holder is reused later.
            final long trackId = map.getRecord_id();
            holder.textViewName.setText(map.getOsmName());
            holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the id is passed; the row stays until the list is changed through add.
                    if (adapterListener != null)
                        adapterListener.prepareDelete(trackId);
                }
            });

            // The listener fires on every check change, both checking and unchecking, and reports
            // only the map, not the new state. Recycled holders are restored to the track's own
            // checked state before the new listener is set.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedIds.contains(trackId));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The set is updated before the callback, so a rebind started from onSelect
                    // already shows the new state.
                    if (b) {
                        checkedIds.add(trackId);
                    } else {
                        checkedIds.remove(trackId);
                    }
                    if (adapterListener != null)
                        adapterListener.onSelect(map);

                }
            });

        }
    }


    /**
     * Holds the row views of item_view_gpx_track, looked up once per inflation.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected CheckBox checkBox;
        protected TextView textViewName;
        protected ImageView imageViewDelete;

        public ListHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.itemViewGpxTrack_check);
            textViewName = (TextView) itemView.findViewById(R.id.itemViewGpxTrack_name);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.itemViewGpxTrack_delete);
        }

    }

    /**
     * prepareDelete gets a track's record id from the delete icon; onSelect gets the track map on
     * each check change.
     */
    public interface AdapterListener {
        void prepareDelete(long id);

        void onSelect(TrainingRecord.Map map);
    }


}
