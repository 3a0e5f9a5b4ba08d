/*
 * Hosts a record-editing screen: it puts an edit fragment into the content view and forwards image
 * file names arriving by broadcast to that fragment as absolute paths. Each file name is resolved
 * under the app's external Pictures directory and dropped if it lands outside it. The static
 * isTakePicture flag links replaceFragment, the receiver and onBackPressed, deciding whether Back
 * pops an added picture screen or goes to the edit fragment. onCreate must build the filter and
 * receiver before onResume registers them, and onPause unregisters them.
 */
package com.miviria.m1app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.miviria.m1app.frgs.RatingFragment;
import com.miviria.m1app.frgs.RecordEditFragment;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.IOException;

public class RecordEditActivity extends AppCompatActivity{
	
	private static final String TAG = RecordEditActivity.class.getSimpleName();
	
	private Handler _ui_h;
	private Handler _bg_h;
	private HandlerThread _bg_ht;
	private Context mContext;

	/**
	 * Set only when replaceFragment adds the CHAT_TAKE_PICTURE fragment. It is cleared by the
	 * receiver, by a handled Back press and by any other replaceFragment call. Being static, it is
	 * shared by every instance of this activity.
	 */
	public static boolean isTakePicture = false;
	public Handler getBGHandler(){ return _bg_h; }
	public Handler getUIHandler(){ return _ui_h; }
	public MwPref getPref(){ return _pref; }

	MwPref _pref;
	AudioManager _audio;
	IntentFilter intentFilterTakePicture;
	TakePictureReceiver takePictureReceiver;

	RecordEditFragment _record_edit_frg;
	
	/**
	 * Does nothing while the thread exists, so repeated calls never start a second looper. The
	 * no-argument Handler binds to the calling thread's looper, which is the main thread when
	 * called from onCreate.
	 */
	private void startHandler(){
		if(_bg_ht == null){
			_bg_ht = new HandlerThread("background_hander");
			_bg_ht.start();
			if(_bg_h == null)
				_bg_h = new Handler(_bg_ht.getLooper()){
					public void handleMessage(Message msg)
					{
					}
				};
			_ui_h = new Handler();
		}
	}
	
	private void stopHandler(){
		if(_bg_ht != null){
			// The looper is told to quit so the thread can end.
			_bg_ht.quit();
			// Nulling the fields lets a later startHandler build a fresh thread and handlers.
			_bg_ht = null;
			_bg_h = null;
			_ui_h = null;
		}
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            // Not exported, so other apps cannot deliver these actions to the receiver.
            ContextCompat.registerReceiver(this, takePictureReceiver, intentFilterTakePicture, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
            super.onPause();
            // Paired with the registration in onResume, so the receiver is only registered while
            // the activity is in the foreground.
            unregisterReceiver(takePictureReceiver);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_recordedit);
		_pref = new MwPref(this);
		_audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		androidx.appcompat.app.ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.edit_record);
		bar.setIcon(R.drawable.title_logo);
		//Change the Action Bar Background color
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		//Hide the Action Bar
		bar.hide();
		
		startHandler();
		
		findViews();
		
		Bundle b = getIntent().getExtras();

        // Reuses a fragment the manager restored after recreation, so only a newly built fragment
        // gets the extras and a transaction and the screen is not added twice.
        _record_edit_frg = (RecordEditFragment) getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragUtils.FragID.RECORD_EDIT));
        boolean isNewEditFrg = _record_edit_frg == null;
        if (_record_edit_frg == null) {
        	_record_edit_frg = (RecordEditFragment) FragUtils.getFragment(FragUtils.FragID.RECORD_EDIT, null);
        }
        if (isNewEditFrg && _record_edit_frg != null)
        {
        	_record_edit_frg.setArguments(b);
            
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.replace(R.id.content_view, _record_edit_frg, FragUtils.getName(FragUtils.FragID.RECORD_EDIT));
            // This entry is the edit screen itself; onBackPressed pops only when more than one
            // entry exists, so it is never popped there.
            ft.addToBackStack(null);
            ft.commit();
        }
        
        // Listen for taken or chosen photos
		intentFilterTakePicture = new IntentFilter();
		intentFilterTakePicture.addAction("PREF_SEND_CHAT_IMAGE");
		intentFilterTakePicture.addAction("PREF_CHOOSE_PHOTO");
		takePictureReceiver = new TakePictureReceiver();

	}
	
	public class TakePictureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG,"onReceive>> " + action);
			isTakePicture = false;
			// The extra's key is the action name, so "PREF_CHOOSE_PHOTO" carries its file name
			// under the extra "PREF_CHOOSE_PHOTO".
			String fileName = intent.getStringExtra(action);

			if (fileName == null) {
				return;
			}

			File picturesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File imageFile = new File(
					picturesDir,
					fileName);

			// A name such as "../x.jpg" resolves to the Pictures directory's parent, fails this
			// check and is ignored.
			if (!isInsideDir(picturesDir, imageFile)) {
				Log.e(TAG, "onReceive>> ignoring file outside pictures directory");
				return;
			}
			
			_record_edit_frg.addPhoto(imageFile.getAbsolutePath());
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so "/s/Pictures2/a.jpg" is not treated as inside "/s/Pictures". Returns false when the
	 * directory is null or a path cannot be resolved.
	 */
	private static boolean isInsideDir(File dir, File file) {
		if (dir == null) {
			return false;
		}
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
    @Override
    public void onBackPressed() {
    	// If a picture screen was added, Back pops it while it sits above the edit entry.
    	// Otherwise a first Back only clears the edit fragment's dialog flag, and a later one asks
    	// it to confirm leaving.
    	if(isTakePicture){
    		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
    		if(fm.getBackStackEntryCount() > 1)
    			fm.popBackStackImmediate();
    		isTakePicture = false;
    	}
    	else if (_record_edit_frg._is_confirm_dlg_showing){
    		_record_edit_frg._is_confirm_dlg_showing = false;
    	}else{
    		_record_edit_frg.confirmLeaveNew();
    	}
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		stopHandler();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		event.getAction();
		event.getKeyCode();
		return super.dispatchKeyEvent(event);
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
            switch (keycode) {
            // Consumes the Menu key so no options menu opens.
            case KeyEvent.KEYCODE_MENU:
                    return true;
            }

            return super.onKeyDown(keycode, e);
    }
	
	public void changeToRating (Bundle bundle){
		RatingFragment rating_frg;
        
		rating_frg = (RatingFragment) getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragUtils.FragID.RATING));
        if (rating_frg == null) {
        	// The bundle is applied only to a newly created fragment; a fragment found by tag
        	// keeps its earlier arguments.
        	rating_frg = (RatingFragment) FragUtils.getFragment(FragUtils.FragID.RATING, bundle);
        }
        if (rating_frg != null)
        {        	
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // No tag is given here, unlike the edit fragment.
            ft.replace(R.id.content_view, rating_frg);
            ft.addToBackStack(null);
            ft.commit();
        }
	}

	public void replaceFragment(FragUtils.FragID f_id,  Bundle bundle)
	{
		// Resetting first means any screen other than the picture screen leaves the flag false.
		isTakePicture = false;
		if(f_id == FragUtils.FragID.CHAT_TAKE_PICTURE){
			isTakePicture = true;
		}
		
		androidx.fragment.app.Fragment frg = getSupportFragmentManager().findFragmentByTag(FragUtils.getName(f_id));
        if (frg == null) {
        	frg = FragUtils.getFragment(f_id, bundle);
        }
        if (frg != null)
        {
	        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
	        // The new fragment is added on top, so the current screen stays beneath it and returns
	        // when the entry is popped. commitAllowingStateLoss lets this run after state is
	        // saved, but then the change can be lost on restore.
	        ft.add(R.id.content_view, frg);
	        ft.addToBackStack(null);
	        ft.commitAllowingStateLoss();
        }
	}
	
	void findViews()
	{
	}
	

}
