/*
 * Adds a race item to the user's race plan on the server and, on success, mirrors the change in
 * the local Race and in the attend button. doInBackground makes the request. onPostExecute then
 * runs on the UI thread, stores a new PlanedRaceItem built from the same item id and comment, and
 * switches the button label to cancel_attend. No callback is offered, and failure leaves both the
 * Race and the button untouched.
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
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaAddPlanTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Race _race;
    String _race_item_id;
    String _comment;
    /**
     * Views are held weakly so a running task does not keep them alive; get may return null after
     * they are collected.
     */
    final WeakReference<RelativeLayout> _info_layout_ref;
    final WeakReference<Button> willAttenButtonRef;

    public RaAddPlanTask(Context ctx, Race race, String race_item_id, String comment, RelativeLayout info_layout, Button will_atend_button) {
        _ctx = ctx;
        _race = race;
        _race_item_id = race_item_id;
        _comment = comment;
        _info_layout_ref = new WeakReference<RelativeLayout>(info_layout);
        willAttenButtonRef = new WeakReference<Button>(will_atend_button);
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref mwPref = ((MWMainActivity) _ctx).getPref();
            if (mwPref != null) {
                MwRace mwRace = new MwRace(mwPref);
                MwBase.ErrorType retType = mwRace.addRacePlan(
                        _race.getId(), _race_item_id, _comment);
                // Success is judged by ErrorType.OK here, rather than by RetVal.isOK as in other
                // tasks.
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
            PlanedRaceItem planed_race_item = new PlanedRaceItem(
                    _race_item_id, _comment);
            // The local plan is built from the request arguments, not from the server reply.
            _race.setPlaned(planed_race_item);

            Button will_atend_button = willAttenButtonRef.get();
            if (will_atend_button != null) {
                will_atend_button.setText(R.string.cancel_attend);
            }
        }
    }

}
