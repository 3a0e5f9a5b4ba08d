/*
 * Loads medals for queryUid through the getUserMedal request, parses them with Medal.getInstances
 * and returns them as the task result. The list itself signals the outcome: the callback receives
 * null when preferences are missing, the reply is not OK or any exception is caught.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {

    private final Context mContext;
    String queryUid;

    private TaskCallback callback = null;

    public GetMedalsTask(Context ctx, String queryUid) {
        mContext = ctx;
        this.queryUid = queryUid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Medal> doInBackground(Void... params) {
        // Null, not an empty list, is returned on failure, so callers must check for null before
        // iterating.
        ArrayList<Medal> medals=null;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getUserMedal(queryUid);
                if (rv.isOK()) {
                    medals = Medal.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medals;
    }

    @Override
    protected void onPostExecute(ArrayList<Medal> medals) {
        super.onPostExecute(medals);
        if (callback != null) {
            callback.onFinish(medals);
        }
    }

    public interface TaskCallback {
        public void onFinish(ArrayList<Medal> medals);
    }
}
