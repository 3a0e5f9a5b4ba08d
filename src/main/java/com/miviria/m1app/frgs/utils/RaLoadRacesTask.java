/*
 * Fetches the race list for a country, either for one day or for one month, and delivers it to an
 * EventView.RaceAdapter, a TaskCallback, or both. The first constructor sets targetDate, which
 * selects the day query. The second constructor sets year, month and adapter and leaves targetDate
 * null, so the month query runs. onPostExecute runs on the UI thread and receives null on any
 * failure.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.EventView;

import java.util.ArrayList;

public class RaLoadRacesTask extends AsyncTask<Void, Void, ArrayList<Race>> {

    private final Context mContext;
    private EventView.RaceAdapter mAdapter = null;
    int _country_id;
    int _year;
    int _month;
    /**
     * Public field that callers set directly instead of through a setter; if it is null, only the
     * adapter is updated.
     */
    public TaskCallback taskCallback;
    String targetDate;

    public RaLoadRacesTask(Context context, int country_id, String date) {
        mContext = context;
        _country_id = country_id;
        targetDate = date;
    }

    public RaLoadRacesTask(int country_id, int year, int month, Context context, EventView.RaceAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        _country_id = country_id;
        _year = year;
        _month = month;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... params) {
        try {
            // Only MWMainActivity and RecordEditActivity supply a pref; any other Context leaves
            // it null and the task returns null.
            MwPref mwPref = null;
            if (mContext instanceof MWMainActivity) {
                mwPref = ((MWMainActivity) mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                mwPref = ((RecordEditActivity) mContext).getPref();
            }
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.RetVal retVal;
                if (targetDate != null && targetDate.isEmpty() == false) {
                    // The same day string is sent as both the start and the end of the range.
                    retVal = mwRace.getRaceListWithDay(String.valueOf(_country_id), targetDate, targetDate);
                } else {
                    // Year is unpadded and month is padded to two digits, so month 3 appears as
                    // 03; start and end are the same month.
                    retVal= mwRace.getRaceList(String.valueOf(_country_id),
                        String.format("%d-%02d", _year, _month), String.format("%d-%02d", _year, _month));
                }
                if (retVal.isOK()) {
                    return Race.getInstances(retVal.ret_str);
                }
            }

        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> result) {
        super.onPostExecute(result);
        if (mAdapter != null) {
            // The adapter is cleared before the result is added, so a failed load with a null
            // result still empties the shown list, and add receives that null as is.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.add(result);
        }
        if (taskCallback != null) {
            taskCallback.raceLoadFinish(result);
        }
    }

    public interface TaskCallback {
        void raceLoadFinish(ArrayList<Race> result);
    }
}
