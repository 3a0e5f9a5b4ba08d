/*
 * Fetches the store's home-page data once and parses the same response text twice, into groups and
 * into sliders. Both lists are kept in fields that onPostExecute passes to the callback on the
 * main thread. Success is set only after both parses return, so if the slider parse throws, the
 * flag is false even though groups was already filled.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallGroup;
import com.miviria.m1app.datas.MallSlider;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * Loads the groups and the slider banners of the store's home page in the background; both are
 * parsed from the same response.
 */
public class GetStoreIndexGroupsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean isSuccess, ArrayList<MallGroup> groups, ArrayList<MallSlider> sliders);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<MallGroup> groups;
    private ArrayList<MallSlider> sliders;

    public GetStoreIndexGroupsTask(Context context) {
        this.mContext = context;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            MwPref prefs = ((MWMainActivity)mContext).getPref();
            // Without stored preferences no request is made, and the callback receives false with
            // both lists null.
            if (prefs != null) {
                MwMall mwMall = new MwMall(prefs);
                MwBase.RetVal ret_val = mwMall.getStoreIndexGroups();
                if (ret_val.isOK()) {
                    groups = MallGroup.getInstances(ret_val.ret_str);
                    // MallSlider.getInstances reads the whole reply text, as
                    // MallGroup.getInstances does above, rather than a part of it.
                    sliders = MallSlider.getInstances(ret_val.ret_str);
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (callback != null) {
            callback.onFinish(isSuccess, groups, sliders);
        }
    }
}
