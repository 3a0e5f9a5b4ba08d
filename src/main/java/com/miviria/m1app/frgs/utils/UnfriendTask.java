/*
 * Asks the server in the background to stop following the owner of a training record. On success
 * it marks that owner as not followed and sets the follow icon and label back to their "friend"
 * state. doInBackground returns the server's OK flag, and onPostExecute reads it on the UI thread.
 * Both views are held weakly, so they may be collected while the request runs, and each is checked
 * for null afterwards.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class UnfriendTask extends AsyncTask<Void, Void, Boolean> {

    final WeakReference<ImageView> followImageRef;
    final WeakReference<TextView> followTextRef;
    Context     context;
    TrainingRecord _tr;

    public UnfriendTask(Context context, TrainingRecord tr, ImageView followImg, TextView followText) {
        this.context = context;
        _tr = tr;
        followImageRef = new WeakReference<ImageView>(followImg);
        followTextRef = new WeakReference<TextView>(followText);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            // The context must be an MWMainActivity. Any other type throws ClassCastException, and
            // the catch below turns that into a false result, as it does for any network failure.
            MwPref pref = ((MWMainActivity) context).getPref();
            if (pref != null) {
                MwFriend MwF = new MwFriend(pref);
                // The owner's numeric id is sent as its decimal string, so id 42 becomes "42".
                result = MwF.unfollowFriend(String.valueOf(_tr._owner.id)).isOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result) {
            // The record is updated before the views, so it shows the new state even when both
            // views have been collected.
            _tr._owner.is_followed = false;
            ImageView followImg = followImageRef.get();
            if(followImg != null)
                followImg.setImageResource(R.drawable._ic_follow);
            TextView followText = followTextRef.get();
            if(followText != null)
                followText.setText(context.getString(R.string.friend));
        }
    }
}
