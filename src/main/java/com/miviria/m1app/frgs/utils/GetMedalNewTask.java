/*
 * Loads the medals for the user given by queryUid together with mission medals, both parsed from
 * one getUserMedal reply. The results go into fields read by onPostExecute, which passes them with
 * a success flag to TaskCallback. Each list is null on failure.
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

public class GetMedalNewTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    private ArrayList<Medal> medals;
    private ArrayList<Medal> missionMedals;
    /**
     * Package-private; passed both to the request and to Medal.getInstancesNew.
     */
    String queryUid;

    private TaskCallback callback = null;

    public GetMedalNewTask(Context ctx, String queryUid) {
        mContext = ctx;
        this.queryUid = queryUid;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK=false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getUserMedal(queryUid);
                if (rv.isOK()) {
                    // Set before parsing, so the callback may get true with medals or
                    // missionMedals null if a parse throws.
                    isOK=true;
                    medals = Medal.getInstancesNew(rv.ret_str,queryUid);
                    missionMedals = Medal.getMissionInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if (callback != null) {
            callback.onFinish(b, medals, missionMedals);
        }
    }

    public interface TaskCallback {
        public void onFinish(boolean b, ArrayList<Medal> medals, ArrayList<Medal> missionMedals);
    }
}
