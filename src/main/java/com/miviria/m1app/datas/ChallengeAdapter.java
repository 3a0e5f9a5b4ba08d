/*
 * List adapter that shows ChallengeInfo rows, choosing a past, now or future view class for each
 * row from its challenge status. add replaces or extends the backing list and clear empties it.
 * Both call notifyDataSetChanged so the list redraws.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.ChallengeFutureView;
import com.miviria.m1app.views.ChallengeNowView;
import com.miviria.m1app.views.ChallengePastView;

import java.util.ArrayList;

public class ChallengeAdapter extends BaseAdapter {
    private static final String TAG = ChallengeAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ChallengeInfo> mList;

    /**
     * Each field holds only the view object built by the latest getView call for that status.
     */
    private ChallengePastView challengePastView;
    private ChallengeNowView challengeNowView;
    private ChallengeFutureView challengeFutureView;


    public ChallengeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * On the first call the given list object itself becomes the backing list and isClear is
     * ignored. Later calls clear the list first when isClear is true and then copy the new
     * elements in. Passing null the first time leaves mList null and getCount at 0.
     */
    public void add(ArrayList<ChallengeInfo> list, boolean isClear) {
        if(mList == null) {
            mList = list;
        }
        else {
            if(isClear) {
                mList.clear();
            }

            if(list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Calls notifyDataSetChanged so the view refreshes right away.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size():0;
    }

    @Override
    public ChallengeInfo getItem(int position) {
        if(position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * STATUS_FUTURE and STATUS_PAST get their own views; every other status, including STATUS_NOW
     * and the default -1, falls through to ChallengeNowView. Header rows made by
     * ChallengeInfo.getInstances carry future or past status, so they go to those two view
     * classes.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengeInfo challengeInfo = getItem(position);

        int status = challengeInfo.getChallengeStatus();

        if(status == ChallengeInfo.STATUS_FUTURE) {
            challengeFutureView = new ChallengeFutureView(mContext, convertView, challengeInfo);
            return challengeFutureView.getView();
        }
        else if(status == ChallengeInfo.STATUS_PAST) {
            challengePastView = new ChallengePastView(mContext, convertView, challengeInfo);
            return challengePastView.getView();
        }

        challengeNowView = new ChallengeNowView(mContext, convertView, challengeInfo);
        return challengeNowView.getView();


    }
}
