/*
 * Fetches a list of races for a country, a time in milliseconds, a filter index and an apply
 * value, then reports the list or a failure through the callback. Success and failure go to
 * separate callback methods, chosen by whether the list is null.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRacesTask extends AsyncTask<Void, Void, ArrayList<Race>> {
    private Context mContext = null;
    private TaskCallback callback = null;

    /**
     * Package-private and set only in the constructor; the three ints are sent to MwRace.getRaces
     * as strings.
     */
    int countryId;
    long timeMillis;
    int filterIndex;
    int filterApply;

    public GetRacesTask(Context context, long time, int country, int filter, int apply) {
        mContext = context;
        countryId = country;
        timeMillis = time;

        filterIndex = filter;
        filterApply = apply;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... params) {
        // Stays null on a failed cast, a null pref, a non-OK reply or an exception.
        ArrayList<Race> races = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                // For example, country 5, filter 2 and apply 1 are sent as "5", "2" and "1", while
                // the time stays a long.
                MwBase.RetVal retval = mwc.getRaces(String.valueOf(countryId), timeMillis, String.valueOf(filterIndex), String.valueOf(filterApply));

                if (retval.isOK()) {
                    // An empty reply may still parse to a non-null list, which goes to onFinish
                    // rather than onLoadFailed.
                    races = Race.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return races;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> races) {
        super.onPostExecute(races);
        if (callback != null) {
            // A null list means the request or parsing failed
            if (races != null) {
                callback.onFinish(races);
            } else {
                callback.onLoadFailed();
            }
        }
    }

    public interface TaskCallback {
        void onFinish(ArrayList<Race> races);
        void onLoadFailed();
    }
}
