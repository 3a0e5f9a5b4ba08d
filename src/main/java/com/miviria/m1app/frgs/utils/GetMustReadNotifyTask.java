/*
 * Loads the notifications the user must read, in the background, and reports them through a
 * callback. doInBackground builds an MwNotify from the activity's preferences and, on an OK reply,
 * parses the text into Notification objects. onPostExecute then delivers the flag and the list on
 * the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwNotify;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMustReadNotifyTask extends AsyncTask<Void,Void,Boolean> {

    /**
     * Stays null unless the reply is OK, so a callback receiving false also receives null here.
     */
    private ArrayList<Notification> notifications = null;
    private TaskCallback taskCallback = null;
    private Context mContext;

    public GetMustReadNotifyTask(Context context) {
        this.mContext = context;
    }

    public interface TaskCallback {
        void onFinish(Boolean result, ArrayList<Notification> notifications);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.taskCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean is_ok = false;
        try {
            // A context that is not an MWMainActivity makes this cast throw; the catch logs it and
            // the task reports false.
            MwPref mwpref = ((MWMainActivity) mContext).getPref();
            if (mwpref != null) {
                MwNotify mys = new MwNotify(mwpref);
                MwBase.RetVal retVal = mys.getMustReadNotify();
                if (retVal.isOK()) {
                    is_ok = true;
                    notifications = Notification.getInstances(retVal.ret_str);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return is_ok;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        if (taskCallback != null){
            taskCallback.onFinish(b, notifications);
        }

    }
}
