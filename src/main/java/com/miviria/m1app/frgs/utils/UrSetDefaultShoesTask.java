/*
 * Asks the server on a worker thread to make the given shoes the default and returns whether the
 * request succeeded. The Boolean reaches only onPostExecute, which passes it to the superclass, so
 * callers receive no result from this class.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class UrSetDefaultShoesTask extends AsyncTask<Void, Void, Boolean> {


    private final Context _cxt;
    private final WeakReference<LinearLayout> _shoes_layout_ref;
    Shoes _shoes;
    public UrSetDefaultShoesTask(Context cxt, LinearLayout shoes_layout, Shoes shoes) {

        this._cxt = cxt;
        _shoes_layout_ref = new WeakReference<>(shoes_layout);
        _shoes=shoes;
    }
    @Override
    protected Boolean doInBackground(Void ... params) {
        // Stays false when the context is not an MWMainActivity, the request fails or any
        // exception is thrown.
        Boolean ret=false;
        try
        {
            MwPref pref=((MWMainActivity)_cxt).getPref();
            MwEquipment mwe=new MwEquipment(pref);
            if(mwe.setDefaultShoes(_shoes).isOK())
                ret=true;
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
    }
}
