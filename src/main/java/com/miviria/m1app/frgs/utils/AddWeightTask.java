/*
 * Records a weight value with its timestamp through MwUser in the background and hands the weight
 * list parsed from the reply to an optional callback. The weight is sent as the caller's string
 * without conversion. Parsing happens off the main thread, and onPostExecute delivers the flag and
 * list on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.UserWeight;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class AddWeightTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = AddWeightTask.class.getSimpleName();
    private Context mContext;
    private String userWeight;
    private long timeStamp;
    /**
     * Set only on success, from UserWeight.getInstances applied to the reply; null when the
     * request fails.
     */
    private ArrayList<UserWeight> weightArray;

    private TaskCallback callback = null;

    public AddWeightTask(Context context, String userWeight, long timeStamp) {
        this.mContext = context;
        this.userWeight = userWeight;
        this.timeStamp = timeStamp;
    }

    public void setupTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            // The context must be MWMainActivity; otherwise the cast throws, the exception is
            // caught and the task reports false.
            MwPref pref = ((MWMainActivity)this.mContext).getPref();
            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.addUserWeight(userWeight, timeStamp);
                if (val.isOK()) {
                    // Set before parsing, so if getInstances throws, the flag stays true while the
                    // list stays null.
                    bFlag = true;

                    weightArray = UserWeight.getInstances(val.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onFinish(result, weightArray);
    }

    public interface TaskCallback {
        void onFinish(boolean bResult, ArrayList<UserWeight> userWeightArray);
    }
}
