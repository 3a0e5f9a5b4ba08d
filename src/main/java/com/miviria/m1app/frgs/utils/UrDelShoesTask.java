/*
 * Deletes a pair of shoes on the server in the background. On success it broadcasts
 * "del_shoes_finish" and removes the shoes from the PersonalEditShoesView stored as the layout's
 * tag. On failure neither step happens. The layout is held weakly and may be gone by the time the
 * result arrives.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

public class UrDelShoesTask extends AsyncTask<Void, Void, Boolean> {

    private final Context _cxt;
    private final WeakReference<LinearLayout> _shoes_layout_ref;
    Shoes _shoes;
    String _shoes_img_path;

    public UrDelShoesTask(Context context, LinearLayout layout, Shoes shoes) {
        _cxt = context;
        _shoes_layout_ref = new WeakReference<LinearLayout>(layout);
        _shoes = shoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // Any exception, including one from a context that is not an MWMainActivity, is logged
            // and leaves result false.
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwEquipment mwE = new MwEquipment(pref);
            MwBase.RetVal rv = mwE.delOwnerShoes(_shoes);
            result = rv.isOK();
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("del_shoes_finish");
            // The broadcast goes out on success even when the layout has been collected, so
            // receivers still learn of the deletion.
            _cxt.sendBroadcast(broadcastIntent);
        }

        LinearLayout layout = _shoes_layout_ref.get();
        // The local removal needs both a successful delete and a layout that is still reachable.
        if (result && layout != null) {
            PersonalEditShoesView psv = (PersonalEditShoesView) layout.getTag();
            // A layout with no tag skips the local removal without an error.
            if (psv != null) {
                psv.delShoes(_shoes);
            }
        }
    }
}
