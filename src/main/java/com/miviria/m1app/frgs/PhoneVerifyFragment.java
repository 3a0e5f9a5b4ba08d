/*
 * Lets the user view or enter the phone number to verify. On view creation, PhoneVerifyTask asks
 * for the current state, and state 1 fills the field with the returned number and locks the send
 * button. The send button passes the typed number to SetVerifyPhoneTask and, on success, replaces
 * this screen with the code-entry screen, handing the number on. The modify link clears the field
 * and re-enables sending, and an editor action re-locks the button when the typed number matches
 * the known one.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.PhoneVerifyTask;
import com.miviria.m1app.frgs.utils.SetVerifyPhoneTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class PhoneVerifyFragment extends MWFragment {

	private final static String TAG = "PhoneVerifyFragment";

	private Context mContext;
	private MwPref mwPref;
	private View currentView;
	private LinearLayout layoutBack;
	private EditText editTextPhone;
	private Button buttonSend;
	private TextView textViewModify;
	private InputMethodManager inputMethodManager;

	private String phoneNumber = "";

	public static PhoneVerifyFragment newInstance(String number) {
		PhoneVerifyFragment frag = new PhoneVerifyFragment();
		// A null number keeps the empty default, which updatePhone(false) treats as no known
		// number.
		if (number != null) {
			frag.phoneNumber = number;
		}
		return frag;
	}

	@Override
	public void onResume() {
		// The fragment is registered with the activity only while resumed, so onPause must undo
		// what onResume adds.
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}

	@Override
	public int msgId() {
		return 598097;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The host must be MWMainActivity or the cast throws.
		mwPref = ((MWMainActivity)mContext).getPref();
		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_phone_verify, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		currentView = view;

		findViews(view);
		initViews();
	}

	private void findViews(View view) {
		layoutBack = view.findViewById(R.id.fragPhoneVerify_back);
		editTextPhone = (EditText)view.findViewById(R.id.fragPhoneVerify_phoneNumber);
		buttonSend = view.findViewById(R.id.fragPhoneVerify_send);
		textViewModify = view.findViewById(R.id.fragPhoneVerify_modify);
	}

	private void initViews() {
		// The status request starts before the listeners are set, but its callback only posts UI
		// work, so it may arrive at any later time.
		checkPhoneVerify();
		// Back pops the back stack, unlike the code screen, which replaces itself with a fixed
		// destination.
		layoutBack.setOnClickListener((v) -> { getActivity().getSupportFragmentManager().popBackStack(); });
		buttonSend.setOnClickListener((v) -> { checkPhoneNumber(); });
		editTextPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter, any key-down, or an action without a key event compares the field with
				// the known number, then hides the keyboard.
				if (actionId == KeyEvent.KEYCODE_ENTER
						|| event == null
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| event.getAction() == KeyEvent.ACTION_DOWN) {
					checkPhoneNumberNew();
					inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		textViewModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePhone(true);
			}
		});
		// Shows the number given to newInstance, if any, before the server reply arrives.
		updatePhone(false);
	}

	private void checkPhoneVerify() {
		PhoneVerifyTask task = new PhoneVerifyTask(mContext);
		// A success flag with state 1 is the only case acted on, and msg is then used as the phone
		// number. Any other result leaves the screen unchanged.
		task.setTaskCallback((code, state, msg) -> {
			if (code) {
				if (state == 1) {
					phoneNumber = msg;
					updatePhone(false);
				}
			}
		});
		task.execute();
	}

	/**
	 * The work is posted to the main looper so task callbacks can call this method. With isClear
	 * true, the field is emptied and sending is enabled. With false, the button is locked only
	 * when phoneNumber is not the empty default; otherwise nothing changes.
	 */
	private void updatePhone(boolean isClear) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isClear) {
					editTextPhone.setText("");
					buttonSend.setText(R.string.item_send_verification_code);
					buttonSend.setEnabled(true);
					buttonSend.setBackground(mContext.getResources().getDrawable(R.drawable.shape_radius_main_green));
				} else if (phoneNumber != "") {
					editTextPhone.setText(phoneNumber);
					buttonSend.setText(R.string.item_phone_is_verify);
					buttonSend.setEnabled(false);
					buttonSend.setBackground(mContext.getResources().getDrawable(R.drawable.gray_bg));
				}
			}
		});
	}

	/**
	 * The typed text goes out unchecked. Only success navigates to VERIFY_CODE with the number as
	 * its argument; a failure shows nothing.
	 */
	private void checkPhoneNumber() {
		String number = editTextPhone.getText().toString();
		Log.e(TAG, "number>> " + number);
		SetVerifyPhoneTask task = new SetVerifyPhoneTask(mContext, number);
		task.setTaskCallback((code, msg) -> {
			if (code) {
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.VERIFY_CODE, false, true, number);
			}
		});
		task.execute();
	}

	private void checkPhoneNumberNew() {
		String number = editTextPhone.getText().toString();
		Log.e(TAG, "checkPhoneNumberNew " + phoneNumber + " >> " + number);
		// When the user clears the field with modify and then types the same number, the locked
		// verified state comes back. A different number leaves sending enabled.
		if (TextUtils.equals(phoneNumber, number)) {
			updatePhone(false);
		}
	}

}
