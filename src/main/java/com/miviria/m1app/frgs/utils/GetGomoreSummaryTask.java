/*
 * Requests the GoMore summary and delivers the reply, parsed as a JSONObject, to TaskCallback. A
 * null object is the only failure signal. It results from missing preferences, a non-OK reply, a
 * context that is not an MWMainActivity, or a reply that is not valid JSON, since every exception
 * is caught and printed.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetGomoreSummaryTask extends AsyncTask<Void,Void,JSONObject> {
    private Context context;

    public GetGomoreSummaryTask(Context context){
        this.context=context;
    }

    /**
     * Optional; with no callback set, the result is discarded.
     */
    private TaskCallback taskCallback;
    public void setTaskCallback(TaskCallback taskCallback){
        this.taskCallback=taskCallback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject jsonObject=null;
        try{
            MwPref mwPref = ((MWMainActivity)context).getPref();
            if(mwPref!=null){
                MwUser mwUser=new MwUser(mwPref);
                MwBase.RetVal rv=mwUser.getGomoreSummary();
                if(rv.isOK()){
                    jsonObject=new JSONObject(rv.ret_str);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if(taskCallback!=null){
            taskCallback.onFinish(jsonObject);
        }
    }

    public interface TaskCallback{
        public void onFinish(JSONObject jsonObject);
    }
}
