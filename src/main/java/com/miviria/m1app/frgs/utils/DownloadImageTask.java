/*
 * Downloads an image by URL in the background through MwBase.downloadImageNew and reports the
 * boolean outcome to an optional listener on the UI thread. The context must be an MWMainActivity
 * so its MwPref can be used.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.utils.prefs.MwPref;

public class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String imageUrl;
    private TaskCallback callback = null;


    public DownloadImageTask(Context context, String imageUrl) {
        mContext = context;
        this.imageUrl = imageUrl;
    }

    public interface TaskCallback {
        public void onFinish(boolean success);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {

            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                // The result comes straight from downloadImageNew; a missing pref or any exception
                // leaves it false.
                result = new MwBase(pref).downloadImageNew(imageUrl);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
