/*
 * A stand-in for the Google Fit library's Fitness entry point, written from the app's calls. Google Fit is
 * a host service: these clients reach no service; the history is kept on the device (see HistoryClient).
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {

    private Fitness() {
    }

    /**
     * The account is ignored here; Google Fit reads that account's history.
     */
    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient(activity);
    }

    public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account) {
        return new RecordingClient();
    }
}
