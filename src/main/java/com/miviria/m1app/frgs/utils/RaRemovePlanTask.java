/*
 * Removes the user's planned race item for a Race on the server. On success it clears the plan on
 * the local Race and relabels the attend button to will_attend on the UI thread. There is no
 * callback, and a failed request changes nothing locally.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaRemovePlanTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Race _race;
    final WeakReference<RelativeLayout> _info_layout_ref;
    /**
     * Held weakly so the button can be collected while the request runs; onPostExecute checks the
     * result of get for null.
     */
    final WeakReference<Button> willAttendButtonRef;

    public RaRemovePlanTask(Context ctx, Race race, RelativeLayout info_layout, Button will_atend_button) {
        _ctx = ctx;
        _race = race;
        _info_layout_ref = new WeakReference<RelativeLayout>(info_layout);
        willAttendButtonRef = new WeakReference<Button>(will_atend_button);
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) _ctx).getPref();
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.ErrorType retType = mwRace.removeRacePlan(
                        _race.getId(), _race.getPlanedRaceItem().getRaceItemId());
                if (retType == MwBase.ErrorType.OK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            _race.setPlaned(null);

            Button will_atend_button = willAttendButtonRef.get();
            if (will_atend_button != null) {
                will_atend_button.setText(R.string.will_attend);
            }
        }
    }

}
