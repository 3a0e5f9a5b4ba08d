/*
 * Loads race sections from MwRace.getRaceNew in the background, parses them into a
 * RaceModelSection list, and passes the flag and list to GetRaceNewCallback on the main thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceModelSection;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRaceNewTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private GetRaceNewCallback callback = null;

    /**
     * Null unless an OK reply is parsed; set on the background thread and read in onPostExecute.
     */
    private ArrayList<RaceModelSection> sections;

    public GetRaceNewTask(Context context) {
        mContext = context;
    }

    public void setupGetRaceNewCallback(GetRaceNewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // Requires an MWMainActivity context; any other context throws and yields false.
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwRace mwc = new MwRace(pref);
                MwBase.RetVal retval = mwc.getRaceNew();

                if (retval.isOK()) {
                    // Set before parsing, so a parse exception still reports true while sections
                    // stays null.
                    result = true;
                    sections = RaceModelSection.getInstance(retval.ret_str);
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
            callback.onFinish(result, sections);
        }
    }

    public interface GetRaceNewCallback {
        void onFinish(boolean result, ArrayList<RaceModelSection> sections);
    }
}
