/*
 * Posts one photo to an existing share on a background thread and reports the outcome through
 * TaskCallback.onFinish on the UI thread. The thumbnail URL, description and rotation all come
 * from the PhotoItem given to the constructor.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.utils.prefs.MwPref;

public class PostNewSharePhotoTask extends AsyncTask<Void, Void, Boolean> {
    private TaskCallback taskCallback = null;

    private Context mContext;
    private String shareId = null;
    private PhotoItem photoItem = null;

    public interface TaskCallback {
        /**
         * Receives a boxed Boolean; doInBackground returns only true or false, so the value is not
         * null.
         */
        public void onFinish(Boolean result);
    }

    public void setTaskCallback(TaskCallback callback) {
        taskCallback = callback;
    }

    public PostNewSharePhotoTask(Context context, String shareId, PhotoItem photoItem) {
        mContext = context;
        this.shareId = shareId;
        this.photoItem = photoItem;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                // A null photoItem or a Context other than MWMainActivity throws inside the try
                // and yields false, as does a reply that is not OK.
                MwBase.RetVal retVal = new MwEvent(mwPref).postNewSharePhoto(shareId, photoItem.urlThumbnail,
                        photoItem.description, photoItem.rotateValue);
                if (retVal.isOK()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (taskCallback != null) {
            taskCallback.onFinish(result);
        }
    }
}
