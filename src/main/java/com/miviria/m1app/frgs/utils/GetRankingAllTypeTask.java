/*
 * Fetches the full list of ranking types from the server on a background thread and hands it to a
 * registered callback on the UI thread. doInBackground reads the preferences from the hosting
 * MWMainActivity and asks MwUser for the data. It then copies each element of the "ranking_type"
 * array into the rankings list. onPostExecute reports the success flag together with that list, so
 * the callback must be registered before the task finishes.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRankingAllTypeTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback	= null;
    private Context mContext;
    /**
     * Created empty in the constructor, so the callback never receives null here; it stays empty
     * on any failure.
     */
    private ArrayList<JSONObject> rankings;

    public interface TaskCallback{
        public void onFinish(boolean b, ArrayList<JSONObject> rankings);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetRankingAllTypeTask(Context context) {
        mContext    = context;
        rankings	= new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean bRet = false;

        try {
            // The context must be an MWMainActivity; a failed cast is caught by the outer block
            // and the task reports false.
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwUser mw = new MwUser(pref);
                MwBase.RetVal rv = mw.getRankingAllType();
                if( rv.isOK() ){
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        // A missing or JSON-null "ranking_type" leaves the list empty while the
                        // task still reports true. For {"ranking_type":[{...},{...}]}, two objects
                        // are added in array order.
                        if( !obj.isNull("ranking_type")){
                            JSONArray array = obj.getJSONArray("ranking_type");
                            for(int i=0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                rankings.add(o);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set once the call succeeds, even when parsing failed above; rankings then
                    // holds whatever entries were added before the exception.
                    bRet	= true;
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
            callback.onFinish(result, rankings);
    }
}
