/*
 * Runs one user request on a background thread and parses the integer "mode" from the JSON reply.
 * It then delivers the success flag and the mode to the callback on the main thread in
 * onPostExecute. The context must be an MWMainActivity. A missing preferences object, a reply that
 * is not OK, or any exception gives false, with sportMode left at -1.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Reads the user's sport mode from the server (the "mode" that SetSportModeTask sends; -1 when
 * none is stored) and reports it to an optional callback.
 */
public class GetSportModeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private int sportMode = -1;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSportModeTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwBase.RetVal retVal = new MwUser(pref).getUserSportMode();
                if (retVal.isOK()) {
                    // optInt falls back to -1 when the key is absent or cannot be read as a
                    // number, so a successful reply can still report -1.
                    sportMode = new JSONObject(retVal.ret_str).optInt("mode", -1);
                    result = true;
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
        // With no callback set, the result is dropped.
        if (callback != null)
            callback.onFinish(result, sportMode);
    }

    public interface TaskCallback {
        void onFinish(boolean result, int sportMode);
    }
}
