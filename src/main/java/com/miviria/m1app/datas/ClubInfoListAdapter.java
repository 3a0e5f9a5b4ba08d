/*
 * Backs a list of users or club members for one of four screen types and filters it by name. add
 * and addSearchResult load rows into friendList or searchList and point currentList and filterList
 * at that same list. The shown rows, the filter source and the stored data are therefore one
 * object until a filter runs. getView builds each row through ClubInfoItemView, forwards its
 * select and kick callbacks to the adapter listener, and marks a section header in CLUB_MEMBER
 * mode. Filter results replace filterList and redraw.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.miviria.m1app.views.ClubInfoItemView;

import java.util.ArrayList;
import java.util.List;

public class ClubInfoListAdapter extends BaseAdapter implements Filterable{
	private static final String TAG = "ClubInfoListAdapter";
	private Context mContext;
	private ProgressBar mLoadBar;
	private ArrayList<MwUserInfo> friendList = new ArrayList<MwUserInfo>();
	private ArrayList<MwUserInfo> filterList = new ArrayList<MwUserInfo>();
	private ArrayList<MwUserInfo> searchList = new ArrayList<MwUserInfo>();
	private ArrayList<MwUserInfo> currentList = new ArrayList<MwUserInfo>();
	private ClubInfoType mClubInfoType;
	private Group mGroup;
	/**
	 * The header is placed at the first CLUB_MEMBER row with level 2 in filterList. headerIndex is
	 * worked out again whenever a row is drawn, so data changes move it as well.
	 */
	private boolean addHeader = false;
	/**
	 * -1 means no row gets the header. The value is only recomputed in CLUB_MEMBER mode, so for
	 * the other types it stays -1.
	 */
	private int headerIndex = -1;
	private boolean isEditMode = false;
	
	public enum ClubInfoType {
		CLUB_CREATE, CLUB_RANKING, CLUB_MEMBER, CLUB_INVITE
	}
	
	public ClubInfoListAdapter(Context mContext, ProgressBar loadBar, ClubInfoType type, Group mGroup) {
		this.mContext = mContext;
		this.mLoadBar = loadBar;
		this.mClubInfoType = type;
		this.mGroup = mGroup;
	}
	
	private ClubInfoAdapterListener listener = null;
	public void setClubInfoAdapterListener(ClubInfoAdapterListener listener) {
		this.listener = listener;
	}
	/**
	 * Callbacks raised from row views. getView forwards them only while a listener is set, so with
	 * no listener the taps are dropped.
	 */
	public interface ClubInfoAdapterListener {
		void onSelectNew(ClubMember info);
		void kickSelect(ClubMember info);
	}
	
	/**
	 * Redraws every row, so each ClubInfoItemView gets the new flag through isEditMode.
	 */
	public void updateEditMode(boolean isEdit) {
		isEditMode = isEdit;
		notifyDataSetChanged();
	}
	
	/**
	 * With bRefresh false the new rows are appended, so paging calls keep earlier rows; with true
	 * the stored rows are replaced. A null list with bRefresh true just empties friendList. Any
	 * filter result on screen is dropped because filterList goes back to the full list.
	 */
	public void add(ArrayList<MwUserInfo> friendList, boolean bRefresh){
		if(this.friendList == null) {
			this.friendList = friendList;
		} else {
			if(bRefresh) {
				this.friendList.clear();
			}
			if(friendList != null) {
				this.friendList.addAll(friendList);
			}
		}
		mLoadBar.setVisibility(View.GONE);
		this.currentList = this.friendList;
		this.filterList = this.currentList;
		notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged is called here, so the rows update at once.
	 */
	public void addSearchResult(ArrayList<MwUserInfo> friendList, boolean bRefresh) {
		if(this.searchList == null) {
			this.searchList = friendList;
		} else {
			if(bRefresh) {
				this.searchList.clear();
			}
			if(friendList != null) {
				this.searchList.addAll(friendList);
			}
		}
		mLoadBar.setVisibility(View.GONE);
		this.currentList = this.searchList;
		this.filterList = this.currentList;
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only from friendList and does not call notifyDataSetChanged. While filterList is
	 * that same object, the row goes away on the next redraw, but a separate filter result list
	 * keeps it.
	 */
	public void remove(MwUserInfo obj) {
		friendList.remove(obj);
	}
	
	/**
	 * filterList is usually friendList or searchList itself, so this empties that stored list as
	 * well. No redraw is requested.
	 */
	public void clear() {
		if(filterList != null) {
			filterList.clear();
		}
	}

	@Override
	public int getCount() {
		if(filterList != null) {
			return filterList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		// Out-of-range positions give null instead of throwing.
		if(arg0 >= 0 && arg0 < filterList.size()) {
			return filterList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ClubInfoItemView wrapper is created on every call; convertView is handed to it, so
		// any view reuse happens inside that class.
		MwUserInfo info = (MwUserInfo) getItem(position);
		ClubInfoItemView itemView = new ClubInfoItemView(mContext, convertView, mClubInfoType, info, mGroup);
		itemView.setClubInfoItemListener(new ClubInfoItemView.ClubInfoItemListener() {
			@Override
			public void onSelectNew(ClubMember info) {
				if(listener != null) {
					listener.onSelectNew(info);
				}
			}

			@Override
			public void kickSelect(ClubMember info) {
				if(listener != null) {
					listener.kickSelect(info);
				}
			}
			
		});
		View rowView = itemView.getView();
		switch(mClubInfoType) {
		case CLUB_MEMBER:
			headerIndex = -1;
			// Example: levels [1, 1, CLUB_HAVE_INVITED, CLUB_HAVE_INVITED] give headerIndex 2, so
			// only row 2 gets the header. The cast requires CLUB_MEMBER lists to hold ClubMember
			// items.
			for(int i = 0; i < filterList.size(); i++) {
				if(((ClubMember)filterList.get(i)).getLevelInClub() == Group.CLUB_HAVE_INVITED) {
					headerIndex = i;
					break;
				}
			}
			addHeader = headerIndex != -1;
			break;
		case CLUB_RANKING:
			break;
			
			
		}
		if(headerIndex == position) {
			itemView.sectionHeader(true);
		} else {
			// The header is turned off explicitly because the row view may be recycled from the
			// header row.
			itemView.sectionHeader(false);
		}
		
		itemView.isEditMode(isEditMode);
		
		return rowView;
	}

	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// filterList becomes either friendList itself or the new match list, while
				// currentList keeps the unfiltered source for the next query.
				filterList = (ArrayList<MwUserInfo>)results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filtRes = new Filter.FilterResults();
				List<MwUserInfo> filterFriendList;
				
				// An empty or null constraint restores friendList even when currentList is the
				// search list, so clearing the filter after addSearchResult shows friends again.
				if (constraint == null || constraint.length() == 0) {
					filtRes.count = friendList.size();
					filtRes.values = friendList;
				} else {
					filterFriendList = new ArrayList<MwUserInfo>();
					// Upper-casing both sides makes this a case-insensitive substring match: "ann"
					// becomes "ANN" and matches "Joanna" as "JOANNA".
					String filterString = constraint.toString().toUpperCase();
					MwUserInfo itemInfo;
					for(int i=0; i<currentList.size(); i++) {
						itemInfo = currentList.get(i);
						String filterableString = itemInfo.getUserName();
						if (filterableString.toUpperCase().contains(filterString)) {
							filterFriendList.add(itemInfo);
						}
					}
					filtRes.count = filterFriendList.size();
					filtRes.values = filterFriendList;
				}
				return filtRes;
			}
		};
		return filter;
	}
}
