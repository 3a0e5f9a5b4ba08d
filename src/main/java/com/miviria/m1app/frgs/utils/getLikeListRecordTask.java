/*
 * Loads the likes for a record, share or event id through MwLike, choosing the endpoint by type,
 * and parses the reply with Like.getInstances. On the main thread it appends the list to the
 * adapter and refreshes the view. The Context must be an MWMainActivity. On a failed request or an
 * exception, the result is null and is still handed to the adapter.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLike;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.LikeListView;

import java.util.ArrayList;

public class getLikeListRecordTask extends AsyncTask<Void, Void, ArrayList<Like>>
{
    String _rid;
    long _tr_start_time = -1;
    int type;
    private final Context mContext;
    private final LikeListView.LikeAdapter mAdapter;
    public getLikeListRecordTask(Context ctx, LikeListView.LikeAdapter adapter, String rid, int type)
    {
        mContext = ctx;
        mAdapter = adapter;
        _rid = rid;
        // 1 selects record likes and 3 selects share likes; any other value, including 0 or
        // negatives, falls through to event likes.
        this.type = type;
    }
    @Override
    protected ArrayList<Like> doInBackground(Void... params)
    {
        ArrayList<Like> rt = null;
        try
        {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            MwLike api = new MwLike(pref);
            MwBase.RetVal re;
            // 1: record likes, 3: share likes, anything else: event likes
            if (type == 1){
                re = api.getLikeListRecord(_rid);
            } else if (type == 3) {
                re = api.getShareLikeList(_rid);
            } else {
                re = api.getEventLikeList(_rid);
            }
            if(re.isOK())
            {
                rt = Like.getInstances(re.ret_str);
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return rt;
    }
    @Override
    protected void onPostExecute(ArrayList<Like> result)
    {
        super.onPostExecute(result);
        // result is null after any failure, and adapter.add receives it as is.
        mAdapter.add(result, true);
        mAdapter.notifyDataSetChanged();
    }
}
