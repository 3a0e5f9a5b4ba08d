/*
 * Fetches the shoes owned by _query_uid on a worker thread and passes the raw response string,
 * unparsed, to the PersonalEditShoesView stored as the shoes layout's tag. The context must be an
 * MWMainActivity; failures are logged and yield null, which is dropped on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

public class UrLoadShoesTask extends AsyncTask<Void, Void, String> {
    private final Context _cxt;
    /**
     * Weak so the pending request does not keep the layout alive after its screen goes away.
     */
    private final WeakReference<LinearLayout> _shoes_layout_ref;
    String _query_uid=null;
    public UrLoadShoesTask(Context cxt, LinearLayout shoes_layout,String query_uid) {

        this._cxt = cxt;
        _shoes_layout_ref = new WeakReference<>(shoes_layout);
        _query_uid=query_uid;
    }
    @Override
    protected String doInBackground(Void ... params) {
        String ret=null;
        try
        {
            MwPref pref=((MWMainActivity)_cxt).getPref();

            MwEquipment user=new MwEquipment(pref);
            MwBase.RetVal retVal=user.getOwnerShoes(_query_uid);
            if(retVal.isOK())
                ret=retVal.ret_str;
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
        super.onPostExecute(ret);

        if(ret!=null)
        {
            // Null once the layout has been collected, in which case the shoes are discarded.
            LinearLayout shoes_layout= _shoes_layout_ref.get();
            if(shoes_layout!=null) {
                PersonalEditShoesView pit = (PersonalEditShoesView) shoes_layout.getTag();
                if (pit != null) {
                    pit.setShoes(ret);
                }
            }

        }

    }
}
