/*
 * Tells the server, off the main thread, that one event feed entry has been read. A feed id of 0
 * or missing preferences skips the call, and any exception is only logged.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.utils.prefs.MwPref;

public class AddEventFeedReadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AddEventFeedReadTask";
    private Context mContext = null;
    private long eventFeedId;

    public AddEventFeedReadTask(Context mContext, long eventFeedId) {
        this.mContext = mContext;
        this.eventFeedId = eventFeedId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            // An id of 0 counts as no feed entry, so nothing is sent.
            if(pref != null && eventFeedId != 0) {
                MwEvent mwEvent = new MwEvent(pref);
                // The id is sent as its decimal string, and the reply is not examined.
                mwEvent.addEventFeedRead(String.valueOf(eventFeedId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
