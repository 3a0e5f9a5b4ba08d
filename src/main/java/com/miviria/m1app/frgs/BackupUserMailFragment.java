/*
 * Collects an email address and submits it through BackupUserMailTask. Tapping confirm disables
 * the button, shows the progress bar and hides the keyboard before the task starts. An empty field
 * or a failed task re-enables the button and hides the bar. On success the preference store
 * records the backup mail and a message dialog opens; dismissing that dialog pops the back stack.
 * The click path uses the input manager and preference store cached in onAttach, so that callback
 * must run first.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.BackupUserMailTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class BackupUserMailFragment extends MWFragment {

    private LinearLayout layoutBack;
    private EditText editTextMail;
    private Button buttonConfirm;
    private ProgressBar loading;

    private static final String TAG = BackupUserMailFragment.class.getSimpleName();

    /**
     * Cached in onAttach and later cast to MWMainActivity to reach its fragment manager when the
     * dialog is shown.
     */
    private Context mContext;
    private MwPref mwPref;
    /**
     * Root view kept from onViewCreated so its window token can be passed when hiding the
     * keyboard.
     */
    private View currentView;
    private InputMethodManager inputMethodManager;

    public BackupUserMailFragment() {

    }

    public static BackupUserMailFragment newInstance() {
        BackupUserMailFragment fragment = new BackupUserMailFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        // Registers with the host activity while visible; onPause removes it, so the two calls
        // stay paired.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // Requires the host to be MWMainActivity; any other activity makes this cast throw
        // ClassCastException.
        mwPref = ((MWMainActivity)context).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_backup_user_mail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragBackupUserMail_back);
        editTextMail = view.findViewById(R.id.fragBackupUserMail_mail);
        buttonConfirm = view.findViewById(R.id.fragBackupUserMail_confirm);
        loading = view.findViewById(R.id.fragBackupUserMail_loading);
    }

    private void initViews() {
        layoutBack.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second task while one is running.
                buttonConfirm.setEnabled(false);
                loading.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                backupUserMail();
            }
        });

        // The bar starts hidden and is shown only while a submission is in flight.
        loading.setVisibility(View.GONE);
    }

    private void backupUserMail() {
        String mail = editTextMail.getText().toString();
        // Only empty text is rejected; no format check is made, so text such as "abc" is still
        // sent.
        if (!TextUtils.isEmpty(mail)) {
            BackupUserMailTask task = new BackupUserMailTask(mContext, mail);
            task.setTaskCallback(new BackupUserMailTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccessful) {
                    // A failure falls to the else branch, which re-enables the button so the user
                    // can retry.
                    if (isSuccessful) {
                        mwPref.setUserBackupMail();
                        checkMail();
                    } else {
                        buttonConfirm.setEnabled(true);
                        loading.setVisibility(View.GONE);
                    }
                }
            });
            task.execute();
        } else {
            // Nothing was sent, so the state set by the click is undone at once.
            buttonConfirm.setEnabled(true);
            loading.setVisibility(View.GONE);
        }
    }

    private void checkMail() {
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent("請留意信箱確認email");
        dialogFragmentMessage.show(ft, TAG);

        // The listener is set after show(); once the message is read, the back stack is popped.
        dialogFragmentMessage.setMessageReadListener(() -> ((MWMainActivity)mContext).getSupportFragmentManager().popBackStack());
    }

    @Override
    public int msgId() {
        return 598101;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
