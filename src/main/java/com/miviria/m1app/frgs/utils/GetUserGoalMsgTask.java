/*
 * Asks the server whether the user's goal needs setting. If the reply's "msg" object has
 * needSetting true, the UI switches to the goal edit fragment, passing the inner message text.
 * There is no callback and no return value. The fragment switch is posted to the UI thread from
 * doInBackground, since doInBackground runs off the main thread.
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

public class GetUserGoalMsgTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetUserGoalMsgTask.class.getSimpleName();
    private Context mContext;

    public GetUserGoalMsgTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref != null) {
            MwUser user = new MwUser(pref);
            MwBase.RetVal ret = user.getUserGoalMsg();
            if (ret.isOK()) {
                try {
                    JSONObject jsonObject = new JSONObject(ret.ret_str);
                    if (!jsonObject.isNull("msg")) {
                        final JSONObject msg = jsonObject.getJSONObject("msg");
                        // A missing needSetting and a false needSetting both skip the switch; the
                        // isNull check keeps getBoolean from throwing on an absent key.
                        if (!msg.isNull("needSetting") && msg.getBoolean("needSetting"))
                        {
                            ((MWMainActivity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    // The inner "msg" string is read only when the Runnable runs
                                    // on the UI thread, so if it is missing, the exception is
                                    // caught here and the fragment stays unchanged.
                                    try {
                                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GOAL_EDIT, false, true, msg.getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
