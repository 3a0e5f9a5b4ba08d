/*
 * Sends a bib number for one race item to the server on a background thread and reports success
 * through TaskCallback.onFinish on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.utils.prefs.MwPref;

public class PreSetBibNumberTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;

    private String raceId;
    private String itemId;
    private String bibNumber;

    public interface TaskCallback {
        public void onFinish(boolean result);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public PreSetBibNumberTask(Context context, String raceId, String itemId, String bibNumber) {
        mContext = context;
        this.raceId = raceId;
        this.itemId = itemId;
        this.bibNumber = bibNumber;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // This cast expects RecordEditActivity, unlike the sibling tasks; any other Context
            // throws ClassCastException, which the catch turns into false.
            MwPref mwPref = ((RecordEditActivity) mContext).getPref();
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal retVal = mwRace.preSetBibNumber(raceId, itemId, bibNumber);
                // Only isOK decides the result; the reply body is not read.
                if (retVal.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Without a callback the outcome is dropped.
        if (this.callback != null) {
            this.callback.onFinish(result);
        }
    }

}
