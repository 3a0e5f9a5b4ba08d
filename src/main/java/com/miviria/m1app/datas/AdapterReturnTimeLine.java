/*
 * Lists the steps of a return's progress, one row per step with a status dot, title and time. A
 * step whose reach is 1 gets a green dot, and every other value a gray one. add fills or refills
 * the backing list and redraws all rows.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterReturnTimeLine extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<ReturnTimeLine.TimeLine> mList;

    public AdapterReturnTimeLine(Context mContext, ArrayList<ReturnTimeLine.TimeLine> mList) {
        this.mContext = mContext;
        // The caller's list is kept by reference, not copied.
        this.mList = mList;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemRowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_return_time_line, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ReturnTimeLine.TimeLine timeLine = mList.get(position);
        int reach = timeLine.getReach();

        ItemRowHolder mHolder = (ItemRowHolder) holder;

        // Reached steps are marked green, the others gray
        mHolder.imageViewStatus.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_radius_gray));
        // Gray is set first because holders are reused; without it a recycled row that was green
        // would stay green for a step not yet reached.
        if( reach == 1 ){
            mHolder.imageViewStatus.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_radius_green));
        }

        mHolder.textViewState.setText(timeLine.getTitle());
        mHolder.textViewTime.setText(timeLine.getTime());

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return (null != mList ? mList.size() : 0);
    }

    /**
     * The parameter shadows the field, hence this.mList for the backing list. A null backing list
     * is created; clear true drops old steps before the new ones are appended; the argument must
     * not be null.
     */
    public void add(ArrayList<ReturnTimeLine.TimeLine> mList, boolean clear) {
        if (this.mList == null)
            this.mList = new ArrayList<>();
        if (clear)
            this.mList.clear();

        this.mList.addAll(mList);

        notifyDataSetChanged();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected ImageView imageViewStatus;
        protected TextView textViewState;
        protected TextView textViewTime;


        public ItemRowHolder(View view) {
            super(view);

            this.imageViewStatus = (ImageView) view.findViewById(R.id.itemReturnTimeLine_status);
            this.textViewState = (TextView) view.findViewById(R.id.itemReturnTimeLine_state);
            this.textViewTime= (TextView) view.findViewById(R.id.itemReturnTimeLine_time);


        }

    }
}
