/*
 * Reads an "enable" integer and a "msg" string from the getIsFbEnable reply and relays both to
 * TaskCallback. doInBackground stores the parsed values in instance fields, and onPostExecute
 * passes them together with the success flag.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIsFbEnableTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    /**
     * Defaults to 0 and stays 0 when the reply lacks the key, holds JSON null or fails to parse.
     */
    private int enable=0;
    /**
     * Defaults to an empty string under the same conditions as enable.
     */
    private String msg="";
    private TaskCallback callback = null;

    public GetIsFbEnableTask(Context ctx) {
        mContext = ctx;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;

        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getIsFbEnable();
                if(rv.isOK()){
                    // Success means only that the server call succeeded. The inner catch keeps a
                    // JSON error from clearing it, so the callback can get true with the defaults
                    // 0 and "".
                    isOK=true;
                    try{
                        JSONObject jsonObject=new JSONObject(rv.ret_str);
                        // isNull is true for both a missing key and an explicit JSON null, so
                        // getInt runs only when a value exists; a non-numeric value still throws
                        // JSONException.
                        if(!jsonObject.isNull("enable")){
                            enable=jsonObject.getInt("enable");
                        }
                        if(!jsonObject.isNull("msg")){
                            msg=jsonObject.getString("msg");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            callback.onFinish(aBoolean, enable,msg);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK,int enable,String msg);
    }
}
