/*
 * Wraps StatusAnnouncerTask as a PeriodicTask, forwarding run and shutdown to it. The static block
 * loads that class as soon as this wrapper initialises, so a missing or unlinkable class fails
 * there as a RuntimeException; checkAvailable lets callers trigger that check early.
 */
package com.miviria.m1app.services.utils;

import android.content.Context;

import com.miviria.m1app.services.TrackRecordingService;

public class SafeStatusAnnouncerTask implements PeriodicTask {
  private StatusAnnouncerTask announcer;

  static {
    try {
      Class.forName("com.miviria.m1app.services.utils.StatusAnnouncerTask");
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (LinkageError e) {
      throw new RuntimeException(e);
    }
  }

  // Calling this only forces the class (and its static check) to load.
  public static void checkAvailable() {
  }

  public SafeStatusAnnouncerTask(Context context) {
    announcer = new StatusAnnouncerTask(context);
  }

  /**
   * Nothing to do here; the announcer is created in the constructor.
   */
  @Override
  public void start() {
  }

  @Override
  public void run(TrackRecordingService trackRecordingService) {
    announcer.run(trackRecordingService);
  }

  @Override
  public void shutdown() {
    announcer.shutdown();
  }
}
