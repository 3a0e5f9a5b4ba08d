/*
 * Fetches a GoMore data record by record id on a worker thread and hands the parsed GomoreData to
 * TaskCallback on the UI thread. The context must be an MWMainActivity, since its preferences
 * build the MwUser request; a failed cast or any other exception is caught and reported as false.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.GomoreData;
import com.miviria.m1app.utils.prefs.MwPref;

public class GetGomoreDataTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    /**
     * Stays null unless the reply is OK and parsing gets far enough to assign it.
     */
    private GomoreData gomoreData;
    private String recordId;

    private TaskCallback callback = null;

    public GetGomoreDataTask(Context context, String record_id) {
        mContext = context;

        recordId = record_id;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;

        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getGomoreData(recordId);
                if (rv.isOK()) {
                    // Set before parsing, so if GomoreData.getInstance throws, the callback still
                    // receives true with gomoreData null.
                    isOK = true;
                    gomoreData = GomoreData.getInstance(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            callback.onFinish(aBoolean, gomoreData);
        }
    }

    public interface TaskCallback {
        public void onFinish(boolean isOK, GomoreData gomoreData);
    }
}
