/*
 * Looks up races by part of a name and a time value in the background, and returns the parsed list
 * as the task result rather than a flag. doInBackground queries MwRace with the activity's MwPref
 * and parses a successful reply with Race.getInstances. A null list stands for failure, and
 * onPostExecute uses that to choose between the two callback methods on the main thread.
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

public class SearchRaceTask extends AsyncTask<Void, Void, ArrayList<Race>> {
    private TaskCallback callback = null;
    private Context mContext;

    String searchName;
    /**
     * Passed unchanged to searchRaceByPartOfNameAndMillis as its millis argument.
     */
    long timeMillis;

    public SearchRaceTask(Context context, String key, long millis) {
        mContext = context;
        searchName = key;
        timeMillis = millis;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        public void onFinish(ArrayList<Race> races);
        public void onLoadFailed();
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... params) {
        // Stays null on every failure path: a null pref, a rejected request, or an exception from
        // the cast, the call or the parse.
        ArrayList<Race> races = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);

                MwBase.RetVal retVal = mwRace.searchRaceByPartOfNameAndMillis(searchName, timeMillis);

                if (retVal.isOK()) {
                    races = Race.getInstances(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return races;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> result) {
        super.onPostExecute(result);

        // onFinish gets only a non-null list. A missing pref, a failed call or an exception all
        // route to onLoadFailed.
        if (callback != null) {
            if (result != null) {
                callback.onFinish(result);
            } else {
                callback.onLoadFailed();
            }
        }
    }
}
