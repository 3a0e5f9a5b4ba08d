/*
 * Edits a shoe entry on the server through MwEquipment.editOwnerShoes and, when asked, also marks
 * it as the default. Back on the main thread, it broadcasts "update_shoes_finish" and refreshes
 * the shoe row view. The String result holds the server's reply on success and null otherwise,
 * which is how onPostExecute tells the two cases apart.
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

public class UrUpdateShoesTask extends AsyncTask<Void, Void, String>
{
    private final Context _cxt;
    /**
     * Held weakly so a finished task does not keep a discarded view alive. The layout's tag must
     * be a PersonalEditShoesView, because onPostExecute casts it to one.
     */
    private final WeakReference<LinearLayout> _shoes_layout_ref;

    Shoes _shoes;
    String _shoes_img_path;
    boolean _set_default;

    public UrUpdateShoesTask(Context cxt, LinearLayout vg, Shoes shoes, String shoes_img_path, boolean set_default)
    {
        _cxt = cxt;
        _shoes_layout_ref = new WeakReference<LinearLayout>(vg);
        _shoes = shoes;
        _shoes_img_path = shoes_img_path;
        _set_default = set_default;
    }

    @Override
    protected String doInBackground(final Void... params)
    {
        String rt = null;
        try
        {
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwEquipment api = new MwEquipment(pref);
            MwBase.RetVal re = api.editOwnerShoes(_shoes, _shoes_img_path);
            if(re.isOK())
            {
                rt = re.ret_str;
                if(_set_default)
                {
                    // This call's result is not checked, so success is decided by the edit alone.
                    api.setDefaultShoes(_shoes);
                }
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return rt;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        // Sent on failure as well as on success.
        Intent mIntent = new Intent();
        mIntent.setAction("update_shoes_finish");
        _cxt.sendBroadcast(mIntent);

        LinearLayout vg_shoes = _shoes_layout_ref.get();
        // The view refresh is skipped when the edit failed or when the layout has already been
        // collected.
        if(result != null && vg_shoes != null){
            ((PersonalEditShoesView) vg_shoes.getTag()).updateShoes(_shoes);
        }

    }

}
