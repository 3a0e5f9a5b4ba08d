/*
 * Requests recommended races in the background and delivers them with a success flag to a callback
 * on the UI thread. The showAll value given to the constructor is passed straight to
 * MwRace.getRecommendRaces. RecommendRace.getInstances parses the reply. The races are stored in a
 * field between the two phases, so the callback reads whatever doInBackground left there.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RecommendRace;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecommendRacesTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback	= null;
    private Context mContext;
    private boolean showAll;
    /**
     * Null until a successful reply is parsed; on failure the callback receives null alongside
     * false.
     */
    private ArrayList<RecommendRace> races;

    public interface TaskCallback{
        public void onFinish(boolean b, ArrayList<RecommendRace> races);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetRecommendRacesTask(Context context, boolean showAll) {
        mContext    = context;
        this.showAll = showAll;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean bRet = false;

        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwRace mw = new MwRace(pref);
                MwBase.RetVal rv = mw.getRecommendRaces(showAll);
                if( rv.isOK() ){
                    // Set before parsing, so if getInstances throws, the callback still gets true
                    // with races null.
                    bRet	= true;
                    races = RecommendRace.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onFinish(result, races);
    }
}
