package com.miviria.m1app.services.utils;

import android.content.Context;

import com.miviria.m1app.services.TrackRecordingService;

/**
 * Run by the recording service on every tick: lets the trainer speak the lap prompts that are
 * due by time and the speed monitor prompts (distance laps are spoken by the trainer as each fix
 * comes in). After shutdown it stays silent.
 */
public class StatusAnnouncerTask implements PeriodicTask {
  private boolean stopped = false;

  // The clips are played by VoicePrompt, which the trainer set up; no context is kept here.
  public StatusAnnouncerTask(Context context) {
  }

  @Override
  public void start() {
    stopped = false;
  }

  @Override
  public void run(TrackRecordingService recordingService) {
    Trainer trainer = recordingService.getTrainer();
    if (stopped || trainer == null) {
      return;
    }
    if (trainer.enableLapVoice()) {
      trainer.voiceByTime();
    }
    trainer.voiceBySpeed();
  }

  @Override
  public void shutdown() {
    stopped = true;
  }
}
