/*
 * Clears the user's default shoes on the server off the main thread and reports only whether that
 * worked. doInBackground builds an MwEquipment from the activity's MwPref and sends the clearing
 * request. onPostExecute then passes the boolean to the optional TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.utils.prefs.MwPref;

public class RemoveDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback callback = null;
    /**
     * Must be an MWMainActivity. Any other context fails the cast inside doInBackground, and the
     * catch turns that into false.
     */
    private Context mContext;

    public RemoveDefaultShoesTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);

                // "-1" clears the default shoes
                MwBase.RetVal retVal = mwEquipment.setDefaultShoesNew("-1");
                if (retVal.isOK()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The callback is read only here, so it must be set before the task finishes. With no
        // callback the result is dropped.
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
