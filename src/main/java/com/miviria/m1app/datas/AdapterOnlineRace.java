/*
 * Shows OnlineRace items as rows with a banner image and a sign-up status label. A row with an
 * icon loads it, sizes it to the race's height in dp if one is set, and shows either the server
 * status text or a label for status codes 0 to 2. Tapping the status opens the race's confirm page
 * with the user id and token, and tapping the image opens its introduction page. Both taps go
 * through toOnlineRacePage, which wraps a webview command in JSON and sends it through
 * UtilsMgr.sendMwAppCmd. The constructor casts the context to MWMainActivity to read MwPref, which
 * supplies the uid.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterOnlineRace extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private ArrayList<OnlineRace> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private MwPref mwPref;

	public AdapterOnlineRace (Context context, ArrayList<OnlineRace> list)
	{
		mContext = context;
		mwPref = ((MWMainActivity)mContext).getPref();
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	/**
	 * If no list is held yet, newList is adopted as the list itself, even when null; otherwise a
	 * null newList is skipped and only the clear applies.
	 */
	public void add (ArrayList<OnlineRace> newList, boolean isClear)
	{
		if (mList == null)
		{
			mList = newList;
		}
		else
		{
			if (isClear) mList.clear();
			if (newList != null) mList.addAll(newList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount ()
	{
		int count = (mList != null) ? mList.size() : 0;
		return count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = mInflater.inflate(R.layout.view_onlinie_race, parent, false);
		return new ListHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof ListHolder)
		{
			ListHolder listHolder = (ListHolder) holder;
			final OnlineRace race = mList.get(position);
			String icon = race.getAdsIcon();
			// Items without an icon get an empty image, no status text and no clicks, so a recycled
			// row does not keep the previous race's contents.
			if (icon != null && !TextUtils.isEmpty(icon))
			{
				// The height is given in dp and converted to pixels; a value of 0 or less leaves
				// the view's current layout params in place.
				if (race.getAdsHeight() > 0) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UtilsMgr.dpToPixel(mContext, race.getAdsHeight()));
					listHolder.imageView.setLayoutParams(params);
				}
				// The placeholder is set at once so the row does not show an earlier image while
				// the load runs.
				listHolder.imageView.setImageResource(R.drawable.ic_loading_product);
				UtilsMgr.getImageLoader(mContext).displayImage(icon, listHolder.imageView, UtilsMgr.getDisplayOptions(), null);

				// A non-empty status string from the item takes precedence over the numeric status
				// code.
				if (race.getSignUpStatusString() != null && !race.getSignUpStatusString().isEmpty()) {
					listHolder.textViewStatus.setText(race.getSignUpStatusString());
				} else {
					// Status codes other than 0 to 2 leave the id as 0 and show no label.
					int statusStrId = 0;
					switch (race.getSignUpStatus()) {
						case 0:
							statusStrId = R.string.sign_up_status_unsigned;
							break;
						case 1:
							statusStrId = R.string.sign_up_status_signed;
							break;
						case 2:
							statusStrId = R.string.sign_up_status_close;
							break;
					}
					listHolder.textViewStatus.setText(statusStrId != 0 ? mContext.getString(statusStrId) : "");
				}

				listHolder.textViewStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toOnlineRacePage(race, race.getToken());
					}
				});
				listHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toOnlineRacePage(race, null);
					}
				});
			}
			else
			{
				// A load still pending for the previous race is cancelled, or it would show later.
				UtilsMgr.getImageLoader(mContext).cancelDisplayTask(listHolder.imageView);
				listHolder.imageView.setImageDrawable(null);
				listHolder.textViewStatus.setText("");
				listHolder.textViewStatus.setOnClickListener(null);
				listHolder.imageView.setOnClickListener(null);
			}
		}
	}

	private void toOnlineRacePage(OnlineRace race, String token) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", "webview");
			if (token != null) {
				// For example, uid 42 and token abc give "<confirm
				// url>?uid=42&token=abc&platform_id=2".
				jsonObject.put("url", race.getUrlConfirm() + "?uid="+ mwPref.getUid() +"&token=" + token + "&platform_id=2");
			} else {
				// Only the introduction path adds the auth flag, and it passes no token.
				jsonObject.put("auth","1");
				jsonObject.put("url", race.getUrlIntroduction());
			}
			UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ListHolder extends RecyclerView.ViewHolder
	{
		protected RelativeLayout layoutFrame;
		protected BezelImageView imageView;
		protected TextView textViewStatus;

		public ListHolder (View view)
		{
			super(view);
			layoutFrame = view.findViewById(R.id.viewOnlineRace);
			imageView = view.findViewById(R.id.viewOnlineRace_icon);
			textViewStatus = view.findViewById(R.id.viewOnlineRace_status);
		}
	}
}
