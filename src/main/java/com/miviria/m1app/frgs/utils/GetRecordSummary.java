/*
 * Fetches record summaries for a numeric query id in the background and appends them directly to a
 * RecordSummaryFragment adapter, with no callback. doInBackground parses the "recordSummary" array
 * of the reply and builds one RecordSummary per element. It skips any element for which
 * newInstance returns null. onPostExecute adds the list to the adapter and refreshes it on the UI
 * thread, so the adapter passed in must be non-null.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRaceRecord;
import com.miviria.m1app.datas.RecordSummary;
import com.miviria.m1app.frgs.RecordSummaryFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordSummary extends AsyncTask<Void, Void, ArrayList<RecordSummary>> {
    private static final String TAG = "GetRecordSummary";
    private Context mContext = null;
    private long mQueryId;
    /**
     * Receives the results; the task uses it only in onPostExecute, on the UI thread.
     */
    private RecordSummaryFragment.RecordSummaryAdapter mAdapter;

    public GetRecordSummary(Context context, long query, RecordSummaryFragment.RecordSummaryAdapter adapter) {
        mContext = context;
        mQueryId = query;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<RecordSummary> doInBackground(Void... params) {
        // No try block surrounds this method, so the context must be an MWMainActivity or the task
        // fails with an exception.
        MWMainActivity out = (MWMainActivity) mContext;
        MwPref pref = out.getPref();
        ArrayList<RecordSummary> datas = new ArrayList<RecordSummary>();

        if( pref != null ) {
            MwRaceRecord mwRecord = new MwRaceRecord(pref);
            MwBase.RetVal rv = mwRecord.getRecordSummary(mQueryId);
            if (rv.isOK()) {
                try {
                    JSONObject obj = new JSONObject(rv.ret_str);
                    if(!obj.isNull("recordSummary")) {
                        JSONArray records = obj.getJSONArray("recordSummary");
                        for(int i = 0; i < records.length(); i++){
                            // Each element is re-parsed from its text into a fresh JSONObject. An
                            // element that is not an object throws JSONException, which ends the
                            // loop but keeps the summaries added so far.
                            JSONObject dataObj = new JSONObject(records.get(i).toString());
                            RecordSummary summary = RecordSummary.newInstance(dataObj);
                            if(summary != null) {
                                datas.add(summary);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Never null: an empty list results when the preferences are missing, the call fails or
        // the key is absent or JSON-null.
        return datas;
    }

    @Override
    protected void onPostExecute(ArrayList<RecordSummary> recordSummaries) {
        super.onPostExecute(recordSummaries);
        mAdapter.add(recordSummaries);
        mAdapter.notifyDataSetChanged();
    }
}
