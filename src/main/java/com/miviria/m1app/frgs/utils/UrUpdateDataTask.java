/*
 * Runs a profile update off the main thread and then reacts on the main thread. doInBackground
 * builds an MwUser client from the activity's preferences and sends the profile with the image
 * path. After a successful update that included an image, it also calls replaceNewImage on those
 * preferences. Its Boolean result flows into onPostExecute, which notifies the callback first,
 * then broadcasts, then navigates. The Context must be an MWMainActivity, because both phases cast
 * it to reach the preferences and the fragment manager.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

/**
 * Pushes the edited profile and optional new image to the server, reports the outcome to the
 * callback and, on success, broadcasts "update_data_finish" and, when an image was given, shows
 * the dashboard.
 */
public class UrUpdateDataTask extends AsyncTask<Void, Void, Boolean>
{
    private final Context _cxt;

    UserProfile _user;
    String _img_path;

    public interface TaskCallback {
        void onFinish(boolean success);
    }

    /**
     * Optional; when null, no one is notified. It is read in onPostExecute, so it has to be set
     * before execute() for the caller to hear the outcome.
     */
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public UrUpdateDataTask(Context cxt, UserProfile user, String img_path)
    {
        _cxt = cxt;
        _user = user;
        _img_path = img_path;
    }

    @Override
    protected Boolean doInBackground(final Void... params)
    {
        // Stays false on any exception, including a failed cast or a network error, so every
        // failure reaches the callback as false.
        Boolean rt = false;
        try
        {
            MwPref pref = ((MWMainActivity) _cxt).getPref();
            MwUser api = new MwUser(pref);
            MwBase.RetVal re = api.updateUserInfo(_user, _img_path);
            if(re.isOK())
            {
                // The stored image value in preferences is replaced only when an image path was
                // sent; a text-only update leaves it untouched.
                if(_img_path != null) {
                    pref.replaceNewImage("");
                }
                rt = true;
            }
        }
        catch(Exception e)
        {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return rt;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The callback runs before the broadcast and before any fragment change.
        if(callback != null) {
            callback.onFinish(result);
        }
        if(result){
            Intent mIntent = new Intent();
            mIntent.setAction("update_data_finish");
            _cxt.sendBroadcast(mIntent);

        }

        // Only a successful update with an image returns the user to the dashboard; on failure the
        // user stays on the edit screen.
        if (result && _img_path != null) {
            Fragment fr_dashboard;
            String fr_tag = FragUtils.getName(FragUtils.FragID.DASHBOARD);

            // Reuses a dashboard fragment already registered under its tag and creates a new one
            // only when none exists.
            fr_dashboard = ((MWMainActivity) _cxt).getSupportFragmentManager().findFragmentByTag(fr_tag);
            if(fr_dashboard == null) {
                fr_dashboard = FragUtils.getFragment(FragUtils.FragID.DASHBOARD, null);
            }

            FragmentManager frMgr = ((MWMainActivity) _cxt).getSupportFragmentManager();
            FragmentTransaction transaction = frMgr.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            transaction.replace(R.id.mainLayout_content,fr_dashboard);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, and the back stack entry lets Back return to the previous screen.
            transaction.addToBackStack(null).commitAllowingStateLoss();

        }
    }

}
