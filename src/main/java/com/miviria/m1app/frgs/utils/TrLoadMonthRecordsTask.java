/*
 * Loads one month of training records for a user in the background and hands them, with an
 * optional month summary, to a callback on the UI thread. doInBackground makes two server calls
 * through MwRecord: a month query whose reply yields both the summary and a list of record IDs and
 * dates, then a bulk load of those records. onPostExecute hides the progress spinner and then
 * reports. Call setTaskCallback before execute, because the callback field is read only when the
 * task finishes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalSummaryView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrLoadMonthRecordsTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord> > {
    private static final String TAG                 = TrLoadMonthRecordsTask.class.getSimpleName();
    private final Context mContext;
    private final PersonalSummaryView.MonthRecordAdapter mAdapter;
    String      _query_uid;
    int         _year;
    int         _month;
    ProgressBar _spinner;
    private TaskCallback callback           = null;
    /**
     * Set on the background thread and read in onPostExecute. It stays null when the reply has no
     * non-null summary_month or fails to parse.
     */
    RecordSummaryNew     recordSummary      = null;



    public TrLoadMonthRecordsTask(Context context, PersonalSummaryView.MonthRecordAdapter adapter, String qry_uid, int year, int mon, ProgressBar spinner) {
        // Store a reference to the context.
        mContext = context;
        _spinner = spinner;

        _query_uid = qry_uid;
        _year = year;
        _month = mon;

        mAdapter = adapter;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }


    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {
        // Starts empty and is replaced only by a non-null parsed list, so the result is never null
        // and any failure yields an empty list.
        ArrayList<TrainingRecord> returnList = new ArrayList<>();

        try {
            // The context must be an MWMainActivity; any other context throws here, and the outer
            // catch turns that into an empty result.
            MwPref prefs = ((MWMainActivity)mContext).getPref();

            if(prefs != null) {
                MwRecord mwr = new MwRecord(prefs);
                MwBase.RetVal ret = mwr.queryTrainingRecordByMonth(0, _query_uid, 10, _year, _month);

                if(ret.isOK()) {
                    if(!TextUtils.isEmpty(ret.ret_str)) {
                        // A JSON parse failure only drops the summary; the ID list below is still
                        // extracted from the same reply.
                        try {
                            JSONObject rtJson = new JSONObject(ret.ret_str);

                            if (!rtJson.isNull("summary_month")) {
                                recordSummary = RecordSummaryNew.newInstance2(ret.ret_str);
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    ArrayList<TrainingRecord.TrainingRecordIDDate> _list = TrainingRecord.getIDDateList(ret.ret_str);


                    // The second request runs only when the month reply named at least one record,
                    // so an empty month costs a single call.
                    if(_list != null && _list.size() > 0) {
                        if(((MWMainActivity) mContext).getPref() != null) {
                            MwBase.RetVal ret2 = mwr.loadTrainingRecords(_list);

                            if(ret2.isOK()) {
                                ArrayList<TrainingRecord> alisttmp = TrainingRecord.getInstances(ret2.ret_str);

                                if(alisttmp != null) returnList = alisttmp;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Log.e("EA_DEMO", "Error fetching product list", ex);
        }

        return returnList;
    }

    @Override
    protected void onPostExecute(final ArrayList<TrainingRecord> records) {
        super.onPostExecute(records);

        if(_spinner != null) {
            _spinner.setVisibility(View.GONE);
        }

        // The callback gets an empty list rather than null when nothing loaded, and a null summary
        // when none was present.
        if(callback != null) callback.onLoadRecordFinish(records, recordSummary);
    }


    public interface TaskCallback {
        public void onLoadRecordFinish(ArrayList<TrainingRecord> tlist, RecordSummaryNew rSummary);
    }
}
