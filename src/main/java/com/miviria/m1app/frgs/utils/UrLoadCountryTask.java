/*
 * Fetches the country list from the server on a worker thread and hands the raw response string to
 * up to two consumers on the UI thread: an optional TaskCallback and, when a layout was supplied,
 * the PersonalEditDataView stored as that layout's tag, which receives a CountryMgr built from the
 * string. A null result, from a failed request, an exception or an unsupported context, reaches
 * neither consumer.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.mgrs.CountryMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditDataView;

import java.lang.ref.WeakReference;

/*
 * get country list
 */
public class UrLoadCountryTask extends AsyncTask<Void, Void, String> {
    private final Context _cxt;
    /**
     * Weak so a pending load does not keep the layout alive; null when the single-argument
     * constructor was used.
     */
    private final WeakReference<LinearLayout> _p_layout_ref;
    public UrLoadCountryTask.TaskCallback taskCallback;
    public interface TaskCallback {
        void onFinish(String result);
    }
    public void setTaskCallback(UrLoadCountryTask.TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    public UrLoadCountryTask(Context cxt, LinearLayout p_layout) {

        this._cxt = cxt;
        _p_layout_ref = new WeakReference<>(p_layout);
    }

    public UrLoadCountryTask(Context cxt) {

        this._cxt = cxt;
        _p_layout_ref = null;
    }
    @Override
    protected String doInBackground(Void ... params) {
        String ret=null;
        try
        {
            // Only MWMainActivity and RecordEditActivity provide preferences here; any other
            // context leaves pref null, so no request is sent and the task returns null.
            MwPref pref=null;
            if(_cxt instanceof MWMainActivity)
                pref=((MWMainActivity)_cxt).getPref();
            if(_cxt instanceof RecordEditActivity)
                pref=((RecordEditActivity)_cxt).getPref();
            if(pref!=null)
            {
                MwUser mw=new MwUser(pref);
                MwBase.RetVal rv=mw.getCountryList();

                if(rv.isOK())
                    ret=rv.ret_str;
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(taskCallback!=null&&result!=null)
            taskCallback.onFinish(result);
        if(result!=null)
        {
            // Covers both the no-layout constructor and a layout that has already been collected.
            LinearLayout p_layout=(_p_layout_ref ==null?null: _p_layout_ref.get());
            if(p_layout!=null)
            {
                PersonalEditDataView pit=(PersonalEditDataView)p_layout.getTag();
                if(pit!=null)
                    pit.setCountryMgr(new CountryMgr(result));
            }
        }
    }
}
