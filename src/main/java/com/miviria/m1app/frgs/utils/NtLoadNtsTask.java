/*
 * Loads one page of up to 20 notifications through MwNotify on a background thread and appends it
 * to a NotifyAdapter on the UI thread. The start time works as a cursor. A value of 0 means one
 * minute past now, and any negative value means stop, which skips the request. The context must be
 * an MWMainActivity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwNotify;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.frgs.NotificationFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class NtLoadNtsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
    private final static String TAG = NtLoadNtsTask.class.getSimpleName();
    /**
     * A compile-time false, so the response-body log below never runs unless this is changed.
     */
    private final static Boolean DEBUG = false;
    private final Context mContext;
    private final NotificationFragment.NotifyAdapter mAdapter;
    /**
     * Initialised to false in the constructor and not read or changed anywhere else in this class.
     */
    private boolean mReachedLastPage;
    /**
     * Package-private, so same-package code can read the cursor after the task runs. It is set to
     * -1 when a page comes back empty or preferences are missing.
     */
    long _nt_start_time = 0;

    public NtLoadNtsTask(long nt_start_time, Context context, NotificationFragment.NotifyAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        mReachedLastPage = false;
        _nt_start_time = nt_start_time;
    }

    @Override
    protected ArrayList<Notification> doInBackground(Void... voids) {
        ArrayList<Notification> ret = null;
        try {
            if (_nt_start_time >= 0) {
                MwPref prefs = ((MWMainActivity) mContext).getPref();
                if (prefs != null) {
                    MwNotify mwNotify = new MwNotify(prefs);
                    if(_nt_start_time==0){
                        Time now = new Time();
                        now.setToNow();
                        // For example, 1,700,000,000,000 ms becomes 1,700,000,060 seconds.
                        _nt_start_time = (now.toMillis(true)/ 1000)+60;   // start from the current timestamp

                    }

                    // A null first argument and a page size of 20 are sent for every request.
                    MwBase.RetVal mwb_ret = mwNotify.queryNotifyListByDate(null, _nt_start_time,20);
                    if (mwb_ret.isOK()) {
                        if (DEBUG) Log.d(TAG, "queryNotifyListByDate: " + mwb_ret.ret_str);
                        ret = Notification.getInstances(mwb_ret.ret_str);
                        // An empty or unparsable page marks the end with -1, so a later run of
                        // this same task instance skips the query.
                        if (ret == null || ret.size() <= 0) {
                            // no more notifications to load
                            _nt_start_time = -1;
                        }

                    }
                } else {
                    _nt_start_time = -1;
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        // Null when the cursor is negative, the server call fails, or an exception is caught. The
        // adapter then receives null.
        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<Notification> notifications) {
        super.onPostExecute(notifications);
        // Runs on the UI thread. The page is appended before the list is told to redraw.
        mAdapter.add(notifications);
        mAdapter.notifyDataSetChanged();
    }
}
