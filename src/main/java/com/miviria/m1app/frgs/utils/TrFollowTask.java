/*
 * Asks the server to follow the owner of a training record. On success it marks the owner as
 * followed and switches the given icon and label to their unfollow state. The views are held
 * weakly, so each is updated only if it still exists.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

// Friend follow task
public class TrFollowTask extends AsyncTask<Void, Void, Boolean> {
    final WeakReference<ImageView> followImageRef;
    final WeakReference<TextView> followTextRef;
    TrainingRecord _tr;
    Context context;

    public TrFollowTask(Context context, TrainingRecord tr, ImageView iv, TextView tv) {
        this.context = context;
        _tr = tr;
        followImageRef = new WeakReference<ImageView>(iv);
        followTextRef = new WeakReference<TextView>(tv);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            MwPref pref = ((MWMainActivity)context).getPref();
            if (pref != null) {
                // The owner's numeric id is sent as a string; a null _owner throws here, is caught
                // and gives false.
                MwBase.RetVal retVal = new MwFriend(pref).followFriend(String.valueOf(_tr._owner.id));
                if (retVal.isOK())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);
        if (ret) {
            // The flag is set on the record even if both views are gone, so the record reflects
            // the follow without any view being updated.
            _tr._owner.is_followed= true;

            ImageView follow_iv = followImageRef.get();
            if (follow_iv != null) {
                follow_iv.setImageResource(R.drawable._ic_unfollow);
            }

            TextView follow_tv = followTextRef.get();
            if (follow_tv != null) {
                // context is held strongly, unlike the views, and is used for this string lookup.
                follow_tv.setText(context.getString(R.string.unfriend));
            }
        }
    }
}
