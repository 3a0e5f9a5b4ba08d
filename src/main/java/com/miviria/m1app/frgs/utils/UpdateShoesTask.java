/*
 * Saves a pair of shoes to the server in the background and hands the same Shoes object to an
 * optional callback on the UI thread. Shoes with a null id are created with addOwnerShoes; any
 * other shoes are changed with editOwnerShoes. Neither call sends an image path. After a
 * successful create, the server's "shoes_id" is copied into the object, so the caller sees the new
 * id.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShoesTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private Shoes mShoes;

    /**
     * Null means the result is not reported to anyone.
     */
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public interface TaskCallback {

        public void onFinish(boolean taskSuccess, Shoes updatedShoes);
    }

    public UpdateShoesTask(Context context, Shoes shoes) {
        mContext = context;
        mShoes = shoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = null;
            // Only RecordEditActivity and MWMainActivity can supply the preferences. Any other
            // context throws ClassCastException, which the outer catch turns into false.
            if(mContext instanceof RecordEditActivity)
                pref = ((RecordEditActivity) mContext).getPref();
            else
                pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwEquipment MwE = new MwEquipment(pref);
                MwBase.RetVal rv = null;
                // A null id marks shoes not yet stored on the server, and it decides between the
                // create and edit calls below.
                String shoes_id = mShoes.getId();
                if(shoes_id == null)
                    rv = MwE.addOwnerShoes(mShoes, null);
                else
                    rv = MwE.editOwnerShoes(mShoes, null);
                result = rv.isOK();

                // The body is parsed only for a successful create. If "shoes_id" is missing or
                // null, or the body is not JSON, result stays true while the id stays null.
                if(rv.isOK() && shoes_id == null) {
                    try {
                        JSONObject jbody = new JSONObject(rv.ret_str);
                        if(!jbody.isNull("shoes_id")) {
                            try {
                                mShoes.setId(jbody.getString("shoes_id"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            // The callback receives the instance given to the constructor, now carrying any new
            // id.
            callback.onFinish(result, mShoes);
        }
    }
}
