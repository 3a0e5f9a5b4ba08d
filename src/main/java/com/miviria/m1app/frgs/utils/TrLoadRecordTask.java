/*
 * Fetches one training record's JSON by its id in the background and, on success, opens
 * RecordEditActivity with that JSON in the extras under view_training_record_json. The context
 * serves both to reach MWMainActivity's preferences and to start the activity, so it must be that
 * activity.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.utils.prefs.MwPref;

public class TrLoadRecordTask extends AsyncTask<Void, Void, String> {
    String _tid;
    Context _ctx;

    public TrLoadRecordTask(Context context, String tid) {
        this._ctx = context;
        this._tid = tid;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            MwPref mwpref = ((MWMainActivity) this._ctx).getPref();
            if (mwpref != null) {
                MwBase.RetVal eret = new MwRecord(mwpref).getTrainingRecord(this._tid);
                if (eret.isOK()) {
                    return eret.ret_str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null stands for every failure: no preferences, a failed reply, or any exception.
        // onPostExecute then opens nothing.
        return null;
    }

    @Override
    protected void onPostExecute(String finalRecordJson) {
        super.onPostExecute(finalRecordJson);
        if (finalRecordJson != null) {
            Bundle localBundle = new Bundle();
            localBundle.putString("view_training_record_json", finalRecordJson);
            Intent intent = new Intent(this._ctx, RecordEditActivity.class);
            intent.putExtras(localBundle);
            this._ctx.startActivity(intent);
        }
    }
}
