/*
 * Publishes a training to Facebook through FbApi off the UI thread, then shows an OK dialog with a
 * success or failure message. The callback, if set, fires only when the dialog button is clicked,
 * not when the task ends.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.Training;

public class TrFBShare extends AsyncTask<Void, Void, Boolean> {
    private ShareFBCallback callback = null;

    public interface ShareFBCallback {
        public void onFinish();
    }

    Context _ctx;
    Training _tr;
    FbApi _fbapi;

    public TrFBShare(Context ctx, FbApi fba, Training tr) {
        _ctx = ctx;
        _fbapi = fba;
        _tr = tr;
    }

    public void setupShareFBCallback(ShareFBCallback _cb) {
        callback = _cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no FbApi the task reports false, and the failure message is shown.
        if (_fbapi != null) {
            return _fbapi.publishTraining(_tr);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (_ctx != null) {
            // Starts with the failure text and switches to the success text only on a true result.
            String msg = _ctx.getString(R.string.share_fb_failed);
            if (result) {
                msg = _ctx.getString(R.string.share_fb_success);
            }

            // _ctx must be an MWMainActivity for this cast; when _ctx is null, no dialog appears
            // and the callback never fires.
            AlertCaller.showOkDialog((MWMainActivity)_ctx, "Facebook", msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.onFinish();
                }
            });
        }
    }
}
