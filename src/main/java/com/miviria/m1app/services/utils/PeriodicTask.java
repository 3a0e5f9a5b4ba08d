package com.miviria.m1app.services.utils;

import com.miviria.m1app.services.TrackRecordingService;

/**
 * A repeatedly executed task.
 * 
 */
public interface PeriodicTask {
  /**
   * Starts the task.
   */
  void start();

  /**
   * Shuts down the task.
   */
  void shutdown();

  /**
   * Called when the task is triggered.
   * 
   * @param recordingService the recording service.
   */
  void run(TrackRecordingService recordingService);  
}
