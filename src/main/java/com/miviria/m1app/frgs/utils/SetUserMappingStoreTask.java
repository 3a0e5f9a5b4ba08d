/*
 * Sends a chosen store id to the server for the current user on a background thread, then reports
 * on the UI thread whether the call succeeded. The caller builds the task with an MWMainActivity
 * context and the id, may register a TaskCallback, and then executes it. doInBackground makes the
 * call through MwUser, and onPostExecute hands the boolean outcome to the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

// Set user mapping store
public class SetUserMappingStoreTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    private SetUserMappingStoreTask.TaskCallback callback = null;
    private Context mContext;
    private int storeId;

    public void setTaskCallback(SetUserMappingStoreTask.TaskCallback callbackFunction) {
        this.callback = callbackFunction;
    }

    public SetUserMappingStoreTask(Context context, int storeId) {
        mContext = context;
        this.storeId = storeId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // The context must be an MWMainActivity; any other context makes this cast throw, and
            // the catch below turns that into a false result.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwBase.RetVal retVal = new MwUser(pref).setUserMappingStore(storeId);
                if (retVal.isOK())
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);

        // Register the callback before execute, or it may not be in place when this runs; with no
        // callback the outcome is dropped.
        if (callback != null)
            callback.onFinish(o.booleanValue());
    }
}
