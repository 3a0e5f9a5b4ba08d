/*
 * Requests the cache time from the server and hands the raw response string, unparsed, to an
 * optional listener together with a success flag. The context must be an MWMainActivity so its
 * MwPref can be used.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetCacheTimeTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = "GetCacheTimeTask";

    private Context mContext;
    /**
     * Stays null unless the request returns OK.
     */
    private String response;
    private TaskCallback callback = null;

    public interface TaskCallback {
        public void onFinish(boolean success, String response);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public GetCacheTimeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwBase.RetVal ret_val = new MwUser(pref).getCacheTime();

                if (ret_val.isOK()) {
                    result = true;
                    response = ret_val.ret_str;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            // The listener is called on failure too, with false and a null response.
            callback.onFinish(result, response);
        }
    }
}
