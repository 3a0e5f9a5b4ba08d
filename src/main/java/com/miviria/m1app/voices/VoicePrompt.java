/*
 * Queues spoken workout prompts and plays each one as a sequence of asset audio clips on one
 * background thread. Callers enqueue events through add or addNumber, and the run loop polls every
 * second. When nothing is playing, the loop dequeues the head event, asks the native library how
 * many clips it needs, and starts them through a MediaPlayer. The completion and error listeners
 * either advance to the next clip or clear the shared static state (s_in_play, s_playing_event,
 * s_mp) so the loop can take the next event. setting must run before playback because it supplies
 * the asset manager and the language folder.
 */
package com.miviria.m1app.voices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.miviria.m1app.utils.prefs.MwPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class VoicePrompt extends Thread {
	public static final int VP_PROMPT_FEEDBACK = 0;
	public static final int VP_PROMPT_START = 1;
	public static final int VP_PROMPT_PAUSE = 2;
	public static final int VP_PROMPT_CONTINUE = 3;
	public static final int VP_PROMPT_FINISH = 4;
	public static final int VP_PROMPT_FINISH_RUN = 9;
	public static final int VP_PROMPT_SUMMARY = 5;
	public static final int VP_PROMPT_METRONOME = 8;
	public static final int VP_PROMPT_SPEED_MONITOR = 6;
	public static final int VP_PROMPT_RUN_TRACK_FEEDBACK = 7;
	/**
	 * A sleep event plays no audio; it blocks the player thread for its time value in seconds.
	 */
	public static final int VP_PROMPT_SLEEP = 100;

	public static final int VP_SPORT_RUNNING = 0;
	public static final int VP_SPORT_CYCLING = 1;

	public static final int VP_LANG_ENGLISH = 0;
	public static final int VP_LANG_CHINESE = 1;

	public static final int VP_UNIT_METRIC = 1;
	public static final int VP_UNIT_IMPERIAL = 2;

	/**
	 * QUEUE appends to the queue. LOW is kept only when the queue is empty and nothing is playing.
	 * TOP cuts short the current event and clears the queue before adding.
	 */
	public static final int VP_PROITY_QUEUE = 0;
	public static final int VP_PROITY_LOW = 1;
	public static final int VP_PROITY_TOP = 2;

	static AssetManager _asset_mgr;

	private static AudioManager audioManager;
	private static MwPref mwPref;
	/**
	 * Focus changes are ignored. Focus is requested only when the preference flag is on, but it is
	 * abandoned whenever an event ends through completion or error.
	 */
	static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	 
            public void onAudioFocusChange(int focusChange) {
                // Focus changes are ignored.
            }
	};
	/**
	 * Indexed by s_lang_type, so VP_LANG_ENGLISH (0) selects "en/" and VP_LANG_CHINESE (1) selects
	 * "ch/" as the asset folder prefix.
	 */
	static String[] _lang_sub = { "en/", "ch/" };
	static {
		try {
			// A load failure is swallowed here, so the native methods below throw
			// UnsatisfiedLinkError when they are first called.
			System.loadLibrary("m1lib");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * prepare calls init with language, sport and unit before each count call. The returned count
	 * becomes the event's clip count, and getVoiceFile maps a clip index to a path under the
	 * language folder.
	 */
	private static native int setVoiceArray(int prompt, int second,
			double total_m, double speed_km, boolean flag, int finish,
			double burned, int lap);

	private static native int setVoiceArrayInteger(int value);

	private static native void init(int lang, int sport, int unit);

	private static native int getVoiceNum();

	private static native String getVoiceFile(int idx);

	static MediaPlayer s_mp = null;
	/**
	 * Shared between the run loop and the player callbacks; while it is true the loop never
	 * dequeues.
	 */
	static volatile boolean s_in_play = false;
	static int s_lang_type = VP_LANG_CHINESE;
	static volatile VoiceEvent s_playing_event = null;
	static ArrayList<VoiceEvent> s_events = new ArrayList<VoicePrompt.VoiceEvent>();
	static VoicePrompt s_instance = null;
	static float s_volume = 1;
	private VoicePrompt(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mwPref = new MwPref(context);
	}

	/**
	 * Starting only when the thread is not alive lets repeated callers avoid
	 * IllegalThreadStateException.
	 */
	public synchronized void start() {
		if (!isAlive()) {
			super.start();
		}
	}

	/**
	 * Never exits. play returns as soon as the first clip starts, and later clips are driven by
	 * the completion listener.
	 */
	public void run() {
		while (true) {
			if (!s_in_play && s_events.size() > 0){
				
				if(mwPref.getWorkoutNewVoicePromptFlow()){
					audioManager.requestAudioFocus(audioFocusChangeListener,
	                                // Use the music stream.
	                                AudioManager.STREAM_MUSIC,
	                                // Request audio focus for playback
	                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}

				play();
			}	
			else {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created lazily; the audio manager and preferences come from the first context passed.
	 */
	public static VoicePrompt getInstance(Context context) {
		if (s_instance == null)
			s_instance = new VoicePrompt(context);
		return s_instance;
	}

	/**
	 * Only pending events are dropped; the thread keeps running and the current event keeps
	 * playing.
	 */
	public static void freeInstance(VoicePrompt vp) {
		if (s_events != null) {
			synchronized (s_events) {
				s_events.clear();
			}
		}
	}

	public static void setting(AssetManager asset_mgr) {
		_asset_mgr = asset_mgr;

		if (Locale.getDefault().getLanguage()
				.equals(Locale.CHINESE.getLanguage())) {
			s_lang_type = VP_LANG_CHINESE;
		} else {
			s_lang_type = VP_LANG_ENGLISH;
		}

	}

	public static void setVolume(int level) {
		// For example, level 50 gives 0.5f. It applies to the current player now and to every
		// later clip in playIdx.
		s_volume = (float) ((float) level / 100.0);

		if (s_mp != null) {
			s_mp.setVolume(s_volume, s_volume);
		}
	}

	public static void play() {
		if(s_events==null) return;
		if(s_events.size()==0) return;
		// The catch covers the queue being cleared between the size check and the locked remove.
		try{
			synchronized (s_events) {
				// The event is kept in s_playing_event so that a TOP add or addNumber can call
				// setFinish on it.
				s_playing_event = s_events.remove(0);
			}
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}

		if (s_playing_event == null)
			return;

		s_in_play = true;
		resetMP();

		if (s_playing_event != null) {
			s_playing_event.prepare();
			// True when the native count is zero, so the event is dropped without creating a
			// player.
			if (!s_playing_event.isFinish()) {
				if (s_playing_event.getFeedbackType() == VoicePrompt.VP_PROMPT_SLEEP) {
					try {
						// For example, a time of 3 blocks this thread for 3000 ms.
						sleep(s_playing_event.getTimeInSec() * 1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					s_in_play = false;
					s_playing_event = null;
				} else {
					s_mp = new MediaPlayer();
					playIdx();
				}
			} else {
				s_playing_event = null;
				s_in_play = false;
			}
		}
	}

	public static String voicePath(int w_id) {

		return getVoiceFile(w_id);
	}

	/**
	 * Plays clip number _word_id of the current event. incWordId runs only after start succeeds,
	 * so the completion listener sees the index of the next clip. Any exception ends the event and
	 * releases the player.
	 */
	private static void playIdx() {

		if (s_mp != null && s_in_play && s_playing_event != null) {

			try {

				s_mp.reset();
				s_mp.setVolume(s_volume, s_volume);
				s_mp.setOnCompletionListener(_m_c_listener);

				s_mp.setOnErrorListener(_m_c_onError);
				String path = voicePath(s_playing_event.getWordId());

				AssetFileDescriptor afd = null;
                
                // The asset path is the language folder followed by the native path. openFd throws
                // IOException for assets stored compressed.
                afd = _asset_mgr.openFd(_lang_sub[s_lang_type] + path);

				if (afd != null) {
                	
					s_mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					s_mp.prepare();
					s_mp.start();
					s_playing_event.incWordId();
                	
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				s_in_play = false;
				resetMP();
				s_playing_event = null;
			} catch (IllegalStateException e) {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
			} catch (IOException e) {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
			} catch(Exception e){
				s_in_play = false;
				resetMP();
				s_playing_event = null;
			}
		}
	}

	static MediaPlayer.OnCompletionListener _m_c_listener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			// With clips left, the same player is reused for the next clip. Otherwise the player
			// is released and the state cleared so the run loop's next poll can dequeue.
			if (s_playing_event != null && !s_playing_event.isFinish()) {
				playIdx();
			} else {
				s_in_play = false;
				resetMP();
				s_playing_event = null;
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			}
		}
	};

	static MediaPlayer.OnErrorListener _m_c_onError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer player, int what, int extra) {
			s_in_play = false;
			resetMP();
			s_playing_event = null;
			audioManager.abandonAudioFocus(audioFocusChangeListener);
			// Returning true marks the error handled, so onCompletion is not called afterwards.
			return true;
		}
	};

	public static void add(int priority, int sport, int unit, int trigger,
			int time, double dist, double speed, boolean start_voice,
			double calory, int lap) {
		switch (priority) {
		case VP_PROITY_LOW:
			if (s_events.size() == 0 && !s_in_play) {
				addEventQueue(sport, unit, trigger, time, dist, speed,
						start_voice, calory, lap);
			}
			break;
		case VP_PROITY_TOP:
			// setFinish does not stop the clip that is sounding. When it completes, isFinish is
			// true and the listener ends the event instead of continuing.
			VoiceEvent playing = s_playing_event;
			if (playing != null) {
				playing.setFinish();
			}
			synchronized (s_events) {
				s_events.clear();
			}

			addEventQueue(sport, unit, trigger, time, dist, speed, start_voice,
					calory, lap);
			break;
		case VP_PROITY_QUEUE:
		default:
			addEventQueue(sport, unit, trigger, time, dist, speed, start_voice,
					calory, lap);
			break;
		}
	}

	/**
	 * Preempts exactly like TOP priority, then queues a number event.
	 */
	public static void addNumber(int entry) {
		VoiceEvent playing = s_playing_event;
		if (playing != null) {
			playing.setFinish();
		}
		synchronized (s_events) {
			s_events.clear();
		}

		addEventQueue(entry);

	}

	private static void addEventQueue(int sport, int unit, int trigger,
			int time, double dist, double speed, boolean start_voice,
			double calory, int lap) {
		VoiceEvent event = new VoiceEvent(sport, unit, trigger, time, dist,
				speed, calory, lap);
		// Passed to setVoiceArray as its flag argument.
		if (start_voice)
			event.setStartVoice(true);
		synchronized (s_events) {
			s_events.add(event);
		}
	}

	private static void addEventQueue(int entry) {

		VoiceEvent event = new VoiceEvent(entry);

		synchronized (s_events) {
			s_events.add(event);
		}
	}

	/**
	 * Peeks at the head under the lock and returns null when the queue is empty.
	 */
	private static VoiceEvent getFirstEvent() {
		synchronized (s_events) {
			if (s_events.size() == 0)
				return null;

			return s_events.get(0);
		}
	}

	private static VoiceEvent removeFirstEvent() {
		synchronized (s_events) {
			if (s_events.size() == 0)
				return null;

			return s_events.remove(0);
		}
	}

	/**
	 * Exceptions are ignored so that s_mp is always nulled; afterwards setVolume skips the player.
	 */
	private static void resetMP() {
		if (s_mp != null) {
			try {
				s_mp.reset();
				s_mp.release();
			} catch (NullPointerException e) {

			} catch (IllegalStateException e) {

			}

			s_mp = null;
		}
	}

	/**
	 * Either a metric event or a number event. _word_num holds the clip count and _word_id is the
	 * cursor of the next clip.
	 */
	static class VoiceEvent {
		private boolean _is_number = false;
		private boolean _start_voice = false;
		private int _sport_type;
		private int _unit_type;
		private int _feedback_type;
		/**
		 * -1 means prepare has not run; isPrepare tests this.
		 */
		private int _word_num = -1;
		private int _word_id = 0;
		int _int_value;

		int _time_in_sec;
		double _distance_in_km;
		double _speed_in_kmh;
		double _calory;
		int _lap_count;

		public VoiceEvent(int sport, int unit, int trigger, int time, double dist,
				double speed, double calory, int lap) {
			_sport_type = sport;
			_unit_type = unit;
			_feedback_type = trigger;

			_time_in_sec = time;
			_distance_in_km = dist;
			_speed_in_kmh = speed;
			_calory = calory;
			_lap_count = lap;
		}

		/**
		 * The other fields keep their defaults, so init receives sport 0 and unit 0.
		 */
		public VoiceEvent(int v_i) {
			_is_number = true;
			_int_value = v_i;
		}

		public boolean isNumber() {
			return _is_number;
		}

		public void setStartVoice(boolean v) {
			_start_voice = v;
		}

		public int getFeedbackType() {
			return _feedback_type;
		}

		public int getTimeInSec() {
			return _time_in_sec;
		}

		public boolean isPrepare() {
			return !(_word_num == -1);
		}

		/**
		 * A sleep event gets a count of 1 so it is not finished. play never advances its cursor.
		 */
		public int prepare() {		
			if (_feedback_type == VoicePrompt.VP_PROMPT_SLEEP) {
				_word_num = 1;
				return _word_num;
			} else if (_is_number) {
				init(s_lang_type, _sport_type, _unit_type);
				_word_num = setVoiceArrayInteger(_int_value);

			} else {
				init(s_lang_type, _sport_type, _unit_type);
				_word_num = setVoiceArray(_feedback_type, _time_in_sec,
						_distance_in_km, _speed_in_kmh, _start_voice, 0,
						_calory, _lap_count);
			}
			return _word_num;
		}

		public void setFinish() {
			// A count of 0 makes isFinish true whatever _word_id is.
			_word_num = 0;
		}

		public boolean isFinish() {
				// For example, with a count of 3, ids 0 to 2 are unfinished. After the third clip
				// starts the id is 3, and completion ends the event.
				return !(_word_id < _word_num);

		}

		public int getWordId() {
			return _word_id;
		}

		public void incWordId() {
			_word_id++;
		}
	}
}
