/*
 * Fetches the ads board for a given page from the server in the background, and hands the success
 * flag and the parsed AdsBoard to a callback on the UI thread. The parsed board is kept in a field
 * between doInBackground and onPostExecute, which is how the result crosses from the worker thread
 * to the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.utils.prefs.MwPref;

public class ShowAdsBoardTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success, AdsBoard adsBoard);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String showPage;
    /**
     * Filled only after a successful call; otherwise it stays null and is passed to the callback
     * as null.
     */
    private AdsBoard adsBoard;

    public ShowAdsBoardTask(Context mContext, String showPage) {
        this.mContext = mContext;
        this.showPage = showPage;
    }

    public void setTaskCallback(TaskCallback callbackFunction) {
        this.callback = callbackFunction;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwBase.RetVal retVal = new MwUser(pref).showAdsBoard(showPage);
                if (retVal.isOK()) {
                    result = true;
                    // result is already true at this point, so if getInstances throws, the task
                    // still reports success with adsBoard left null.
                    adsBoard = AdsBoard.getInstances(retVal.ret_str);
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

        // The callback receives the pair together; callers should check adsBoard for null even
        // when result is true.
        if (callback != null)
            callback.onFinish(result, adsBoard);
    }
}
