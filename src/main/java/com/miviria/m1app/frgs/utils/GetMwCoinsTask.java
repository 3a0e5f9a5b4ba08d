/*
 * Asks the server for the user's coin information in the background and passes a title, coin count
 * and link to a callback. doInBackground fetches through MwUser, then reads the three values from
 * the nested coins_obj object. onPostExecute forwards them with the success flag on the main
 * thread. The flag reflects only the server call: parsing problems leave title and link null and
 * coins at 0 while the flag stays true.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMwCoinsTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = GetMwCoinsTask.class.getSimpleName();
    private Context mContext;
    private TaskCallback callback = null;
    private String title;
    private String link;
    private int coins;


    public interface TaskCallback {
        void onFinish(boolean is_ok, String title, int coins, String link);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetMwCoinsTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwUser mwUser = new MwUser(mPref);
                MwBase.RetVal ret_val = mwUser.getMwCoins();
                if (ret_val.isOK()) {
                    result = true;
                    // An empty reply still counts as success; the three fields keep their
                    // defaults.
                    if (!TextUtils.isEmpty(ret_val.ret_str)) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret_val.ret_str);
                            if (!jsonObject.isNull("coins_obj")) {
                                jsonObject = jsonObject.getJSONObject("coins_obj");
                                // All three keys must be present and non-null, otherwise none of
                                // the fields is set; for example, a coins_obj lacking url leaves
                                // title null even when title is present.
                                if (!jsonObject.isNull("title") && !jsonObject.isNull("coins") && !jsonObject.isNull("url")) {

                                    title = jsonObject.getString("title");
                                    coins = jsonObject.getInt("coins");
                                    link = jsonObject.getString("url");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        if (callback != null) {
            callback.onFinish(b, title, coins, link);
        }

    }
}
