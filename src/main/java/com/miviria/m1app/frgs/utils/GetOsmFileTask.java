/*
 * Asks the server for an OSM file based on the version kept in MwPref and reports the file path
 * and a combined count to a callback. doInBackground sends the stored version and reads file_path
 * from the reply. It also writes ver_current back into MwPref and adds up the two counts.
 * onPostExecute passes the flag, the path and the total on the main thread.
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

public class GetOsmFileTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Starts empty rather than null, so a failed call reports an empty path and a total of 0.
     */
    private String filePath = "";
    private long totalCount = 0;
    private TaskCallback callback = null;

    public GetOsmFileTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mwUser = new MwUser(mPref);
                MwBase.RetVal ret_val = mwUser.getOsmFile(mPref.getOsmVer());

                if (ret_val.isOK()) {
                    result = true;
                    try {
                        JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                        if (!jsonObject.isNull("file_path"))
                            filePath = jsonObject.getString("file_path");

                        // The version from the reply is written into the preferences here, on the
                        // background thread, before the callback learns of the file.
                        if (!jsonObject.isNull("ver_current"))
                            mPref.setOsmVer(jsonObject.getInt("ver_current"));

                        // totalCount is the sum of count_peak and count_way; for example, 120
                        // peaks and 30 ways give 150, and a missing key adds nothing.
                        if (!jsonObject.isNull("count_peak"))
                            totalCount += jsonObject.getInt("count_peak");

                        if (!jsonObject.isNull("count_way"))
                            totalCount += jsonObject.getInt("count_way");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null)
            callback.onFinish(success, filePath, totalCount);
    }

    public interface TaskCallback {
        void onFinish(boolean success, String filePath, long totalCount);
    }

}
