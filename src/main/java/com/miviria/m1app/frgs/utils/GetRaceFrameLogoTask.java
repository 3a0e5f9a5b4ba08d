/*
 * Fetches a race's name and an optional frame logo with its width and height in the background,
 * and reports them through GetRaceFrameLogoCallback. It runs from either MWMainActivity or
 * RecordEditActivity and takes MwPref from whichever hosts it. The logo fields are read only when
 * has_logo is positive.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceFrameLogoTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private GetRaceFrameLogoCallback callback = null;

    private long raceId;
    private String raceName;
    /**
     * Null, with width and height 0, unless the reply sets has_logo above 0.
     */
    private String raceLogo;
    private int width;
    private int height;

    public GetRaceFrameLogoTask(Context context, long id) {
        mContext = context;
        raceId = id;
    }

    public void setupGetRaceFrameLogoCallback(GetRaceFrameLogoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // Any other context leaves pref null, so no request is made and the result is false.
            MwPref pref = null;
            if (mContext instanceof MWMainActivity) {
                pref = ((MWMainActivity) mContext).getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            }

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceFrameLogo(raceId);
                if (retval.isOK()) {
                    // An OK but empty reply skips parsing yet still counts as success, leaving
                    // every field at its default.
                    if (!TextUtils.isEmpty(retval.ret_str)) {
                        try {
                            JSONObject object = new JSONObject(retval.ret_str);
                            if (!object.isNull("race_name"))
                            {
                                raceName = object.getString("race_name");
                            }
                            if (!object.isNull("has_logo"))
                            {
                                int hasLogo = object.getInt("has_logo");
                                // For example, has_logo 1 reads race_logo, width and height;
                                // has_logo 0 or a negative value skips them.
                                if (hasLogo > 0) {
                                    // Once has_logo is positive these keys are required; a missing
                                    // one throws JSONException, so fields read before it stay set
                                    // and the rest keep their defaults.
                                    raceLogo = object.getString("race_logo");
                                    width = object.getInt("width");
                                    height = object.getInt("height");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for any OK reply, even when parsing failed, so true does not
                    // guarantee a name or logo.
                    result = true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, raceName, raceLogo, width, height);
        }
    }

    public interface GetRaceFrameLogoCallback {
        void onFinish(boolean result, String raceName, String raceLogo, int width, int height);
    }
}
