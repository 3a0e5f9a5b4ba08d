/*
 * Loads the user's own store and a list of stores, both parsed from one getMappingStoreTask reply.
 * doInBackground builds the MwUser request from the MWMainActivity preferences and parses the two
 * results into fields. onPostExecute then passes them, with the success flag, to TaskCallback.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.StoreData;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMappingStoreTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    /**
     * Null until parsed; it stays null when the request fails.
     */
    private StoreData userStore;
    private ArrayList<StoreData> storeList;

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetMappingStoreTask(Context ctx) {
        mContext = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK=false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getMappingStoreTask();
                if (rv.isOK()) {
                    // Set before parsing, so a parse exception reports true while userStore or
                    // storeList may still be null.
                    isOK=true;
                    userStore = StoreData.getUserStore(rv.ret_str);
                    storeList = StoreData.getStoreList(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if (callback != null) {
            callback.onFinish(b, userStore, storeList);
        }
    }

    public interface TaskCallback {
        public void onFinish(boolean b, StoreData userStore, ArrayList<StoreData> storeList);
    }
}
