/*
 * Calls MwEquipment.setDefaultBike with the fixed id "-1" on a background thread and reports
 * success through TaskCallback.onFinish on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.utils.prefs.MwPref;

public class RemoveDefaultBikeTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    public interface TaskCallback {
        public void onFinish(boolean result);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public RemoveDefaultBikeTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                // Only isOK decides the result; a null pref, a non-OK reply or any exception,
                // including a failed MWMainActivity cast, gives false.
                MwBase.RetVal retVal = new MwEquipment(mwPref).setDefaultBike("-1");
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

        // Without a callback the result is discarded.
        if (this.callback != null) {
            this.callback.onFinish(result);
        }
    }
}
