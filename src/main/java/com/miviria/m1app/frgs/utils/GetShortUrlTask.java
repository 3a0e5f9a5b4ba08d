/*
 * Asks the server for a shortened form of a share URL in the background and passes it to a
 * callback on the UI thread. The URL from the constructor goes to MwUser.getShortUrl, and the
 * "short_url" string is read from the JSON reply. The flag tells whether the call succeeded, while
 * the short URL may still be null.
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

public class GetShortUrlTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback{
        void onFinish(boolean b, String shortUrl);
    }

    private TaskCallback callback	= null;
    private Context mContext;
    private String shareUrl;
    /**
     * Null until a "short_url" value is read from a successful reply.
     */
    private String shortUrl;

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetShortUrlTask(Context context, String share_url) {
        mContext    = context;
        shareUrl    = share_url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bRet = false;
        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwUser mw = new MwUser(pref);
                MwBase.RetVal rv = mw.getShortUrl(shareUrl);
                if( rv.isOK() ){
                    // Set before parsing; a JSON error is caught by the inner block, so the result
                    // stays true with shortUrl null.
                    bRet = true;
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        // A missing or JSON-null "short_url" leaves shortUrl null while the result
                        // remains true.
                        if(!obj.isNull("short_url")){
                            shortUrl = obj.getString("short_url");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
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
        if(callback != null){
            callback.onFinish(result, shortUrl);
        }
    }
}
