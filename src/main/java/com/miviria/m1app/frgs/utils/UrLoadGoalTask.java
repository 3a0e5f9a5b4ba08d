/*
 * Fetches the current month's goal for _query_uid on a worker thread, then on the UI thread parses
 * the raw response into a UserProfile.Goal and gives it to the PersonalEditGoalView held as the
 * goal layout's tag. The layout is held weakly, so a layout collected before the response arrives
 * is skipped, as is a null result from a failed request or exception.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditGoalView;

import java.lang.ref.WeakReference;

public class UrLoadGoalTask extends AsyncTask<Void, Void, String> {
    private final Context _cxt;
    private final WeakReference<RelativeLayout> _goal_layout_ref;
    String _query_uid=null;
    public UrLoadGoalTask(Context cxt, RelativeLayout goal_layout,String query_uid) {

        this._cxt = cxt;
        _goal_layout_ref = new WeakReference<>(goal_layout);
        _query_uid=query_uid;
    }
    @Override
    protected String doInBackground(Void ... params) {
        String ret=null;
        try
        {
            MwPref pref=((MWMainActivity)_cxt).getPref();

            MwUser user=new MwUser(pref);
            Time now=new Time();
            now.setToNow();
            // Time.month counts from 0, so the +1 gives a 1-based month: in March month is 2 and
            // the request asks for month 3.
            MwBase.RetVal retVal=user.getUserGoal(now.year,now.month+1,_query_uid);
            if(retVal.isOK())
                ret=retVal.ret_str;
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
        super.onPostExecute(ret);

        if(ret!=null)
        {
            RelativeLayout goal_layout= _goal_layout_ref.get();
            if(goal_layout!=null) {
                PersonalEditGoalView pit = (PersonalEditGoalView) goal_layout.getTag();
                if (pit != null) {
                    UserProfile.Goal goal= new UserProfile.Goal();
                    // The goal is filled from the raw response string before it is handed to the
                    // view.
                    goal.set(ret);
                    pit.setGoal(goal);
                }
            }

        }

    }
}
