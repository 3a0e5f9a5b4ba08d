/*
 * Shows club members as rows with an icon and a name, using the item_circle_profile layout. mList
 * starts as the adapter's own list and is never replaced, so add copies callers' lists into it
 * instead of keeping them. A fresh row view is inflated on every getView call.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class ClubInviteAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Hold the views of the row bound most recently, and each getView call overwrites them.
	 */
	private BezelImageView userIcon;
	private TextView userName;
	private ArrayList<ClubMember> mList = new ArrayList<ClubMember>();
	
	public ClubInviteAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must do that after adding or refreshing.
	 */
	public void add(ArrayList<ClubMember> mList, boolean bRefresh){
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
	}
	
	public void clear() {
		if(mList != null) {
			mList.clear();
		}
	}

	@Override
	public int getCount() {
		if(mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public ClubMember getItem(int arg0) {
		if(arg0 >= 0 && arg0 < mList.size()) {
			return mList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubMember info = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is ignored, so every row is newly inflated and no icon from an earlier
		// member can remain.
		View itemView = inflater.inflate(R.layout.item_circle_profile, null);
		userIcon = (BezelImageView) itemView.findViewById(R.id.itemCircleProfile_userIcon);
		userName = (TextView) itemView.findViewById(R.id.itemCircleProfile_userName);
		
		String userIconPath = info.getUserIconPath();
		if(userIconPath != null && !TextUtils.isEmpty(userIconPath)) {
			UtilsMgr.getImageLoader(mContext).displayImage(userIconPath, userIcon, UtilsMgr.getDisplayOptions(), null);
		}

		// Html.fromHtml turns markup and entities in the name into plain text, so "A&amp;B" is
		// shown as "A&B".
		String userName = Html.fromHtml(info.getUserName()).toString();
		this.userName.setText(userName);
		
		return itemView;
	}

}
