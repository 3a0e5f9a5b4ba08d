package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWApplication;

/**
 * Tells whether the app is in front: true while the main activity is resumed (MWApplication
 * follows its onResume/onPause). The push listener waits for the answer with get().
 */
public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        // Only reads the flag kept by MWApplication; the Context arguments are not used.
        return MWApplication.isActivityVisible();
    }
}
