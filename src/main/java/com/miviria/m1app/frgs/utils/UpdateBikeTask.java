/*
 * Saves a bike to the server in the background and hands it to an optional callback on the UI
 * thread. A bike whose id is -1 goes through one form of addOwnerBikes, and any other bike goes
 * through the other. For a new bike, the id from the response is written into the same Bike
 * object, so the callback's updatedBike is the instance given to the constructor. The callback
 * field is read once, in onPostExecute, so it must be set before the task finishes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBikeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Bike mBike;

    /**
     * Null means nobody is notified of the outcome.
     */
    private TaskCallback callback = null;

    public UpdateBikeTask(Context context, Bike bike) {
        mContext = context;
        mBike = bike;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {

        public void onFinish(boolean taskSuccess, Bike updatedBike);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = null;
            // Either activity type supplies the preferences. Any other context throws
            // ClassCastException, which the outer catch turns into a false result.
            if(mContext instanceof RecordEditActivity)
                pref = ((RecordEditActivity) mContext).getPref();
            else
                pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEquipment MwE = new MwEquipment(pref);
                MwBase.RetVal rv = null;
                long bike_id = mBike.getId();
                // An id of -1 is treated as a new bike. The flag passed to addOwnerBikes is false
                // for it and true for any other id.
                if(bike_id == -1) {
                    rv = MwE.addOwnerBikes(mBike, false);
                } else {
                    rv = MwE.addOwnerBikes(mBike, true);
                }
                result = rv.isOK();

                // The response body is parsed only after a successful save of a new bike. If the
                // "id" field is missing or null, or the body is not JSON, result stays true and
                // mBike keeps -1.
                if(rv.isOK() && bike_id == -1) {
                    try {
                        JSONObject jbody = new JSONObject(rv.ret_str);
                        if(!jbody.isNull("id")) {
                            try {
                                mBike.setId(jbody.getLong("id"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

        if(callback != null) {
            // The callback gets the Bike passed in, carrying any id assigned above.
            callback.onFinish(result, mBike);
        }
    }
}
