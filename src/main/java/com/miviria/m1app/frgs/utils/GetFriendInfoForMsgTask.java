/*
 * Looks up a friend's display name by numeric id through the friend API on a background thread and
 * passes it to a callback on the UI thread. The callback is a public field that callers assign
 * directly before running the task.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetFriendInfoForMsgTask extends AsyncTask<Void, Void, String> {
    private Context context;
    /**
     * Converted to a String for getFriendInfo, which takes the id as text.
     */
    private long targetId;

    // Define Listener
    public TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(String userName, String friend_system_message);
    }

    public GetFriendInfoForMsgTask(Context context, long targetId) {
        this.context = context;
        this.targetId = targetId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Remains null when preferences are missing, the request fails or the body fails to parse.
        String name = null;
        try {
            MWMainActivity homeActivity = (MWMainActivity) context;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwFriend mw = new MwFriend(pref);
                MwBase.RetVal retVal = mw.getFriendInfo(String.valueOf(targetId));
                if (retVal.isOK()) {
                    JSONObject fInfo = new JSONObject(retVal.ret_str);
                    // optString does not throw when "name" is absent, so a successful response
                    // without a name still yields a non-null value, while failures yield null.
                    name = fInfo.optString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The second argument is always "1" from this task, whatever the lookup result.
            callback.onFinish(result, "1");
        }
    }
}
