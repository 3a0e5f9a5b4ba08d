package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a like request for a training record, identified by its _id, on a worker thread and reads
 * the resulting like state from the JSON response. It then reports success and that state to an
 * optional callback on the UI thread. The isLike field written in doInBackground is read in
 * onPostExecute, after the background step completes.
 */
public class SetRecordLikeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TrainingRecord trainingRecord;
    /**
     * Stays false unless the response carries isLike equal to 1.
     */
    private boolean isLike = false;
    private long likeCount = 0;
    private LikeRecordCallback callback = null;

    public SetRecordLikeTask(Context context, TrainingRecord trainingRecord) {
        super();
        mContext = context;
        this.trainingRecord = trainingRecord;
    }

    public void setLikeRecordCallback(LikeRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);
                MwBase.RetVal result = mwRecord.setRecordLike(String.valueOf(trainingRecord._id));
                if (result.isOK()) {
                    try {
                        JSONObject json = new JSONObject(result.ret_str);
                        if (!json.isNull("isLike")) {
                            long tmp = json.getLong("isLike");
                            // Only exactly 1 counts as liked; for example, 0 or 2 gives false.
                            if ( tmp == 1 ) {
                                isLike = true;
                            }
                            else {
                                isLike = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request counts as a success even when the body could not be parsed;
                    // isLike then stays false.
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (callback != null)
            callback.onFinish(ret, isLike);
    }
    public interface LikeRecordCallback {
        void onFinish(boolean result, boolean isLike);
    }
}
