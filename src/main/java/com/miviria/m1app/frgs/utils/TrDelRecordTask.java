/*
 * Deletes a training record on the server and then, only if the server accepts, the matching local
 * training. On success it starts MWMainActivity and finishes the current activity; on failure
 * nothing visible happens.
 */
package com.miviria.m1app.frgs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

// Delete training record
public class TrDelRecordTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    TrainingRecord _tr;
    Training _training;

    public TrDelRecordTask(Context ctx, TrainingRecord tr, Training training) {
        _ctx = ctx;
        _tr = tr;
        _training = training;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Builds a new MwPref from the context instead of taking it from the activity's
            // getPref.
            MwPref pref = new MwPref(_ctx);
            MwBase.RetVal r =  new MwRecord(pref).deleteTrainingRecord(_tr._id);

            if (r.isOK()) {
                // The local training is removed only when one was given and the server delete
                // succeeded; a null training skips this step.
                if (_training != null) {
                    MyTracksProviderUtils.Factory.get(_ctx).deleteTraining(_training.getId());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        // _ctx must be an Activity here; the new MWMainActivity is started before this activity is
        // finished.
        if (ret) {
            Activity a = (Activity)_ctx;
            Intent r = new Intent(a, MWMainActivity.class);
            a.startActivity(r);
            a.finish();
        }
    }
}
