/*
 * Supplies Medal items to an Android list and turns taps inside each row into fragment navigation
 * on the hosting MWMainActivity. add replaces or extends the backing list and refreshes the list.
 * getView builds a MedalView for each row and wires up its record and mission callbacks.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.views.MedalView;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter
{
	private static final String TAG = "MedalAdapter";

	private Context mContext;
	private ArrayList<Medal> medalArrayList;
	private AdapterListener listener = null;

	public interface AdapterListener
	{
		public void onClick(String recordId);
	}

	public MedalAdapter(Context context)
	{
		mContext = context;
	}

	public void setAdapterListener(AdapterListener adapterListener)
	{
		this.listener = adapterListener;
	}

	/**
	 * On the first call, the caller's list becomes the backing list by reference, so a later clear
	 * or addAll here changes that same list. A null first argument leaves the adapter empty.
	 * clearPre only matters once a list exists.
	 */
	public void add(ArrayList<Medal> data, boolean clearPre)
	{
		if (medalArrayList == null)
		{
			medalArrayList = data;
		}
		else
		{
			if (clearPre)
			{
				medalArrayList.clear();
			}

			if (data != null)
				medalArrayList.addAll(data);
		}

		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the list keeps showing the old rows until the next
	 * add or refresh.
	 */
	public void clear()
	{
		if (medalArrayList != null)
			medalArrayList.clear();
	}

	@Override
	public int getCount()
	{
		return medalArrayList != null ? medalArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return position >= 0 && position < medalArrayList.size() ? medalArrayList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Medal medal = (Medal) getItem(position);
		MedalView medalView = new MedalView(mContext, convertView, medal, false, 0, 0);
		// The mContext casts require the adapter to be built with an MWMainActivity. recordId must
		// be a decimal integer string, or Integer.valueOf throws.
		medalView.setMedalViewListener(new MedalView.MedalViewListener()
		{
			@Override
			public void onClick(String recordId) {
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(recordId));
			}

			@Override
			public void showMission(String missionID) {
				toMission(missionID);
			}
		});

		return medalView.getView();
	}

	private void toMission(String id){
		Log.e(TAG, "toMission>> "+id);
		((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MEDAL_MISSION, false, true, id);
	}
}
