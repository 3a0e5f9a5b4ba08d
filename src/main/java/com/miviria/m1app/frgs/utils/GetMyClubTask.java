/*
 * Fetches the groups of the user's clubs in the background and reports them with a success flag.
 * doInBackground queries MwClub using the hosting MWMainActivity's preferences and parses an OK
 * reply with Group.getInstances. onPostExecute delivers the flag and the list to the registered
 * callback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMyClubTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Left null when the call fails, so the callback sees false with a null list; it is written on
     * the background thread and read in onPostExecute.
     */
    private ArrayList<Group> groupArrayList;
    private GetMyClubTaskCallback callback = null;

    public GetMyClubTask(Context context) {
        this.mContext = context;
    }


    public interface GetMyClubTaskCallback {
        void onFinish(boolean mIsOK, ArrayList<Group> groupArrayList);
    }

    public void setupGetMyClubTaskCallback(GetMyClubTaskCallback listener) {
        this.callback = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwBase.RetVal ret_val;
                MwClub mwClub = new MwClub(mwPref);
                ret_val = mwClub.getMyClub();
                if (ret_val.isOK()) {
                    result = true;
                    groupArrayList = Group.getInstances(ret_val.ret_str);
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

        if (callback != null)
            callback.onFinish(b, groupArrayList);

    }
}
