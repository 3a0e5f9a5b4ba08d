/*
 * Lets the signed-in user edit their profile. In onCreate it reads the preferences, profile and
 * string manager from MWMainActivity. onViewCreated builds a PersonalEditDataView over the layout
 * and wires the send button. That view reports update, logout, change-photo and take-picture
 * events through _data_evt. An update asks the data view to apply the edits; if it does,
 * UrUpdateDataTask uploads the profile and photo path, and on success the dashboard replaces this
 * screen. A gallery pick returns through onActivityResult, which resolves a file path and hands it
 * to the data view.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrUpdateDataTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditDataView;

import java.io.File;

public class PersonalEditFragment extends MWFragment {

	public static final String TAG = "PersonalEditFragment";
	public static final int CONFIRM_TO_LEAVE = 100;

	// data
	MwPref _pref;
	PersonalEditDataView _data_view;

	UserProfile _user;
	MWStringMgr _str_mgr;

	// UI
	View view;
	Button _send_btn;

	// others
	public int _back_num = 0;
	public boolean _is_confirm_dlg_showing = false;
	private Context mContext;

	/**
	 * Receives every action from the data view; UPDATE shares updateUserInfo with the send button.
	 */
	PersonalEditDataView.Event _data_evt = new PersonalEditDataView.Event() {
		@Override
		public void doAction(PersonalEditDataView.EventType eventType) {
			switch (eventType) {
				case UPDATE:
					updateUserInfo();
					break;
				case LOGOUT:
					// restart the app shortly after exiting
					_pref.setLogout();
					Intent mStartActivity = new Intent(getActivity(), MWMainActivity.class);
					// Builds a PendingIntent under request code 222 that relaunches
					// MWMainActivity.
					PendingIntent mPendingIntent = Consts.genPendingIntent(mContext, 222, mStartActivity);
					AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// The RTC alarm is set for the current wall-clock time plus 100 ms, so it
					// fires just after System.exit ends the process; RTC does not wake a sleeping
					// device, so the relaunch can wait until it wakes.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
					System.exit(0);
					break;
				case CHANGE_PHOTO:
					// Request code 20001 must match the check in onActivityResult, or the picked
					// image is ignored.
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 20001);
					break;
				case TAKE_PICTURE:
					((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, PersonalEditFragment.TAG);
					break;
			}
		}
	};

	public PersonalEditFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity has no preferences, _user and _str_mgr stay null.
		_pref = ((MWMainActivity) getActivity()).getPref();

		if (_pref != null) {
			_user = _pref.getUserProfile();

			_str_mgr = _pref.getStrMgr();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view kept from an earlier call is detached from its old parent before a new one is
		// inflated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		// If inflation throws, the field keeps its earlier value, and that value, possibly null,
		// is returned.
		try {
			view = inflater.inflate(R.layout.frag_personal_edit, container, false);
		} catch (InflateException e) {

		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setTitle(R.string.edit);
	}

	public void refreshPersonalPhoto(File f) {
		// Expects a non-null file and passes its absolute path to the data view, the same way a
		// gallery pick does.
		_data_view.changePhoto(f.getAbsolutePath());
	}

	public void updateUserInfo() {
		// When updateData returns false, nothing is uploaded and the screen is simply popped. If
		// the task reports failure, the user stays on this screen.
		if (_data_view.updateData()) {
			UserProfile nu = _data_view.getUserProfile();
			String path = _data_view.getPhotoPath();
			UrUpdateDataTask udt = new UrUpdateDataTask(getActivity(), nu, path);

			udt.setTaskCallback(new UrUpdateDataTask.TaskCallback() {
				@Override
				public void onFinish(boolean result) {
					if (result) {
						updateFinish();
					}
				}
			});
			udt.execute();
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private void updateFinish() {
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout pers_lay = view.findViewById(R.id.personal_edit_layout);
		// _data_view exists only from here on, so updateUserInfo, refreshPersonalPhoto and
		// onActivityResult need the view to have been created.
		_data_view = new PersonalEditDataView(_pref, pers_lay, _data_evt, mContext);

		_send_btn = view.findViewById(R.id.mw_send_btn);
		// Reset each time the view is created.
		_back_num = 0;

		_send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity) getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity) getActivity()).removeFrag(this);
	}

	@Override
	public void msgDispatch(Message msg) {

	}

	@Override
	public int msgId() {
		return 66560;
	}

	public void confirm2Leave() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only answers the gallery pick started by CHANGE_PHOTO, and only when the user chose an
		// image.
		if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getData() != null) {
				Uri contentUri = data.getData();
				// On Android 11 (API 30) and later, the picked content URI is first converted
				// through Consts.getImageUri before a path is looked up. On older versions it is
				// resolved directly. In both branches a null path leaves the photo unchanged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					Uri imgUri = Consts.getImageUri(mContext, contentUri);
					String filePath = Consts.getPath(mContext, imgUri);
					if (filePath != null) {
						_data_view.changePhoto(filePath);
					}

				} else {
					String path = Consts.getPath(mContext, contentUri);
					if (path != null) {
						_data_view.changePhoto(path);
					}
				}
			}
		}
	}

}
