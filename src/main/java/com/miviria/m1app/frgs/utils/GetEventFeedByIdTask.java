/*
 * Fetches one event feed entry by id on a background thread and converts it with
 * TrainingRecord.getInstanceForWall. The record is delivered to a callback as a single-element
 * list, together with a success flag. The list field is written in doInBackground and read in
 * onPostExecute on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetEventFeedByIdTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String eventFeedId;
    /**
     * Null unless a successful response yields a non-null record; when set, it always holds
     * exactly one element.
     */
    private ArrayList<TrainingRecord> records;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<TrainingRecord> records);
    }

    public GetEventFeedByIdTask(Context context, String feedId) {
        mContext = context;
        eventFeedId = feedId;
    }

    /**
     * Must be set before the task completes; without it the result is dropped.
     */
    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwEvent mw = new MwEvent(pref);
                MwBase.RetVal retVal = mw.getEventFeedById(eventFeedId);
                if (retVal.isOK()) {
                    // Set before the JSON parse, so a body that fails to parse still reports true
                    // with records left null.
                    bOK = true;

                    JSONObject jResult = new JSONObject(retVal.ret_str);
                    TrainingRecord tr = TrainingRecord.getInstanceForWall(jResult);
                    // A null from getInstanceForWall leaves records null instead of creating an
                    // empty list.
                    if (tr != null) {
                        records = new ArrayList<>();
                        records.add(tr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, records);
        }
    }
}
