/*
 * Fetches the shoes registered for the given query id, parses them with Shoes.getInstances, and
 * passes the list to an optional callback on the UI thread. The list is the AsyncTask result
 * itself, so no field carries state between the two methods.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetUserShoesTask extends AsyncTask<Void, Void, ArrayList<Shoes>> {
    private Context mContext;
    private String queryId;
    public interface TaskCallback {
        public void onFinish(ArrayList<Shoes> result);
    }
    private TaskCallback callback = null;

    public GetUserShoesTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(TaskCallback cb)
    {
        callback = cb;
    }

    @Override
    protected ArrayList<Shoes> doInBackground(Void... voids) {
        // Stays null when the pref is missing, the request fails or any exception is caught, so
        // onFinish receives null rather than an empty list on failure.
        ArrayList<Shoes> result = null;
        // The catch also turns a ClassCastException from a context that is not an MWMainActivity
        // into the null result.
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                MwBase.RetVal ret = mwEquipment.getOwnerShoes(queryId);
                if (ret.isOK()) {
                    result = Shoes.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Shoes> result) {
        super.onPostExecute(result);

        if (callback != null)
        {
            callback.onFinish(result);
        }
    }
}
