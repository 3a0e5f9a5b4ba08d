/*
 * Fetches the race list for the given query id, parses it into RaceItemNew objects, and hands the
 * list to an optional refreshRaces callback on the UI thread. The list is the AsyncTask result
 * itself; there is no separate success flag.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceItemNew;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserRacesTask extends AsyncTask<Void, Void, ArrayList<RaceItemNew>> {
    private static final String TAG = GetUserRacesTask.class.getSimpleName();
    private Context mContext;
    private String queryId;
    public interface TaskCallback {
        public void refreshRaces(ArrayList<RaceItemNew> result);
    }
    private TaskCallback callback = null;

    public GetUserRacesTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected ArrayList<RaceItemNew> doInBackground(Void... voids) {
        // Stays null when the pref is missing, the request fails or any exception occurs,
        // including a failed cast of the context. The callback therefore gets null, not an empty
        // list, on every failure.
        ArrayList<RaceItemNew> result = null;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal ret = mwRace.getUserRaceList(queryId);
                if (ret.isOK()) {
                    result = RaceItemNew.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected  void onPostExecute(ArrayList<RaceItemNew> result) {
        super.onPostExecute(result);

        // Without a callback set, the fetched list is discarded.
        if (callback != null)
        {
            callback.refreshRaces(result);
        }
    }
}
