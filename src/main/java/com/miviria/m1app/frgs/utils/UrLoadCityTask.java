/*
 * Fetches the city list for a country id in the background. If a layout was given, it builds a
 * CityMgr from the raw response and hands it to the PersonalEditDataView stored as that layout's
 * tag. With the two-argument constructor the layout reference stays null, so the fetch still runs
 * but onPostExecute drops the result.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.mgrs.CityMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditDataView;

import java.lang.ref.WeakReference;

public class UrLoadCityTask extends AsyncTask<Void, Void, String> {

    private final Context _cxt;
    /**
     * This is null when the constructor without a layout was used; otherwise it is a weak
     * reference that may be cleared before the result arrives.
     */
    private final WeakReference<LinearLayout> _p_layout_ref;
    private final int _country_id;

    public UrLoadCityTask(Context context, LinearLayout p_layout, int country_id) {
        _cxt = context;
        _p_layout_ref = new WeakReference<LinearLayout>(p_layout);
        _country_id = country_id;
    }

    /**
     * With no layout to update, this form of the task only makes the request.
     */
    public UrLoadCityTask(Context context, int country_id) {
        _cxt = context;
        _p_layout_ref = null;
        _country_id = country_id;
    }

    @Override
    protected String doInBackground(Void... params) {
        String ret = null;
        try {
            MwPref pref = ((MWMainActivity) _cxt).getPref();

            MwUser mwUser = new MwUser(pref);

            // The country id is sent as its decimal string, so 7 becomes "7".
            MwBase.RetVal cityList_rv = mwUser.getCityList(String.valueOf(_country_id));
            if (cityList_rv.isOK()) {
                // Only a successful response is kept. A failure or an exception leaves ret null,
                // and nothing is passed on.
                ret = cityList_rv.ret_str;
            }

        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
        super.onPostExecute(ret);

        if (ret != null && _p_layout_ref!= null) {
            LinearLayout login_layout = _p_layout_ref.get();
            if (login_layout != null) {
                // A layout whose tag is null is skipped without an error.
                PersonalEditDataView pev = (PersonalEditDataView) login_layout.getTag();
                if (pev != null) {
                    // The CityMgr is built from the same country id that was requested and the
                    // unparsed response body.
                    pev.setCityMgr(new CityMgr(_country_id, ret));
                }
            }
        }
    }
}
