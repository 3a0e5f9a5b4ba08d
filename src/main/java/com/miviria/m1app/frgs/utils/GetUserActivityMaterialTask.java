/*
 * Fetches the user's activity materials on a background thread, parses them with
 * ActivityMaterial.getInstances, and passes a success flag and the list to an optional callback on
 * the UI thread. The list is carried between the two methods in the activityMaterials field.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.ActivityMaterial;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserActivityMaterialTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void getMaterial(boolean result, ArrayList<ActivityMaterial> materials);
    }
    private Context mContext;
    private TaskCallback callback = null;
    /**
     * Null unless the request succeeded and parsing returned, so callbacks must handle null on
     * failure.
     */
    private ArrayList<ActivityMaterial> activityMaterials;

    public GetUserActivityMaterialTask(Context context) {
        mContext = context;
    }

    public void setupTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        // Catches everything, including the ClassCastException when the context is not an
        // MWMainActivity, and turns it into a false result.
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwUser user = new MwUser(pref);
                MwBase.RetVal ret = user.getActivityMaterial();
                if (ret.isOK()) {
                    // Set before parsing, so a parse exception still yields true with a null list.
                    result = true;
                    activityMaterials = ActivityMaterial.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected  void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null)
        {
            callback.getMaterial(result, activityMaterials);
        }
    }
}
