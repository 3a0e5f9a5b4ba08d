/*
 * Runs the workout screen and gives code working inside it three shared services through getters:
 * the preferences wrapper, a handler on a background thread and a handler on the main thread.
 * onCreate builds all of them before findViews runs. onDestroy quits the background thread and
 * clears both handlers, so the handler getters return null afterwards. The volume keys are
 * redirected to the music stream and the menu key is swallowed.
 */
package com.miviria.m1app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.m1app.utils.prefs.MwPref;

public class WorkoutActivity extends AppCompatActivity
{
    private HandlerThread _bg_ht;
    private Handler _bg_h;

    public Handler getBGHandler()
    {
        return _bg_h;
    }

    private Handler _ui_h;

    public Handler getUIHandler()
    {
        return _ui_h;
    }

    MwPref _pref;

    public MwPref getPref()
    {
        return _pref;
    }

    AudioManager _audio;

    private void startHandler()
    {
        // The null check makes a second call a no-op while the background thread is alive.
        if (_bg_ht == null)
        {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();

            if (_bg_h == null)
            {
                // handleMessage is empty, so only Runnables posted here do any work; a plain
                // message is delivered and then dropped.
                _bg_h = new Handler(_bg_ht.getLooper())
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                    }
                };
            }

            // The no-argument constructor binds to the calling thread's Looper; startHandler runs
            // from onCreate, so that is the main thread.
            _ui_h = new Handler();
        }
    }

    private void stopHandler()
    {
        if (_bg_ht != null)
        {
            // quit() stops the Looper, so the thread ends once any message already running
            // returns.
            _bg_ht.quit();

            // Clearing the references lets startHandler build fresh handlers if it runs again, and
            // stops callers from reaching a Looper that has quit.
            _bg_ht = null;
            _bg_h = null;
            _ui_h = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mwsport);
        _pref = new MwPref(this);
        _audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.workout);
        actionBar.setIcon(R.drawable.title_logo);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        // The bar is styled first and then hidden, so the screen opens without it.
        actionBar.hide();

        startHandler();
        findViews();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopHandler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                // Returning true consumes the key, so the system's own volume handling does not
                // run. The music stream is adjusted whatever is playing, and FLAG_SHOW_UI brings
                // up the volume panel.
                if (_audio != null)
                    _audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                return true;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                if (_audio != null)
                    _audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                return true;
            }

            case KeyEvent.KEYCODE_MENU:
            {
                // The key is consumed with no action, so the menu key does nothing on this screen.
                return true;
            }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    void findViews()
    {
    }
}
