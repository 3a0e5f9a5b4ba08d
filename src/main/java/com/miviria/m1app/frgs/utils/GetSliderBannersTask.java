/*
 * Loads the slider banners in the background and delivers them with a success flag to a callback
 * on the UI thread. MwUser.getSliderBanners fetches the reply, and SlideBanner.getInstances parses
 * it into a banner list held in a field between the two phases. The callback gets false and null
 * when the preferences are missing, the call fails or an exception is caught before parsing.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.SlideBanner;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetSliderBannersTask extends AsyncTask<Void, Void, Boolean> {

    private TaskCallback callback	= null;
    private Context mContext;
    /**
     * Null until a successful reply is parsed.
     */
    private ArrayList<SlideBanner> banners;

    public interface TaskCallback {
        public void onFinish(boolean b, ArrayList<SlideBanner> banners);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    public GetSliderBannersTask(Context context) {
        mContext    = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bRet = false;
        try {
            MWMainActivity out = (MWMainActivity) mContext;
            MwPref pref = out.getPref();
            if(pref != null){
                MwUser mw = new MwUser(pref);
                MwBase.RetVal rv = mw.getSliderBanners();
                if( rv.isOK() ){
                    // Set before parsing, so a throwing getInstances still yields true with
                    // banners null.
                    bRet = true;
                    banners = SlideBanner.getInstances(rv.ret_str);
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
            callback.onFinish(result, banners);
        }
    }
}
