/*
 * Backs a list view with ChallengeUser rows, including the header rows from
 * ChallengeUser.getInstances, and renders each through ChallengerItemView together with the
 * ChallengeInfo given at construction.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.ChallengerItemView;

import java.util.ArrayList;

public class ChallengerAdapter extends BaseAdapter {
    private static final String TAG = "ChallengeAdapter";
    private ArrayList<ChallengeUser> mList;
    private Context mContext;
    private ChallengeInfo challengeInfo;

    public ChallengerAdapter (Context context, ChallengeInfo info) {
        this.mContext = context;
        this.challengeInfo = info;
    }

    /**
     * When no list is held yet, the passed list itself becomes the backing list rather than a
     * copy, so later add or clear calls change the caller's list; is_clear drops old rows before
     * appending.
     */
    public void add(ArrayList<ChallengeUser> list, boolean is_clear) {
        if (this.mList == null) {
            this.mList = list;
        } else {
            if (is_clear) {
                this.mList.clear();
            }
            if (list != null) {
                this.mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the view shows the emptied list only after the next
     * add or an explicit notify.
     */
    public void clear() {
        if (this.mList != null) {
            this.mList.clear();
        }
    }

    @Override
    public int getCount() {
        return (this.mList != null) ? this.mList.size() : 0;
    }

    @Override
    public ChallengeUser getItem(int position) {
        if (position >= 0 && position < this.mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable when rows change.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ChallengeUser user = getItem(position);
        return new ChallengerItemView(mContext, contentView, user, this.challengeInfo).getView();
    }

}
