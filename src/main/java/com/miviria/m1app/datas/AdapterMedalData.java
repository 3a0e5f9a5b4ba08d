/*
 * Binds a list of Medal items into rows that each show a content line, a detail line and an icon,
 * and routes row clicks to an AdapterListener. onBindViewHolder chooses the row's text and click
 * target from the fields present in the medal's content. A race name is used first, then a mission
 * name, and otherwise a monthly distance summary labelled through getTypeString. The icon comes
 * from the medal link, then the user-defined image, then the type's built-in resource. add changes
 * the held list in place or fills it, then redraws every row.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

public class AdapterMedalData extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final String TAG = AdapterMedalData.class.getSimpleName();
	/**
	 * Held as given, so add and any changes the caller makes act on the same list.
	 */
	private ArrayList<Medal> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public interface AdapterListener {
		void toMission(String token);
		void toRecord(int rid);
		void toPeak(String token);
	}

	/**
	 * Stays null until setAdapterListener is called; each handler checks it at click time, so a
	 * listener set later still serves rows that are already bound.
	 */
	private AdapterListener listener = null;

	public void setAdapterListener(AdapterListener l) {
		listener = l;
	}

	public AdapterMedalData (Context context, ArrayList<Medal> list)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = mInflater.inflate(R.layout.item_medal_view_wrap, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof ViewHolder) {
			ViewHolder viewHolder = (ViewHolder) holder;
			// Made visible on every bind because the monthly-summary branch hides it and rows are
			// recycled.
			viewHolder.textViewDetail.setVisibility(View.VISIBLE);
			final Medal medal = mList.get(position);
			int type = medal.getType();
			final String linkId = medal.getLink_id();
			String content = null;
			// These stay null when the medal has no content, which sends the icon choice below to
			// the type resource.
			String url = null;
			String imageUrl = null;
			Medal.Content medalContent = medal.getContent();

			if (medalContent != null) {
				content = medalContent.getRaceName();

				imageUrl = medalContent.getUserDefineMedal();
				url = medalContent.getMedalLink();

				if (content != null) {
					String raceLevel;
					// Type 300 shows only the formatted date as detail and sends the link id to
					// toPeak; its race name is shown without HTML conversion.
					if (type == 300) {
						raceLevel = Consts.getDateFormatWithType(medal.getDate(),0);

						viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.toPeak(linkId);
								}
							}
						});
					} else {
						// For other types the race name may hold HTML markup and is reduced to
						// plain text.
						content = Html.fromHtml(content).toString();

						raceLevel  = medalContent.getRaceResult() + " " + Consts.getDateFormatWithType(medal.getDate(),0);

						final long rid = medalContent.getRecordId();
						// With a record id of 0 the detail shows only the race result without the
						// date; the click still calls toRecord with that id.
						if (rid == 0) {
							raceLevel = medalContent.getRaceResult();
						}

						viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.toRecord((int)rid);
								}
							}
						});
					}

					viewHolder.textViewDetail.setText(raceLevel);
				} else {
					// Without a race name, a mission name takes the row; the detail shows the
					// mission state and clicks pass the link id to toMission.
					if (medalContent.getMissionName() != null) {
						content = medalContent.getMissionName();
						String missionState = medalContent.getMissionState();
						viewHolder.textViewDetail.setText(missionState);

						viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.e(TAG, "toMission>> " + linkId);
								if (listener != null) {
									listener.toMission(linkId);
								}
							}
						});
					} else {
						// Month is zero-padded and distance rounded to one decimal, so month 5 and
						// distance 12.34 render as "<label> …/05 12.3 km".
						content = String.format("%1$s %2$d/%3$02d %4$.1f km",
								getTypeString(type),
								medalContent.getYear(),
								medalContent.getMonth(),
								medalContent.getMonthDist());
						// INVISIBLE keeps the detail's space in the layout; the click handler is
						// removed so a recycled row does not keep a previous medal's target.
						viewHolder.textViewDetail.setVisibility(View.INVISIBLE);
						viewHolder.layoutMedal.setOnClickListener(null);
					}
				}

				viewHolder.textViewContent.setText(content);
			}

			// The image source is chosen in order: the medal link, then the user-defined medal
			// image with the server header added, then the built-in icon for the type. A Glide load
			// still pending from the row's previous medal is cancelled first.
			Glide.clear(viewHolder.imageViewIcon);
			if (url != null) {
				Glide.with(mContext)
					.load(url)
					.skipMemoryCache(true)
					.placeholder(R.drawable.ic_loading_product)
					.into(viewHolder.imageViewIcon);
			} else if (imageUrl != null) {
				UtilsMgr.getImageLoader(mContext).displayImage(Consts.addServerHeader(imageUrl), viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
			} else {
				viewHolder.imageViewIcon.setImageResource(medal.getTypeRes());
			}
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
	 * appends, and either way every row is redrawn.
	 */
	public void add (ArrayList<Medal> list, boolean isClear){
		if (mList == null) {
			mList = new ArrayList<Medal>();
		}

		if (isClear) {
			mList.clear();
		}

		mList.addAll(list);
		Log.e(TAG, "notifyDataSetChanged 1");
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		protected RelativeLayout layoutFrame;
		protected LinearLayout layoutMedal;
		protected ImageView imageViewIcon;
		protected MwTextView textViewContent, textViewContentSub, textViewDetail;

		public ViewHolder (View view)
		{
			super(view);
			layoutFrame = (RelativeLayout) view.findViewById(R.id.itemMedalView);
			layoutMedal = (LinearLayout) view.findViewById(R.id.itemMedalView_item);
			imageViewIcon = (ImageView) view.findViewById(R.id.itemMedalView_icon);
			textViewContent = (MwTextView) view.findViewById(R.id.itemMedalView_content);
			textViewDetail = (MwTextView) view.findViewById(R.id.itemMedalView_detail);
		}
	}

	/**
	 * Cycling and swimming type constants map to their labels; every other value, including
	 * unknown types, falls through to the running label.
	 */
	private String getTypeString(int val) {
		switch (val) {
			case Medal.TYPE_RACE_BIKE_ASCENT_1:
			case Medal.TYPE_RACE_BIKE_200K_1:
			case Medal.TYPE_RACE_BIKE_100K_1:
			case Medal.TYPE_RACE_BIKE_OVER_500K:
			case Medal.TYPE_BIKE_300K:
			case Medal.TYPE_BIKE_400K:
			case Medal.TYPE_BIKE_500K:
			case Medal.TYPE_BIKE_600K:
			case Medal.TYPE_BIKE_700K:
			case Medal.TYPE_BIKE_800K:
			case Medal.TYPE_BIKE_900K:
			case Medal.TYPE_BIKE_1000K:
			case Medal.TYPE_RACE_BIKE_ASCENT:
			case Medal.TYPE_RACE_BIKE_100K:
			case Medal.TYPE_RACE_BIKE_200K:
			case Medal.TYPE_RACE_BIKE_300K:
			case Medal.TYPE_RACE_BIKE_400K:
			case Medal.TYPE_RACE_BIKE_500K:
				return mContext.getString(R.string.user_goal_cycling);
			case Medal.TYPE_SWIM_10K:
			case Medal.TYPE_SWIM_20K:
			case Medal.TYPE_SWIM_30K:
			case Medal.TYPE_SWIM_40K:
			case Medal.TYPE_SWIM_50K:
				return mContext.getString(R.string.user_goal_swimming);
		}

		return mContext.getString(R.string.user_goal_running);
	}
}
