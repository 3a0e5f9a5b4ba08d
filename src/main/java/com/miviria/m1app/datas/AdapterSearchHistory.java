/*
 * Shows stored search keys as tappable rows; a tap moves that key to the front of the history
 * saved in preferences, redraws the list in the new order and opens the search result for it in
 * the main activity.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterSearchHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private static final String TAG = AdapterSearchHistory.class.getSimpleName();
	private Context mContext;
	private ArrayList<String> mList;
	private MwPref mwPref;

	public AdapterSearchHistory(Context context, ArrayList<String> mList){
		this.mContext = context ;
		// The context must be an MWMainActivity, as both the preferences and fragment switching
		// come from it.
		mwPref = ((MWMainActivity)context).getPref();
		this.mList = mList;
	}

	public void add(ArrayList<String> list ,boolean clear) {
		if(mList == null){
			// With no list yet, the given one is adopted by reference; afterwards a null list is
			// ignored and clear empties the rows before appending.
			mList = list;
		}else{
			if(clear){
				mList.clear();
			}
			if(list != null){
				mList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (null != mList ? mList.size() : 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolderHistory(LayoutInflater.from(mContext).inflate(R.layout.item_history_textview, null));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
		if(holder instanceof ViewHolderHistory){
			final String searchKey = mList.get(position);
			ViewHolderHistory mHolder = (ViewHolderHistory)holder;

			mHolder.textView.setText(searchKey);
			mHolder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prepareSearch(searchKey);
				}
			});
		}
	}

	// Moves the chosen key to the top of the history and opens the search result
	private void prepareSearch(String searchKey) {
		ArrayList<String> list = mwPref.getCategorySearchKeys();
		int indexForMoveTop = list.indexOf(searchKey);
		// remove returns the key, which is reinserted at index 0: ["a","b","c"] with "c" tapped
		// becomes ["c","a","b"]. The key must be in the stored list, since index -1 makes remove
		// throw.
		list.add(0,list.remove(indexForMoveTop));
		mwPref.tempCategorySearchKeys(list);
		// Redraws the rows in the new order before switching fragment.
		add(list,true);
		((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST,false,true,searchKey);
	}

	class ViewHolderHistory extends RecyclerView.ViewHolder{
		protected TextView textView;
		public ViewHolderHistory(View view) {
			super(view);
			this.textView = (TextView) view.findViewById(R.id.itemHistoryTextView_content);
		}

	}
}
