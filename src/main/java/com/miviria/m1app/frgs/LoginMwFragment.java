/*
 * Email and password login screen. A tap hides the keyboard and rejects empty fields with the
 * generic failure message; otherwise it shows the loading layout and posts run_login to the
 * activity's background handler. run_login calls the server and, on success, stores the uid,
 * password and signature in MwPref and caches the user info. It then sends a result message tagged
 * with msgId. msgDispatch handles only MSG_LOG_FAILED, hiding the loading layout and showing the
 * failure string on the UI handler.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.prefs.MwPref;

public class LoginMwFragment extends MWFragment {

    private final static String TAG = "LoginMwFragment";
    /**
     * Logging and the field substitution in preCheckAcc run only when this is true.
     */
    private final static Boolean DEBUG = false;

    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;

    private LinearLayout loadLayout;

    private static final String TEST_ACC = "";
    private static final String TEST_PWD = "";
    private static final String TEST_CHECK = "@j!23";

    @Override
    public int msgId() {
        // Tag in Message.arg2 that msgDispatch checks, so only this fragment's results are
        // handled.
        return 256;
    }

    @Override
    public void msgDispatch(Message msg) {
        if(msg.arg2 == this.msgId()){
            Handler _ui_handler = ((MWMainActivity)getActivity()).getUIHandler();
            switch (msg.arg1){
                case MsgConsts.MSG_LOG_FAILED:
                    // MSG_LOG_SUCCESS falls to default; only a failure changes this screen.
                    if(_ui_handler != null)
                        _ui_handler.post(runLoginFailed);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_mw, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        emailEdit = view.findViewById(R.id.loginMwFrag_emailEdit);
        passwordEdit = view.findViewById(R.id.loginMwFrag_passwordEdit);
        loginButton = view.findViewById(R.id.loginMwFrag_loginButton);

        loadLayout = view.findViewById(R.id.loginMwFrag_loadLayout);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before validation, so the keyboard is hidden even when the input is
                // rejected.
                hideSoftKeyboard();

                preCheckAcc();

                // TextUtils.isEmpty treats null and zero-length text alike; if either field is
                // empty, no request is made.
                if(TextUtils.isEmpty(emailEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())){
                    ((MWMainActivity)getActivity()).showMsg(R.string.login_failed);
                }else{
                    loadLayout.setVisibility(View.VISIBLE);

                    Handler _bg_handler = ((MWMainActivity)getActivity()).getBGHandler();
                    if(_bg_handler != null){
                        _bg_handler.post(run_login);
                    }

                }
            }
        });


    }

    /**
     * Replaces the typed fields only when DEBUG is on and the email equals TEST_CHECK; with DEBUG
     * false it changes nothing.
     */
    private void preCheckAcc(){
        String str = emailEdit.getText().toString();
        if(DEBUG){
            Log.d(TAG,"preCheckAcc: " + str);
        }
        if(DEBUG && !str.isEmpty() && str.equals(TEST_CHECK)){
            emailEdit.setText(TEST_ACC);
            passwordEdit.setText(TEST_PWD);
        }


    }

    @Override
    public void onResume() {
        // addFrag here and removeFrag in onPause bracket the period in which this fragment is
        // resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    public static LoginMwFragment newInstance(){
        return new LoginMwFragment();
    }

    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            loadLayout.setVisibility(View.GONE);
            if(getActivity() != null) {
                ((MWMainActivity) getActivity()).showMsg(R.string.login_failed);
            }
        }
    };

    private Runnable run_login = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = msgId();

            FragmentActivity activity = getActivity();
            // If the fragment is detached, no result message is sent at all.
            if(activity == null)
                return;

            MwPref pref = ((MWMainActivity)activity).getPref();
            if(pref == null){
                msg.arg1 = MsgConsts.MSG_LOG_FAILED;
            }else{
                MwLogin mw_login = new MwLogin(pref);
                // The field text is read inside the runnable, so it reflects the fields at the
                // moment the background handler runs it.
                MwBase.RetVal ret = mw_login.login(emailEdit.getText().toString(),passwordEdit.getText().toString(),null);
                if(ret.isOK()){
                    MdbLogin mdb_login =  MdbLogin.getInstance(ret.ret_str);

                    // The typed password is stored as the credential with the flag false, while
                    // Facebook login passes true.
                    pref.setLogin(mdb_login.getUid(),passwordEdit.getText().toString(),mdb_login.getSignature(),false);
                    //Get user info, and save into preference
                    MwUser mw_user = new MwUser(pref);
                    // A failed user-info fetch does not change the success result.
                    MwBase.RetVal user_ret = mw_user.getUserInfo();
                    if(user_ret.isOK()) {
                        pref.setOwnerInfoStr(user_ret.ret_str);
                    }

                    msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;
                }else {
                    msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                }

            }

            // The activity is checked again because the fragment may have detached during the
            // server calls.
            FragmentActivity activity1 = getActivity();
            if(activity1 == null){
                return;
            }
            Handler _bg_handler = ((MWMainActivity)activity1).getBGHandler();
            if(_bg_handler != null){
                _bg_handler.sendMessage(msg);
            }
        }
    };

    private void hideSoftKeyboard() {
        if(DEBUG){
            Log.d(TAG,"hideSoftKeyboard()");
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        // When no view holds focus, a new View stands in so that getWindowToken has a receiver and
        // the call goes ahead.
        if (currentFocusView == null) {
            currentFocusView = new View(getActivity());
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
    }
}
