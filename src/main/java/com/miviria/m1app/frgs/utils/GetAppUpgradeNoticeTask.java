/*
 * Asks the server whether the app needs an upgrade and passes the reply's version_state, state_msg
 * and current_version to an optional listener. doInBackground stores the three JSON fields in
 * instance fields, and onPostExecute reads them on the UI thread. Success means only that the
 * request returned OK: an empty or malformed body still gives true, with version_state left at 0
 * and the strings null.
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

/**
 * 檢查app是否需要更新
 *
 */
public class GetAppUpgradeNoticeTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = "GetMwCoinsTask";

    private Context mContext;
    private String current_version;
    private String state_msg;
    /**
     * Stays 0 when the reply lacks the field or holds JSON null.
     */
    private int version_state;
    private TaskCallback callback = null;

    public interface TaskCallback {
        public void onFinish(boolean success, int CheckAPPUpgradeType, String CheckAPPUpgradeMsg, String currentVersion);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public GetAppUpgradeNoticeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwBase.RetVal ret_val = new MwUser(pref).getAppUpgradeNotice();

                if (ret_val.isOK()) {
                    result = true;

                    // An empty body skips parsing but keeps result true.
                    if (!TextUtils.isEmpty(ret_val.ret_str)) {
                        try {
                            JSONObject jar = new JSONObject(ret_val.ret_str);
                            // Each isNull check fills one field on its own, so a reply with only
                            // state_msg leaves version_state at 0 and current_version null.
                            if (!jar.isNull("version_state")) {
                                version_state = jar.getInt("version_state");
                            }
                            if (!jar.isNull("state_msg")) {
                                state_msg = jar.getString("state_msg");
                            }
                            if (!jar.isNull("current_version")) {
                                current_version = jar.getString("current_version");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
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
            callback.onFinish(result, version_state, state_msg, current_version);
        }
    }
}
