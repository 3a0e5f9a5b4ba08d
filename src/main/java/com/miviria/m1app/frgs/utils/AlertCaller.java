/*
 * Static helpers that build non-cancelable alert dialogs with a title, a message, an OK button and
 * optionally a Cancel button. Each dialog is shown only if the hosting activity is not finishing.
 * The context is cast to Activity for that check, so an Activity must be passed.
 */
package com.miviria.m1app.frgs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miviria.m1app.R;

public class AlertCaller {
    public static void showOkDialog(Context mContext, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Back presses and taps outside do not close the dialog; the user has to press a button.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getString(R.string.ok), listener);
        // Showing is skipped for a finishing activity, so no dialog window is attached to an
        // activity that is being torn down.
        if (mContext != null && !((Activity)mContext).isFinishing())
            builder.show();
    }
    public static void showOkCancelDialog(Context mContext, String title, String message,
                                          DialogInterface.OnClickListener listenerOk,
                                          DialogInterface.OnClickListener listenerCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getString(R.string.ok), listenerOk);
        // Cancel gets its own listener; a null listener still lets the button dismiss the dialog.
        builder.setNegativeButton(mContext.getString(R.string.cancel), listenerCancel);
        if (mContext != null && !((Activity)mContext).isFinishing())
            builder.show();
    }

}
