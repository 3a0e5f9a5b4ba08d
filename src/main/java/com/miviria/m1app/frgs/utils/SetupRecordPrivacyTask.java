/*
 * Changes the privacy setting of one record on the server in the background, then tells an
 * optional callback on the UI thread whether the server accepted it. The record id and privacy
 * value are given at construction and sent through MwRecord unchanged.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

// Update the privacy of record task
public class SetupRecordPrivacyTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = SetupRecordPrivacyTask.class.getSimpleName();

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private TaskCallback callback = null;
    private Context mContext;
    private String rid;
    private String privacy;

    public void setTaskCallback(TaskCallback callbackFunction) {
        this.callback = callbackFunction;
    }

    public SetupRecordPrivacyTask(Context context, String rid, String privacy) {
        this.mContext = context;
        this.rid = rid;
        this.privacy = privacy;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // The context must be an MWMainActivity; a failed cast is caught below and leaves
            // result false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                // Any exception from this call also lands in the catch, so the callback sees false
                // rather than a crash.
                MwBase.RetVal retVal = new MwRecord(pref).setupRecordPrivacy(rid, privacy);
                if (retVal.isOK())
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);

        // o is never null here, because doInBackground always returns a non-null Boolean.
        if (callback != null)
            callback.onFinish(o.booleanValue());
    }
}
