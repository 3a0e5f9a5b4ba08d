/*
 * Collects an email address, checks it with a background VerifyMailTask, and moves to the sign-up
 * or code-verification page with that mail passed along. onAttach caches the host activity's
 * context and pref, and onViewCreated binds the views and wires the Next button. A click hides the
 * keyboard and, for non-empty input, shows a loading overlay until the task's callback routes
 * onward. The host must be an MWMainActivity, since the context and getActivity() are cast to it
 * throughout.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.VerifyMailTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class LoginNewFragment extends MWFragment{
    private static final String TAG = "LoginNewFragment";

    public static LoginNewFragment newInstance(){
        return new LoginNewFragment();
    }

    /////////////
    // Members
    private LinearLayout layoutLoading;
    private EditText editTextMail;
    private Button buttonNext;
    private Context mContext;
    MwPref mwPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    /**
     * Every message dispatched to this fragment is ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 602201;
    }

    /**
     * Registration here is paired with removal in onPause, so the host holds this fragment only
     * while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    private void findViews(View view){
        editTextMail = view.findViewById(R.id.loginNewFrag_emailEdit);
        buttonNext = view.findViewById(R.id.loginNewFrag_next);
        layoutLoading = view.findViewById(R.id.loginNewFrag_loadLayout);
    }

    private void initViews(){
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // TextUtils.isEmpty is true only for null or zero-length text, so whitespace-only
                // input such as "  " still gets verified.
                if (!TextUtils.isEmpty(editTextMail.getText()))
                    verifyMail(editTextMail.getText().toString());
            }
        });
    }

    private void verifyMail(final String mail){
        // The overlay stays visible until onFinish hides it, whatever the task's outcome.
        layoutLoading.setVisibility(View.VISIBLE);
        VerifyMailTask task = new VerifyMailTask(mContext, mail);
        task.setTaskCallback(new VerifyMailTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String uid) {
                // Logs every result, success or not, at error level.
                Log.e(TAG, "onFinish>> " + success + ", " + uid);
                layoutLoading.setVisibility(View.GONE);
                // A successful check with uid "-1" goes to sign-up; any other successful uid
                // goes to code verification. A failed check also goes to sign-up, so every result
                // carries the mail to the next page.
                if(success) {
                    //塞mail給驗證碼頁面
                    if(TextUtils.equals(uid, "-1")) {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SIGNUP, false, true, mail);
                    }else {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.VERIFY_CODE_NEW, false, true, mail);
                    }
                } else {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SIGNUP, false, true, mail);
                }
            }
        });
        // The callback is registered before execute so that the task's result always has a
        // listener.
        task.execute();
    }

    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, a fresh View stands in so getWindowToken is never called on null;
        // that detached view has no window token.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
