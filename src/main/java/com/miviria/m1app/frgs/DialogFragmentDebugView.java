/*
 * Shows a scrolling debug log that any thread can feed through `appendContent`. Each chunk is
 * posted to the main looper, appended to the text view, and followed by a scroll to the bottom. A
 * static flag shared by every instance makes `show` do nothing while one of these dialogs is open,
 * and `onDismiss` clears it. Outside taps do not close it; the OK button does.
 */
package com.miviria.m1app.frgs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miviria.m1app.R;

public class DialogFragmentDebugView extends DialogFragment {
    private static final String TAG = "DialogFragmentDebugView";

    ScrollView scrollView;
    Button buttonOk;
    TextView debugText;
    private String displayContent = "";

    /**
     * Static, so it is shared by all instances and outlives any one fragment. `show` sets it and
     * `onDismiss` clears it.
     */
    private static boolean shown = false;

    public DialogFragmentDebugView() {
        super();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second `show` while the flag is set is ignored silently, even with a different manager
        // or tag.
        if(shown) return;
        super.show(manager, tag);
        shown = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on every dismissal path, whether the OK button or a back press, so the next
        // `show` goes through.
        shown = false;
        super.onDismiss(dialog);
    }

    private void scrollBottom() {
        // view may not be created yet
        if (scrollView == null) return;
        // Posting defers the scroll until after the pending text change is laid out, so
        // `fullScroll` sees the new content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void appendContent(final String content) {
        // Text views must be touched on the main thread. Posting to the main looper lets
        // background threads call this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Content that arrives before `onCreateView` has set `debugText` is dropped, not
                // buffered. Empty content adds nothing, but the scroll still runs.
                if(debugText != null && !TextUtils.isEmpty(content)) {
                    // No separator is inserted, so callers supply their own line breaks. For
                    // example, "a" then "b" displays as "ab".
                    debugText.setText(debugText.getText() + content);
                }
                scrollBottom();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setWindowFeature = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        if (setWindowFeature)
            setShowsDialog(showsDialog);

        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the OK button closes this dialog; touching outside does nothing.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_debug, container, false);

        scrollView = (ScrollView) v.findViewById(R.id.dialogFragDebug_scrollView);
        debugText = (TextView) v.findViewById(R.id.dialogFragDebug_content);
        buttonOk = (Button) v.findViewById(R.id.dialogFragDebug_ok);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
