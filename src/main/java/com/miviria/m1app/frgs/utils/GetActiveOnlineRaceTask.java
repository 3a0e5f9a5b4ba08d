/*
 * Fetches the currently active online races from the server and passes them, parsed into
 * OnlineRace objects, to an optional listener along with a success flag. doInBackground stores the
 * list in a field, and onPostExecute reads it on the UI thread. The listener is called whether or
 * not the request succeeded.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.OnlineRace;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetActiveOnlineRaceTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Null unless parsing finished, so the listener must handle a null list.
     */
    private ArrayList<OnlineRace> onlineRaces;
    private TaskCallback callback = null;

    public GetActiveOnlineRaceTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;

        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {

                MwBase.RetVal ret_val = new MwRace(pref).getActiveOnlineRace();

                if (ret_val.isOK()) {
                    result = true;
                    // result is set before parsing, so if getInstances throws, the listener gets
                    // true together with a null list.
                    onlineRaces = OnlineRace.getInstances(ret_val.ret_str);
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
            callback.onFinish(result, onlineRaces);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<OnlineRace> onlineRaces);
    }
}
