/*
 * Supplies Shoes rows to a list view. Each row is built by ShoesItemViewNew, and row clicks are
 * forwarded to an optional ShoesAdapterListener.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.ShoesItemViewNew;

import java.util.ArrayList;

public class ShoesAdapter extends BaseAdapter
{
	private static final String TAG = "ShoesAdapter";
	private Context mContext;
	private ArrayList<Shoes> shoesArrayList;
	private ShoesAdapterListener listener = null;

	public static interface ShoesAdapterListener
	{
		public void onClick(Shoes shoes);
	}

	public ShoesAdapter(Context context)
	{
		mContext = context;
	}

	public void setAdapterListener(ShoesAdapterListener mListener)
	{
		listener = mListener;
	}

	/**
	 * The first call adopts the given list object itself, so later clears also empty the caller's
	 * list. Later calls optionally clear, then append. A null argument on the first call leaves
	 * the adapter with no list.
	 */
	public void add(ArrayList<Shoes> mShoesArrayList, boolean clearFirst)
	{
		if(shoesArrayList == null)
		{
			shoesArrayList = mShoesArrayList;
		}
		else
		{
			if(clearFirst)
			{
				shoesArrayList.clear();
			}

			if(mShoesArrayList != null)
			{
				shoesArrayList.addAll(mShoesArrayList);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must trigger a refresh itself.
	 */
	public void clear()
	{
		if(shoesArrayList != null)
		{
			shoesArrayList.clear();
		}
	}

	@Override
	public int getCount()
	{
		if(shoesArrayList != null)
		{
			return shoesArrayList.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions return null instead of throwing.
		if(position >= 0 && position < shoesArrayList.size())
		{
			return shoesArrayList.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Shoes shoes = (Shoes)getItem(position);
		// A new wrapper is made on every call, and convertView is passed in so that
		// ShoesItemViewNew can reuse it.
		ShoesItemViewNew siv = new ShoesItemViewNew(mContext, convertView, shoes);
		siv.setShoesItemListener(new ShoesItemViewNew.ShoesItemListener()
		{
			@Override
			public void onClick(Shoes shoes)
			{
				// Without a listener, row clicks are ignored.
				if(listener != null)
				{
					listener.onClick(shoes);
				}
			}
		});
		return siv.getView();
	}
}
