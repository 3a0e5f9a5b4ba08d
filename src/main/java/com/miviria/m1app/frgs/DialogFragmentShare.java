/*
 * Shows a share-choice dialog with three buttons: picture, plain text and cancel. Each button
 * reports to DialogListener and then closes the dialog. A tap outside also closes it but calls no
 * listener method, so onShareCancel only follows the cancel button.
 */
package com.miviria.m1app.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentShare extends DialogFragment {
	private static final String TAG = "DialogFragmentShare";

	private Button buttonSportPicture;
	private Button buttonPlainText;
	private Button buttonCancel;
	private DialogListener listener = null;

	/**
	 * One method is called per button tap. If no listener is set, taps only close the dialog.
	 */
	public interface DialogListener {
		void onSharePicture();
		void onShareText();
		void onShareCancel();
	}

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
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
		// getDialog() is dereferenced, so the fragment must be shown as a dialog; the no-title
		// feature is requested before the dialog's content view is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dlg_share, container, false);
		buttonSportPicture = (Button) view.findViewById(R.id.shareDlg_sportPicture);
		buttonPlainText = (Button) view.findViewById(R.id.shareDlg_plainText);
		buttonCancel = (Button) view.findViewById(R.id.shareDlg_cancel);

		buttonSportPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onSharePicture();
				}
				dismiss();
			}
		});

		buttonPlainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onShareText();
				}
				dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onShareCancel();
				}
				dismiss();
			}
		});

		return view;
	}
}
