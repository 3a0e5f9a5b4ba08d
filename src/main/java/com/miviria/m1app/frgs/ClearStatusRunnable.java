/*
 * Blanks the status and debug text views of the GPSWatchFragment it holds; because it touches
 * views, it must run on the UI thread.
 */
package com.miviria.m1app.frgs;

class ClearStatusRunnable implements Runnable {
    final GPSWatchFragment fragment;

    ClearStatusRunnable(GPSWatchFragment gpsWatchFragment) {
        this.fragment = gpsWatchFragment;
    }

    @Override
    public void run() {
        this.fragment.textViewProcessStatus.setText("");
        this.fragment.debugText.setText("");
    }
}
