/*
 * Asks the server whether the user's track feature is enabled and reports a single boolean to a
 * callback. doInBackground reads the enable field of the MwUser reply, and onPostExecute passes
 * the answer to the callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTracksStatusTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;

    public GetMyTracksStatusTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Here the result means enabled, not that the call worked. A failed request, an
        // unparseable reply, a missing enable key or any value other than 1 all produce false, so
        // callers cannot tell an error from a disabled state.
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwBase.RetVal ret_val;
                MwUser mwUser = new MwUser(mPref);
                ret_val = mwUser.getMwTrackStatus();

                if (ret_val.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                        if (!jsonObject.isNull("enable")) {
                            // Only exactly 1 counts as enabled; 0 and 2 both yield false.
                            if(jsonObject.getInt("enable") == 1)
                                result = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean enabled) {
        super.onPostExecute(enabled);

        if (callback != null) {
            callback.onFinish(enabled);
        }

    }

    public interface TaskCallback {
        void onFinish(boolean enable);
    }

}
