/*
 * Fetches how many races, shoes and friends a given user has and reports the three counts through
 * a callback. doInBackground calls MwUser with queryId and reads the counts from the JSON reply.
 * onPostExecute calls refreshMyNewInfo on the main thread, but only when the server call
 * succeeded. Counts missing from the reply stay at 0.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyNewInfoTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = GetMyNewInfoTask.class.getSimpleName();
    private final static Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private String queryId;
    private TaskCallback callback = null;
    private int numberOfRaces = 0;
    private int numberOfShoes = 0;
    private int numberOfFriends = 0;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void refreshMyNewInfo(int numberOfRaces, int numberOfShoes, int numberOfFriends);
    }

    public GetMyNewInfoTask(Context context, String queryId) {
        this.mContext = context;
        this.queryId = queryId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mwUser = new MwUser(mPref);
                MwBase.RetVal ret_val = mwUser.getRacesShoesFriendsCount(queryId);
                if (ret_val.isOK()) {
                    result = true;
                    if (!TextUtils.isEmpty(ret_val.ret_str)) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                            // The counts are read only when the reply carries a non-null uid;
                            // without it all three stay 0 even though the task still reports
                            // success.
                            if (!jsonObject.isNull("uid")) {
                                // Each count is read as a string and then parsed, so both "3" and
                                // 3 yield 3. A non-numeric value throws NumberFormatException,
                                // which the inner catch does not handle. The outer catch logs it
                                // instead, so counts set so far are kept and the result stays
                                // true.
                                if (!jsonObject.isNull("racesCount"))
                                    numberOfRaces = Integer.parseInt(jsonObject.getString("racesCount"));
                                if (!jsonObject.isNull("shoesCount"))
                                    numberOfShoes = Integer.parseInt(jsonObject.getString("shoesCount"));
                                if (!jsonObject.isNull("friendsCount"))
                                    numberOfFriends = Integer.parseInt(jsonObject.getString("friendsCount"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        // On failure the callback is not called at all.
        if (b)
            if (callback != null)
                callback.refreshMyNewInfo(numberOfRaces, numberOfShoes, numberOfFriends);
    }
}
