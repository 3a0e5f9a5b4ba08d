/*
 * Supplies MwUserInfo rows to an Android list view, building each row with CircleUserView. Callers
 * fill the list through add, which tells the view to redraw. Row clicks reach whatever
 * UserInfoAdapterListener is registered when the click happens.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.CircleUserView;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {
    private ArrayList<MwUserInfo> mList;
    private Context mContext;
    private UserInfoAdapterListener listener;
    private BezelImageView userIcon;
    public UserInfoAdapter(Context context) {
        super();
        mList = new ArrayList<>();
        listener = null;
        mContext = context;
    }

    public interface UserInfoAdapterListener {
        void onClick(MwUserInfo userInfo);
    }


    public void setupUserInfoAdapterListener(UserInfoAdapterListener l) {
        listener = l;
    }

    /**
     * When cleanList is true the new entries replace the old ones; when false they are appended. A
     * null list with cleanList true just empties the adapter.
     */
    public void add(ArrayList<MwUserInfo> list, boolean cleanList) {
        if (mList == null) {
            mList = list;
        } else {
            if (cleanList)
                mList.clear();

            if (list != null)
                mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike add, this does not call notifyDataSetChanged.
     */
    public void clear() {
        if (mList != null)
            mList.clear();
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    @Override
    public MwUserInfo getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MwUserInfo ui = getItem(position);
        // A new CircleUserView is created on every call and is given the recycled view, which may
        // be null.
        CircleUserView cuv = new CircleUserView(mContext,view,ui);
        cuv.setupViewClickListener(new CircleUserView.ViewClickListener() {
            @Override
            public void onClick(MwUserInfo userInfo) {
                // The listener is read at click time, so one set after rows were built still
                // receives clicks.
                if (listener!=null){
                    listener.onClick(userInfo);
                }
            }
        });
        return cuv .getView();
    }
}
