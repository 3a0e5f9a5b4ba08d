/*
 * Asks why an order is being cancelled and reports the answer through a DialogListener.
 * onCreateView wires up a radio group of fixed reasons, a free-text field tied to the "other"
 * choice, and the confirm and cancel buttons, with the first reason checked. Confirm builds the
 * reason from the checked button's label, or from the label plus the typed text for "other". It
 * then passes the reason to onConfirm and dismisses. Cancel calls onCancel and dismisses. The
 * listener is optional.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentCancelOrder extends DialogFragment {

	private static final String TAG = DialogFragmentCancelOrder.class.getSimpleName();

	LinearLayout		layoutConfirm;
	LinearLayout  		layoutCancel;
	EditText			editTextOther;
	private RadioGroup	radioGroup;
	private RadioButton radioButtonRegret;
	private RadioButton radioButtonPaymentFail;
	private RadioButton radioButtonChangePayment;
	private RadioButton radioButtonRepeat;
	private RadioButton radioButtonOther;
	/**
	 * With a null listener the buttons still close the dialog, but nothing is reported.
	 */
	private DialogListener listener = null;
	private Context 	mContext;

	public void setDialogListener(DialogListener _listener) {
		listener = _listener;	
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shows-dialog flag is read after super.onCreate and reapplied only on a fresh
		// creation.
		boolean createBySystem = savedInstanceState == null;
		boolean isShow = getShowsDialog();
		if (createBySystem) {
			setShowsDialog(isShow);
		}

		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title is removed before inflation, and the transparent window background leaves the
		// frame to the layout.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		View view = inflater.inflate(R.layout.dialogfrag_cancel_order, container, false);
		radioGroup = (RadioGroup)view.findViewById(R.id.dialogCancelOrder_radioGroup);

		editTextOther = (EditText)view.findViewById(R.id.dialogCancelOrder_otherDesc);
		layoutConfirm = (LinearLayout)view.findViewById(R.id.dialogCancelOrder_confirm);
		layoutCancel = (LinearLayout)view.findViewById(R.id.dialogCancelOrder_cancel);
		radioButtonRegret = (RadioButton)view.findViewById(R.id.dialogCancelOrder_regret);
		radioButtonPaymentFail = (RadioButton)view.findViewById(R.id.dialogCancelOrder_paymentFail);
		radioButtonChangePayment = (RadioButton)view.findViewById(R.id.dialogCancelOrder_changePayment);
		radioButtonRepeat = (RadioButton)view.findViewById(R.id.dialogCancelOrder_repeat);
		radioButtonOther = (RadioButton)view.findViewById(R.id.dialogCancelOrder_other);

		layoutConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getReason();
			}
		});

		layoutCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onCancel fires before the dialog is dismissed.
				if(listener != null)
					listener.onCancel();
				dismiss();
			}
		});

		/** 點選 editText -> 選取「其他」 */
		editTextOther.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so focus and text
				// entry work as usual while "other" becomes checked.
				radioButtonOther.setChecked(true);
				return false;
			}
		});

		// Checking the first reason here means a reason is always selected when the dialog opens.
		radioButtonRegret.setChecked(true);

		return view;
	}

	private void getReason() {

		// The reason stays empty if the checked id matches no case, for example -1 when nothing is
		// checked, and that empty string is still sent to the listener.
		String reason = "";

		switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.dialogCancelOrder_regret:
				reason = radioButtonRegret.getText().toString();
				break;
			case R.id.dialogCancelOrder_paymentFail:
				reason = radioButtonPaymentFail.getText().toString();
				break;
			case R.id.dialogCancelOrder_changePayment:
				reason = radioButtonChangePayment.getText().toString();
				break;
			case R.id.dialogCancelOrder_repeat:
				reason = radioButtonRepeat.getText().toString();
				break;
			case R.id.dialogCancelOrder_other:
				// An empty "other" text shows an error on the field and returns before the
				// listener or dismiss run, so the dialog stays open.
				if (editTextOther.getText().toString().isEmpty()) {
					editTextOther.setError("請填寫原因。");
					return ;
				}
				// The result has the form label, colon, text: a label L with typed text abc gives
				// "L: abc".
				reason = radioButtonOther.getText().toString() + ": " +  editTextOther.getText().toString();
				break;
		}

		if (listener != null)
			listener.onConfirm(reason);

		dismiss();
	}


	/** 定義介面 */
	public interface DialogListener {
		/**
		 * Receives the composed reason just before the dialog is dismissed.
		 */
		void onConfirm(String reason);
		/**
		 * Called only from the cancel button, not when a tap outside closes the dialog.
		 */
		void onCancel();
	}

}
