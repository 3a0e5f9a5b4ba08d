/*
 * Sends one goal to the server through MwUser.setUserGoal on a background thread. If the server
 * reports success, it broadcasts "update_goal_finish" on the main thread. There is no callback, so
 * a failure, including a caught exception, produces only a log entry and no broadcast. The Context
 * must be an MWMainActivity because doInBackground casts it to reach the preferences.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

public class UrUpdateGoalTask extends AsyncTask<Void, Void, Boolean>
{
    private final Context _cxt;

    UserProfile.Goal _goal;

    public UrUpdateGoalTask(Context cxt, UserProfile.Goal goal)
    {
        _cxt = cxt;
        _goal = goal;
    }

    @Override
    protected Boolean doInBackground(final Void... params)
    {
        // Any exception, such as a failed cast or a request error, leaves this false.
        Boolean rt = false;
        try
        {
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwUser api = new MwUser(pref);
            MwBase.RetVal re = api.setUserGoal(_goal);
            if(re.isOK())
            {
                rt = true;
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return rt;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if(result){
            Intent mIntent = new Intent();
            mIntent.setAction("update_goal_finish");
            _cxt.sendBroadcast(mIntent);
        }
        super.onPostExecute(result);
    }

}
