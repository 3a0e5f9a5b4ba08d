/*
 * Shows the screen where the user types the code sent to a phone number, runs a once-a-second
 * resend countdown, and submits the code through VerifyPhoneCodeTask. newInstance stores the
 * number, onAttach caches the context, preferences and input method manager, and onViewCreated
 * binds the views and starts the countdown. When the countdown reaches zero the resend text
 * becomes clickable and calls SetVerifyPhoneTask; a successful resend sets the countdown back to
 * 60 and starts it again. The verification result is shown in a dialog, and reading a success
 * dialog moves to the options screen.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SetVerifyPhoneTask;
import com.miviria.m1app.frgs.utils.VerifyPhoneCodeTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class PhoneVerifyCodeFragment extends MWFragment {

	private final static String TAG = "PhoneVerifyCodeFragment";

	private Context mContext;
	private MwPref mwPref;
	private View currentView;
	private LinearLayout layoutBack;
	private TextView textViewTip;
	private TextView textViewResend;
	private EditText editTextVerifyCode;
	private Button buttonSend;
	private InputMethodManager inputMethodManager;

	private String phoneNumber = "";
	/**
	 * Seconds left before a resend is allowed. Each tick decrements it before displaying it, so
	 * the first value shown is 59.
	 */
	private int countdown = 60;

	/**
	 * A null number leaves phoneNumber at its empty default, and initViews then skips appending it
	 * to the tip.
	 */
	public static PhoneVerifyCodeFragment newInstance(String number) {
		PhoneVerifyCodeFragment frag = new PhoneVerifyCodeFragment();
		if (number != null) {
			frag.phoneNumber = number;
		}
		return frag;
	}

	@Override
	public void onResume() {
		// Registration with the host activity lasts only from resume to pause, so the addFrag and
		// removeFrag calls must stay paired.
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
		return 598098;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The cast requires the host to be MWMainActivity; any other activity throws
		// ClassCastException here.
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
		View view = inflater.inflate(R.layout.frag_phone_verify_code, container, false);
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
		layoutBack = view.findViewById(R.id.fragPhoneVerifyCode_back);
		textViewTip = view.findViewById(R.id.fragPhoneVerifyCode_tip);
		textViewResend = view.findViewById(R.id.fragPhoneVerifyCode_resend);
		editTextVerifyCode = view.findViewById(R.id.fragPhoneVerifyCode_val);
		buttonSend = view.findViewById(R.id.fragPhoneVerifyCode_send);
	}

	private void initViews() {
		// Back replaces this screen with MW_MALL instead of popping the back stack.
		layoutBack.setOnClickListener((v) -> { ((MWMainActivity)getActivity()).replaceFragment(FragUtils.FragID.MW_MALL, true, true, null); });
		buttonSend.setOnClickListener((v) -> { verifyCode(); });
		// Skips the append when phoneNumber still holds the default string from the field
		// initializer.
		if (phoneNumber != "") {
			textViewTip.setText(textViewTip.getText().toString() + " " + phoneNumber);
		}
		editTextVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An Enter key, any key-down event, or an editor action without a key event only
				// hides the keyboard and consumes the action; the code is submitted only by the
				// send button.
				if (actionId == KeyEvent.KEYCODE_ENTER
						|| event == null
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| event.getAction() == KeyEvent.ACTION_DOWN) {
					inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		// Starts the first tick one second after the views are set up.
		updateCountdown();
	}

	private void updateCountdown() {
		// Each call posts one runnable to the main looper with a 1000 ms delay. While countdown
		// stays positive, the runnable posts the next tick itself, so one chain ticks once per
		// second. Starting from 60, the 60th tick reaches 0 and stops the chain.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				countdown--;
				if (countdown > 0) {
					// While counting down, the resend listener is removed so the text cannot be
					// clicked.
					textViewResend.setOnClickListener(null);
					textViewResend.setTextColor(Color.BLACK);
					textViewResend.setText(mContext.getString(R.string.item_phone_verify_receive) + countdown + "s");
					updateCountdown();
				} else if (countdown == 0) {
					textViewResend.setText(mContext.getString(R.string.item_phone_verify_receive));
					textViewResend.setTextColor(Color.RED);
					textViewResend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e(TAG, "resend verify code");
							getVerifyCode();
						}
					});
				}
			}
		}, 1000);
	}

	/**
	 * Only a successful request restarts the countdown; after a failure the resend text stays red
	 * and clickable, so the user can retry.
	 */
	private void getVerifyCode() {
		SetVerifyPhoneTask task = new SetVerifyPhoneTask(mContext, phoneNumber);
		task.setTaskCallback((code, msg) -> {
			if (code) {
				countdown = 60;
				updateCountdown();
			}
		});
		task.execute();
	}

	private void verifyCode() {
		// The typed text is sent as it is, with no check that it is empty.
		String code = editTextVerifyCode.getText().toString();
		VerifyPhoneCodeTask task = new VerifyPhoneCodeTask(mContext, phoneNumber, code);
		task.setTaskCallback(new VerifyPhoneCodeTask.TaskCallback() {
			@Override
			public void onFinish(boolean success, String msg) {
				// Without a server message the dialog shows a default success or failure text; the
				// user leaves for the options screen only after a success and dismissing the dialog.
				String notice = success ? "認證成功" : "認證失敗";
				if (!TextUtils.isEmpty(msg)) {
					notice = msg;
				}
				FragmentTransaction fragTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
				DialogFragmentMessage dialog = new DialogFragmentMessage();
				dialog.setDisplayContent(notice);
				dialog.show(fragTransaction, TAG);
				dialog.setMessageReadListener(() -> {
					if (success) {
						((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MORE_OPTION_NEW, true, true, null);
					}
				});
			}
		});
		task.execute();
	}
}
