/*
 * Lists MissionSummary items as rows showing a name and a reach date. Each bind first resets the
 * row to the not-completed text with no click handler. A row whose reach time is set then gets its
 * formatted date and a handler that opens the record screen for its record id. The screen switch
 * goes through MWMainActivity, so the context must be that activity.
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
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

public class AdapterMissionPeak extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final String TAG = AdapterMissionPeak.class.getSimpleName();
	private ArrayList<MissionSummary> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public AdapterMissionPeak (Context context, ArrayList<MissionSummary> list)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = mInflater.inflate(R.layout.view_mission_peak, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		MissionSummary missionSummary = mList.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.peakName.setText(missionSummary.getPeakName());
		// Defaults are written before the check so a recycled row never keeps a previous item's
		// date or click handler.
		viewHolder.reachDate.setText(mContext.getString(R.string.item_not_completed));
		viewHolder.infoItem.setOnClickListener(null);

		// A reach time of 0 counts as not reached and keeps the defaults set above.
		if (missionSummary.getReachTime() != 0) {
			final int rid = missionSummary.getRid();

			viewHolder.reachDate.setText(Consts.getDateFormatWithType(missionSummary.getReachTime(), 0));
			// Recycled rows have their click handler cleared above before this one is set. The
			// cast requires the context to be MWMainActivity.
			viewHolder.infoItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, true, true, rid);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		int count = (mList != null) ? mList.size() : 0;
		return count;
	}

	/**
	 * list must not be null, since addAll would throw; isClear true replaces the contents, false
	 * appends, then every row is redrawn.
	 */
	public void add (ArrayList<MissionSummary> list, boolean isClear){
		if (mList == null) {
			mList = new ArrayList<MissionSummary>();
		}

		if (isClear) {
			mList.clear();
		}

		mList.addAll(list);
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		protected LinearLayout infoItem;
		protected TextView reachDate;
		protected MwTextView peakName;

		public ViewHolder (View view)
		{
			super(view);
			infoItem = view.findViewById(R.id.viewMissionPeak_item);
			peakName = view.findViewById(R.id.viewMissionPeak_name);
			reachDate = view.findViewById(R.id.viewMissionPeak_reachDate);
		}
	}

}
