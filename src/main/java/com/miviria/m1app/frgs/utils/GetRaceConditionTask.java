/*
 * Loads the race condition from MwRace.getRaceCondition in the background and passes a success
 * flag and the parsed RaceCondition to the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceCondition;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetRaceConditionTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private GetRaceConditionTask.TaskCallback callback = null;

    /**
     * Null until an OK reply is parsed; read on the main thread in onPostExecute.
     */
    private RaceCondition condition;

    public GetRaceConditionTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // A context that is not an MWMainActivity throws here, and the task reports false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceCondition();

                if (retval.isOK()) {
                    // The flag is set first, so a parse exception still reports true while
                    // condition stays null.
                    result = true;
                    condition = RaceCondition.getInstances(retval.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, condition);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, RaceCondition condition);
    }
}
