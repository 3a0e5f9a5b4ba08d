/*
 * Shows a list of text rows in one of two modes: places from TrainingRecord.Map results, or plain
 * search-key strings. The add and add2 methods each fill their own list and set the showHistory
 * flag. getItemCount and onBindViewHolder both read that flag to choose which list to count and
 * bind. A tap on a row goes to the registered AdapterOsmMapListener, as onSelectOsm for a place or
 * onSelectKey for a key.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterOsmMap extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterOsmMap.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Place rows, shown when showHistory is false. This list may be null until add is called, and
     * getItemCount then returns 0.
     */
    private ArrayList<TrainingRecord.Map> mList;
    /**
     * Search-key rows, shown when showHistory is true, and filled only by add2. Switching modes
     * leaves the other list as it is.
     */
    private ArrayList<String> mList2;
    private boolean showHistory = false;

    /**
     * Stays null until setAdapterListener is called. The click handlers check it at tap time, so a
     * listener set after binding still gets the taps.
     */
    private AdapterOsmMapListener listener = null;

    public interface AdapterOsmMapListener {
        void onSelectKey(String key);
        void onSelectOsm(TrainingRecord.Map item);
    }

    public void setAdapterListener(AdapterOsmMapListener l) {
        listener = l;
    }

    /**
     * With no list given, the row count stays 0 until add or add2 is called.
     */
    public AdapterOsmMap(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public AdapterOsmMap(Context context, ArrayList<TrainingRecord.Map> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.text_black_left, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (showHistory) {
                final String searchKey = mList2.get(position);
                ((ViewHolder) holder).textView.setText(searchKey);
                ((ViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onSelectKey(searchKey);
                    }
                });
            } else {
                final TrainingRecord.Map item = mList.get(position);
                String name = item.getOsmName();
                String city = item.getOsmCity();
                // A place with a city shows as name, comma, city; for example, Harbour and
                // Riverside give "Harbour, Riverside". A null or empty city leaves just the name.
                if (!TextUtils.isEmpty(city))
                    ((ViewHolder) holder).textView.setText(name + ", " + city);
                else
                    ((ViewHolder) holder).textView.setText(name);
                ((ViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onSelectOsm(item);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (showHistory) {
            return (mList2 != null) ? mList2.size() : 0;
        } else {
            return (mList != null) ? mList.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textView;
        public ViewHolder(View mView) {
            super(mView);
            layoutFrame = (LinearLayout) mView.findViewById(R.id.textBlackLeft_frame);
            textView = (TextView) mView.findViewById(R.id.textBlackLeft_content);
        }
    }

    /**
     * Switches to place mode before changing the list. If isNew is true the rows are replaced, and
     * if false they are appended. The list argument must not be null, because addAll is called on
     * it. notifyDataSetChanged rebinds every row, since the mode may have just changed.
     */
    public void add(ArrayList<TrainingRecord.Map> list, boolean isNew) {
        showHistory = false;

        if (mList == null)
            mList = new ArrayList<>();
        if (isNew)
            mList.clear();
        mList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Works the same way as add for search keys, but switches to history mode. The place list is
     * kept for a later switch back.
     */
    public void add2(ArrayList<String> list, boolean isNew) {
        showHistory = true;

        if (mList2 == null)
            mList2 = new ArrayList<>();
        if (isNew)
            mList2.clear();
        mList2.addAll(list);

        notifyDataSetChanged();
    }
}
