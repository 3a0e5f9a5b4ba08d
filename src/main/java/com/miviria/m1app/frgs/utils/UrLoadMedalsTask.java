/*
 * Loads the medals of _query_uid on a worker thread, parses them with Medal.getInstances and
 * passes the list to a MedalsView on the UI thread. The context must be an MWMainActivity; a null
 * preference object, a failed request or any exception leaves the result null.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.MedalsView;

import java.util.ArrayList;

public class UrLoadMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {
    private final Context mContext;
    /**
     * Held by a strong reference, so the view stays reachable until onPostExecute runs.
     */
    private final MedalsView _medals_view;
    String _query_uid;
    public UrLoadMedalsTask(Context context, MedalsView medals_view, String query_uid) {

        this.mContext = context;
        _medals_view = medals_view;
        _query_uid=query_uid;
    }
    @Override
    protected ArrayList<Medal> doInBackground(Void ... params) {
        ArrayList<Medal> ret=null;
        try
        {
            MwPref pref=((MWMainActivity)mContext).getPref();
            if(pref!=null)
            {
                MwUser user= new MwUser(pref);
                MwBase.RetVal retVal = user.getUserMedal(_query_uid);
                if(retVal.isOK())
                    ret= Medal.getInstances(retVal.ret_str);
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<Medal> medals) {
        super.onPostExecute(medals);
        // Called even when the result is null, so the view receives null after any failure.
        _medals_view.setMedals(medals);
    }
}
