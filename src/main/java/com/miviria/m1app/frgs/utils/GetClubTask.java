/*
 * Fetches one club by ID and returns it as a Group through an optional callback. Unlike the
 * context-based tasks, it receives MwPref directly. doInBackground calls MwClub.getClub, reads the
 * club_info object from the reply and builds the Group from it.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClubTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean isOk, Group club);
    }

    private MwPref pref;
    private TaskCallback callback = null;

    private String clubId;
    private Group mGroup;

    public GetClubTask(MwPref mwPref, String id) {
        this.pref = mwPref;
        this.clubId = id;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        MwClub mwClub = new MwClub(pref);
        MwBase.RetVal ret_val = mwClub.getClub(clubId);
        if (ret_val.isOK()) {
            // Success reflects only the request. A reply without a club_info object throws
            // JSONException, which is caught, so mGroup stays null while the flag is true.
            isSuccess = true;
            try {
                JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                JSONObject info = jsonObject.getJSONObject("club_info");
                mGroup = Group.newInstance(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (callback != null) {
            callback.onFinish(isSuccess, mGroup);
        }
    }
}
