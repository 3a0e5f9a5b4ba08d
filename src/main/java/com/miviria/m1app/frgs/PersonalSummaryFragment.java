/*
 * Shows a monthly training summary, either for the signed-in user or, in "personal" mode, for
 * another person passed in. The newInstance variants set the person, mode, year, month and an
 * optional prepared summary. onCreate loads the preferences and, outside personal mode, the user's
 * own profile. onViewCreated may start an upload of pending tracks, then builds a
 * PersonalSummaryView from these fields. The view calls back through _ps_evt. A Facebook share
 * starts a login with publish permission and, on success, runs TrFBShare. Choosing or taking a
 * photo records the training record and item view that prepareLeaveComment later uses to post a
 * comment and refresh that item.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.AddCommentToRecordTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrFBShare;
import com.miviria.m1app.frgs.utils.TrUploaderTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalSummaryView;
import com.miviria.m1app.views.RecordItemView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PersonalSummaryFragment extends MWFragment {

	public static final String TAG = "PersonalSummaryFragment";

	/**
	 * Each instance keeps its own user, year and month, set by its constructor and newInstance.
	 */
	UserProfile _user;
	/**
	 * Month runs 1 to 12, not the zero-based Calendar value.
	 */
	int _year;
	int _month;
	String _personal_name;

	ProgressBar _spinner;
	MwPref _pref;
	MWStringMgr _str_mgr;
	PersonalSummaryView _ps_view;
	ListView list;
	Calendar _cal;
	TrainingRecord _tr;
	Training _training;
	/**
	 * True when the summary belongs to another person; it switches the user source, the upload
	 * step, the title and msgId.
	 */
	boolean _is_personal_psf = false;
	/**
	 * Stays -1 unless a newInstance variant copies an id in.
	 */
	long _personal_id = -1;

	boolean _doing_fb_share = false;

	private Context mContext;
	CallbackManager _callbackManager;

	/**
	 * The item that asked for a photo; prepareLeaveComment refreshes its comments when posting
	 * succeeds.
	 */
	private RecordItemView recordItemView;

	PersonalSummaryView.Event _ps_evt = new PersonalSummaryView.Event() {
		@Override
		public void doAction(PersonalSummaryView.EventType eventType, int action_type, int action_id) {
			switch (eventType) {
				case CHILD_MONTH_CLICK:
					break;
				case SCROLL_UP:
					break;
				case SCROLL_DOWN:
					break;
				case ON_TOP:
					break;
			}
		}

		@Override
		public void doFBShare(final Training tr) {

			// Only one share runs at a time. The flag is cleared when login succeeds, is cancelled
			// or fails.
			if (_doing_fb_share) {
				return;
			}

			if (tr == null) {
				return;
			}

			// Kept in a field so the login callback shares this training. It is only replaced when
			// no share is running.
			_training = tr;
			_doing_fb_share = true;

			final List<String> PERMISSIONS = Arrays.asList("publish_actions");
			// Comes from MWMainActivity; it is null if the activity is of another type.
			_callbackManager = createCallbackManager();
			LoginManager.getInstance().logInWithPublishPermissions(getActivity(), PERMISSIONS);
			LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					_doing_fb_share = false;
					FbApi api = ((MWMainActivity) getActivity()).getFBApi();
					// With no Facebook API from the activity, the login ends without sharing. The
					// busy flag is already cleared above either way.
					if (api != null) {
						TrFBShare fb = new TrFBShare(getActivity(), api, _training);
						fb.execute();
					}
				}

				@Override
				public void onCancel() {
					_doing_fb_share = false;
					Log.d("FB", "CANCEL");
				}

				@Override
				public void onError(FacebookException exception) {
					_doing_fb_share = false;
					Log.d("FB", exception.toString());
				}
			});
		}

		@Override
		public void choosePhoto(TrainingRecord tr, RecordItemView recordItemView) {
			Log.e(TAG, "choosePhoto trainingRecord>> " + tr + ", RecordItemView>> " + recordItemView);
			// The record and its item view are saved so that a later prepareLeaveComment call can
			// post to this record and refresh this item.
			PersonalSummaryFragment.this.recordItemView = recordItemView;

			_tr = tr;

			((MWMainActivity) mContext).sendChoosePhotoIntent();
		}

		@Override
		public void takePicture(TrainingRecord tr, RecordItemView recordItemView) {
			Log.e(TAG, "takePicture trainingRecord>> " + tr + ", RecordItemView>> " + recordItemView);
			// As with choosePhoto, the record and item view are saved before the picture screen
			// replaces this fragment.
			PersonalSummaryFragment.this.recordItemView = recordItemView;

			_tr = tr;

			((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, PersonalSummaryFragment.TAG);
		}
	};
	RecordSummaryNew recordSummary;

	@Override
	public int msgId() {
		// The message id depends on the mode, so the two kinds of summary register under different
		// ids.
		if (!_is_personal_psf) {
			return 661504;
		} else {
			return 529920;
		}
	}

	/**
	 * The year and month start at the current month (January = 1) on each construction.
	 * A newInstance(RecordSummaryData) call then replaces them.
	 */
	public PersonalSummaryFragment() {
		Calendar cal = Calendar.getInstance();
		_year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
		_month = cal.get(Calendar.MONTH) + 1;
	}

	public static PersonalSummaryFragment newInstance() {
		PersonalSummaryFragment psf = new PersonalSummaryFragment();
		return psf;
	}

	public static PersonalSummaryFragment newInstance(HomeFragment.Personal per) {
		PersonalSummaryFragment psf = new PersonalSummaryFragment();

		// A null argument keeps the defaults: the current month, own-records mode and id -1.
		if (per != null) {
			psf._personal_name = per._personal_name;
			psf._personal_id = per._personal_id;
			psf._is_personal_psf = per._is_personal;
			psf._user = per._user_profile;
		}

		return psf;
	}

	public static PersonalSummaryFragment newInstance(RecordSummaryData _mData) {
		PersonalSummaryFragment psf = new PersonalSummaryFragment();

		if (_mData != null) {
			psf._personal_name = _mData._personal_name;
			psf._personal_id = _mData._personal_id;
			psf._is_personal_psf = _mData._is_personal;
			psf._user = _mData._user_profile;
			// Year and month from the data replace the current month set by the constructor. The
			// prepared summary is later passed to PersonalSummaryView.
			psf._year = _mData.year;
			psf._month = _mData.month;
			psf.recordSummary = _mData.recordSummary;
		}

		return psf;
	}

	public static PersonalSummaryFragment newInstance(Integer no_use) {
		PersonalSummaryFragment psf = new PersonalSummaryFragment();
		psf._is_personal_psf = false;

		return psf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_pref = ((MWMainActivity) getActivity()).getPref();

		if (_pref != null) {
			_str_mgr = _pref.getStrMgr();

			// In personal mode _user keeps the profile copied in by newInstance; otherwise it is
			// taken from the preferences.
			if (!_is_personal_psf) {
				_user = _pref.getUserProfile();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_personal_summary, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		list = view.findViewById(R.id.personalSummaryFrag_list);
		_spinner = view.findViewById(R.id.progressBar2);
		_cal = Calendar.getInstance();

		boolean _need_update = false;

		// Pending tracks are uploaded only in own-records mode. Whether an upload started is
		// passed to the view as needToUpload; personal mode always passes false.
		if (!_is_personal_psf) {
			if (MyTracksProviderUtils.Factory.get(getActivity()).needToUpload()) {
				_need_update = true;

				TrUploaderTask uploader = new TrUploaderTask(getActivity(), PersonalSummaryFragment.TAG);
				uploader.execute();

			}
			_ps_view = initPersonalSummaryView(_need_update);
		} else {
			_ps_view = initPersonalSummaryView(_need_update);
		}
	}

	private PersonalSummaryView initPersonalSummaryView(boolean needToUpload) {
		// Reads the fields as they are at this point, so newInstance and onCreate must already
		// have set them. recordSummary is null unless the RecordSummaryData variant was used.
		return new PersonalSummaryView(_user, list, _ps_evt, _personal_id, _year, _month,
				_spinner, needToUpload, recordSummary);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		if (!_is_personal_psf) {
			ab.setTitle(R.string.tab_mydaily);
		} else {
			// Fills the personal_daily format string with the person's name; _str_mgr comes from
			// the preferences in onCreate.
			ab.setTitle(String.format(_str_mgr.getString(R.string.personal_daily), _personal_name));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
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

	//==============================================================================================
	// message dispatcher
	//==============================================================================================
	@Override
	public void msgDispatch(Message msg) {

	}

	public CallbackManager createCallbackManager() {
		CallbackManager callbackManager = null;

		FragmentActivity act = getActivity();
		// Returns null when there is no activity or it is not an MWMainActivity.
		if (act != null && act instanceof MWMainActivity) {
			MWMainActivity main = (MWMainActivity) act;
			callbackManager = main.createCallbackManager();
		}

		return callbackManager;
	}

	public void prepareLeaveComment(String commentString, File imageFile) {
		// _tr must have been set by choosePhoto or takePicture before this call, because its id
		// selects the record that gets the comment.
		AddCommentToRecordTask addCommentToRecordTask = new AddCommentToRecordTask(mContext, _tr._id, commentString, imageFile);
		addCommentToRecordTask.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
			@Override
			public void onFinish(boolean result, TrainingRecord.Comment comment) {
				// The item is refreshed only on success and only if an item view was saved.
				if (result && recordItemView != null) {
					recordItemView.refreshCommentView(comment);
				}
			}
		});
		addCommentToRecordTask.execute();
	}
}
