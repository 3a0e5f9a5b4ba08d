/*
 * Shows a dialog that names a user to report and collects a description, passing it to
 * DialogListener when confirmed. setReportUserName should run before the view is built, as
 * onCreateView puts the stored name on screen. Confirm refuses an empty description. Cancel and
 * taps outside close the dialog without calling the listener.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentReportUser extends DialogFragment {
	private static final String TAG = "DialogFragmentReportUser";

	TextView textViewName;
	EditText editTextDescription;
	LinearLayout layoutConfirm;
	LinearLayout layoutCancel;
	private Context mContext;

	private DialogListener listener = null;
	private String reportUserName;

	/**
	 * Called only with a non-empty description, just before the dialog closes.
	 */
	public interface DialogListener {
		void onConfirmReport(String description);
	}

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Also stores the caller's Context.
	 */
	public void setReportUserName(Context ctx, String name) {
		mContext = ctx;
		reportUserName = name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirstCreate = savedInstanceState == null;
		final boolean showsDialog = getShowsDialog();
		super.onCreate(savedInstanceState);
		if (isFirstCreate) {
			setShowsDialog(showsDialog);
		}

		// Style and theme 0 select STYLE_NORMAL with its default theme.
		int style = 0, theme = 0;
		setStyle(style, theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog() is dereferenced, so the fragment must be shown as a dialog.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialogfrag_report_user, container, false);
		textViewName = (TextView) view.findViewById(R.id.DF_reportUserName);
		editTextDescription = (EditText) view.findViewById(R.id.DF_reportUserDescription);
		layoutConfirm = (LinearLayout) view.findViewById(R.id.DF_reportUser_confirm);
		layoutCancel = (LinearLayout) view.findViewById(R.id.DF_reportUser_cancel);

		layoutConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String description = editTextDescription.getText().toString();
				// An empty box shows an error on the field and keeps the dialog open; text made
				// only of spaces is not empty and passes.
				if (description.isEmpty()) {
					editTextDescription.setError(v.getContext().getString(R.string.dlg_msg_description_empty));
					return;
				}

				if (null != listener) {
					listener.onConfirmReport(description);
				}
				dismiss();
			}
		});

		layoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		textViewName.setText(reportUserName);

		return view;
	}
}
