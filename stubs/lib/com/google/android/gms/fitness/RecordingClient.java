/*
 * A stand-in for the Google Fit library's RecordingClient, written from the app's calls. No host service
 * records anything: a subscription is acknowledged at once.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {

    RecordingClient() {
    }

    public Task<Void> subscribe(DataType dataType) {
        // Completes at once, unlike Google Fit's subscription.
        return Tasks.forResult(null);
    }
}
