/*
 * Fetches best-race records for a query id from the server and hands the parsed list to an
 * optional listener. The list itself is the AsyncTask result. It is null when the context has no
 * pref, when the request fails or when parsing throws.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.BestRaceItem;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetBestRacesTask extends AsyncTask<Void, Void, ArrayList<BestRaceItem>> {

    private final static String TAG = "GetBestRacesTask";

    private Context mContext;
    private String queryId;
    private TaskCallback callback = null;

    public interface TaskCallback {
        public void refreshBestRaces(ArrayList<BestRaceItem> bestRaceItems);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public GetBestRacesTask(Context context, String queryId) {
        mContext = context;
        this.queryId = queryId;
    }

    @Override
    protected ArrayList<BestRaceItem> doInBackground(Void... params) {

        // Stays null on every failure path, which is how onPostExecute tells failure apart.
        ArrayList<BestRaceItem> bestRaceItems = null;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwBase.RetVal ret_val = new MwRace(pref).getBestRaces(queryId);
                if (ret_val.isOK()) {
                    bestRaceItems = BestRaceItem.getInstances(ret_val.ret_str);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bestRaceItems;
    }

    @Override
    protected void onPostExecute(ArrayList<BestRaceItem> bestRaceItems) {
        super.onPostExecute(bestRaceItems);

        // The listener runs only with a non-null list, so a failed fetch produces no callback at
        // all.
        if ((callback != null) && (bestRaceItems != null)) {
            callback.refreshBestRaces(bestRaceItems);
        }
    }
}
