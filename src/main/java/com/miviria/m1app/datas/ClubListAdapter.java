/*
 * Lists clubs (Group objects) with a logo and a name, reusing row views through a ViewHolder
 * stored as the view's tag. Each row's frame reports taps to the AdapterListener with the club id
 * of the Group bound to that row. add appends or refreshes the list and then redraws.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class ClubListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Null until the first add, which keeps the caller's list itself. Later adds append into that
	 * same list, so the caller's list changes as well.
	 */
	private ArrayList<Group> mList;
	private AdapterListener listener = null;
	
	public ClubListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setupAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}
	
	public interface AdapterListener {
		void onClick(String club_id);
	}
	
	public void add(ArrayList<Group> mList, boolean bRefresh){
		if(this.mList == null) {
			this.mList = mList;
		} else {
			if(bRefresh) {
				this.mList.clear();
			}
			if(mList != null) {
				this.mList.addAll(mList);
			}
		}
		notifyDataSetChanged();
	}
	
	public void clear() {
		if(mList != null) {
			mList.clear();
		}
	}

	@Override
	public int getCount() {
		// Checks for null because mList is null before the first add.
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if(position >= 0 && position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		final Group group = (Group) getItem(position);
		// Only a fresh inflate looks up the child views; a recycled view brings its holder back
		// through getTag.
		if(convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_simple_bimage_text_view, null);
			holder.layoutFrame = (LinearLayout) view.findViewById(R.id.itemSimpleImageTextView_frame);
			holder.imageView = (BezelImageView) view.findViewById(R.id.itemSimpleImageTextView_image);
			holder.textView = (MwTextView) view.findViewById(R.id.itemSimpleImageTextView_text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String club_logo = group.getClub_logo();
		// The image is cleared when club_logo is empty, so a recycled row does not show the
		// previous club's logo.
		if(club_logo != null && !TextUtils.isEmpty(club_logo)) {
			UtilsMgr.getImageLoader(mContext).displayImage(club_logo, holder.imageView, UtilsMgr.getDisplayOptions(), null);
		} else {
			holder.imageView.setImageDrawable(null);
		}
		// Html.fromHtml turns entities in the club name into text before it is shown.
		holder.textView.setText(Html.fromHtml(group.getName()).toString());
		// The listener is replaced on every bind. group is final, so a tap reports the club bound
		// to the row now, not the one the row first showed.
		holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(group.getClub_id());
				}
			}
		});
		return view;
	}
	
	/**
	 * Caches the three child views found for a row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout layoutFrame;
		BezelImageView imageView;
		MwTextView textView;
	}
}
