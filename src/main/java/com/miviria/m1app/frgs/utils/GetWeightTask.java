/*
 * Fetches the user's weight entries between two dates and passes a success flag with the parsed
 * list to an optional callback. doInBackground stores the parsed list in a field, and
 * onPostExecute forwards the flag and that field together.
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

public class GetWeightTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = GetWeightTask.class.getSimpleName();
    private Context mContext;
    private long dateStart;
    private long dateEnd;
    /**
     * Stays null unless the weight request succeeds.
     */
    private ArrayList<UserWeight> weightArray;


    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<UserWeight> list);
    }

    private TaskCallback callback = null;

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetWeightTask(Context context, long dateStart, long dateEnd) {
        mContext = context;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ok = false;

        try {
            // Requires an MWMainActivity context; any other context throws ClassCastException,
            // which is caught and yields false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null) {
                MwUser mw_user = new MwUser(pref);
                MwBase.RetVal ret_val = mw_user.getUserWeight(dateStart, dateEnd);
                if(ret_val.isOK()){
                    // The flag is set before parsing, so if getInstances throws, the callback
                    // receives true with a null list.
                    ok = true;
                    weightArray = UserWeight.getInstances(ret_val.ret_str);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Called on failure as well, with false and whatever list was stored.
        if(callback != null) {
            callback.onFinish(success, weightArray);
        }
    }
}
