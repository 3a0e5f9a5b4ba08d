package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new share of the given type and content and hands the returned share id to the callback.
 */
public class PostNewShareTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int shareType = -1;
    private TaskCallback callback = null;
    private String shareContent;
    private String shareId = null;

    public interface TaskCallback {
        public void onFinish(boolean result, String share_id);
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public PostNewShareTask(Context context, int share_type, String content) {
        mContext = context;
        shareType = share_type;
        shareContent = content;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwBase.RetVal retVal = new MwEvent(mwPref).postShare(shareType, shareContent);
                if (retVal.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // The share id stays null when the reply lacks it, yet the task still
                        // reports success.
                        if (jsonObject.isNull("share_id") == false) {
                            try {
                                shareId = jsonObject.getString("share_id");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    // Success means the server answered OK; a JSON parse failure does not change
                    // that, so callers must check the id for null.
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

        if (callback != null) {
            // The share id passed here is null whenever the request failed.
            this.callback.onFinish(result, shareId);
        }
    }
}
