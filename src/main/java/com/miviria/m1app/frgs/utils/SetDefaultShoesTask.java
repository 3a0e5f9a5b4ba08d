/*
 * Sets the given shoes as the user's default in the background and reports whether that succeeded.
 * doInBackground hands the whole Shoes object to MwEquipment.setDefaultShoes using the activity's
 * MwPref. onPostExecute delivers the flag to the TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetDefaultShoesTask extends AsyncTask<Void, Void, Boolean>{

    private TaskCallback callback = null;
    private Context mContext;

    /**
     * Passed as is to setDefaultShoes; this task neither reads nor checks it.
     */
    private Shoes shoes;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetDefaultShoesTask(Context context, Shoes shoes){
        mContext = context;
        this.shoes = shoes;
    }

    public interface TaskCallback {
        public void onFinish(boolean isResult);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {
            // The cast requires an MWMainActivity. A failed cast or any exception from the request
            // is caught below and the result stays false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);

                MwBase.RetVal retVal = mwEquipment.setDefaultShoes(shoes);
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

        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
