/*
 * Marks a bike as the user's default in the background and reports whether that succeeded.
 * doInBackground sends the bike's id as a string through MwEquipment.setDefaultBike using the
 * activity's MwPref. onPostExecute passes the flag to the TaskCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.utils.prefs.MwPref;

public class SetDefaultBikeTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback = null;
    private Context mContext;
    private Bike bike;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetDefaultBikeTask(Context context, Bike bike) {
        mContext = context;
        this.bike = bike;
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

                // String concatenation turns the id into text, so an id of 42 is sent as "42". A
                // null bike throws here, which is caught and gives false.
                MwBase.RetVal retVal = mwEquipment.setDefaultBike("" + bike.getId());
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
            // false covers a null pref, a rejected request and any exception alike.
            callback.onFinish(result);
        }
    }
}
