/*
 * Uploads a new pair of shoes, with an optional image, in the background and can also make them
 * the default pair. On the UI thread it then broadcasts "add_shoes_finish" and adds the shoes to
 * the PersonalEditShoesView stored as the layout's tag. doInBackground returns the raw response
 * body on success and null otherwise, and onPostExecute parses that body again for "shoes_id". The
 * shoes layout is held weakly, but the progress layout is held strongly.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditShoesView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UrAddShoesTask extends AsyncTask<Void, Void, String> {

    /**
     * The context must be an MWMainActivity for the preferences and is also used to send the
     * broadcast.
     */
    private final Context _cxt;
    private final WeakReference<LinearLayout> _shoes_layout_ref;
    private final RelativeLayout _add_shoes_progess_layout;
    Shoes _shoes;
    String _shoes_img_path;
    boolean _set_default;

    public UrAddShoesTask(Context context, LinearLayout layout, Shoes shoes, String shoes_img_path, boolean set_default, RelativeLayout add_shoes_progess_layout) {
        _cxt = context;
        _shoes_layout_ref = new WeakReference<LinearLayout>(layout);
        _add_shoes_progess_layout = add_shoes_progess_layout;
        _shoes = shoes;
        _shoes_img_path = shoes_img_path;
        _set_default = set_default;
    }

    @Override
    protected String doInBackground(Void... params) {
        String ret = null;
        try {
            // Any exception, such as a context of another type or a failed upload call, is logged,
            // and ret keeps whatever value it had reached.
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwEquipment mwE = new MwEquipment(pref);
            MwBase.RetVal rv = mwE.addOwnerShoes(_shoes, _shoes_img_path);

            if(rv.isOK()) {
                ret = rv.ret_str;
                // The id is read from the response before setDefaultShoes runs, and its own result
                // is ignored.
                if(_set_default) {
                    // If this parse fails, ret already holds the body, so onPostExecute still
                    // tries to add the shoes even though setDefaultShoes was skipped.
                    JSONObject json = new JSONObject(ret);
                    if (!json.isNull("shoes_id")) {
                        _shoes.setId(json.getString("shoes_id"));
                    }
                    mwE.setDefaultShoes(_shoes);
                }
            }

        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
        super.onPostExecute(ret);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("add_shoes_finish");
        // The broadcast goes out after every run, on failure as well as success, and before the
        // view is updated.
        _cxt.sendBroadcast(broadcastIntent);

        LinearLayout sl = _shoes_layout_ref.get();

        // Nothing is added to the view when the upload failed (ret is null) or the layout has been
        // collected.
        if (ret != null && sl != null) {
            try {
                JSONObject json = new JSONObject(ret);
                if (!json.isNull("shoes_id")) {
                    // The shoes reach the view only when the response has a non-null "shoes_id".
                    // That id is written into _shoes again here, which covers the case where
                    // _set_default was false.
                    _shoes.setId(json.getString("shoes_id"));
                    PersonalEditShoesView pesv = (PersonalEditShoesView) sl.getTag();
                    if(pesv != null) {
                        // The local image path replaces the shoes' image only when an image was
                        // uploaded.
                        if(_shoes_img_path != null) {
                            _shoes.setImg(_shoes_img_path);
                        }
                        pesv.addShoes(_shoes, _add_shoes_progess_layout);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
