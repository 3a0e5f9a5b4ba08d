/*
 * Loads the bikes of one owner id off the main thread. doInBackground gets MwPref from the hosting
 * MWMainActivity, calls MwEquipment.getOwnerBikes and parses an OK reply into the bikes field.
 * onPostExecute then passes the flag and that list to the callback set before execute.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetOwnerBikesTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetOwnerBikesTask.class.getSimpleName();

    private Context mContext = null;
    private GetOwnerBikesTask.TaskCallback callback = null;

    private String queryId;

    private ArrayList<Bike> bikes;

    public GetOwnerBikesTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(GetOwnerBikesTask.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        // A context that is not an MWMainActivity throws ClassCastException here, and the catch
        // turns that into a false result.
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEquipment mwc = new MwEquipment(pref);
                MwBase.RetVal retval = mwc.getOwnerBikes(queryId);

                if (retval.isOK()) {
                    // The flag is set before parsing, so if Bike.getInstances throws, true is
                    // still returned and bikes may stay null.
                    result = true;
                    bikes = Bike.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no callback set, the fetched list is dropped.
        if (callback != null) {
            callback.onFinish(result, bikes);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<Bike> bikes);
    }
}
