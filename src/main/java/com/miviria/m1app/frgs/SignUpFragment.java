/*
 * Collects name, email and password, checks them on the UI thread, then runs the sign-up request
 * on the activity's background handler. On success, the returned uid and signature are stored with
 * the password in MwPref, and the user's info is fetched and saved. The outcome code is sent as a
 * Message whose arg2 is msgId(). msgDispatch accepts only messages with that arg2 and posts an
 * email-exists or failure notice to the UI handler. The fragment is registered with the activity
 * only between onResume and onPause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.prefs.MwPref;

public class SignUpFragment extends MWFragment {

    private Context mContext;

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button signUpButton;
    private TextView textViewTerm;

    /**
     * This prefills the email field at the end of onViewCreated; null leaves the field as laid
     * out.
     */
    private String email = null;

    public static SignUpFragment newInstance(String email){
        SignUpFragment rfrag = new SignUpFragment();
        if (email != null) rfrag.email = email;
        return rfrag;
    }

    public static SignUpFragment newInstance(){
        SignUpFragment mfrag = new SignUpFragment();
        return mfrag;
    }

    public SignUpFragment(){
        //empty constructor
    }
    @Override
    public int msgId() {
        return 66304;
    }

    @Override
    public void msgDispatch(Message msg) {
        // Messages meant for other fragments carry a different arg2 and are ignored.
        if (msg.arg2 == msgId()) {
            Handler uiHandler = ((MWMainActivity) getActivity()).getUIHandler();
            // 20020 (success) needs no message here; any other unknown code shows the failure
            // message.
            switch (msg.arg1) {
                case MsgConsts.MSG_SIGNUP_SUCCESS: // signed up
                    break;
                case MsgConsts.MSG_SIGNUP_FAIL_EMAIL_EXIST: // email already exists
                    if (uiHandler != null) uiHandler.post(runEmailExist);
                    break;
                default:
                    if (uiHandler != null) uiHandler.post(runSignUpFailed);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.frag_sign_up, container, false);
        return returnView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        nameEdit = (EditText) view.findViewById(R.id.signUpFrag_nameEdit);
        emailEdit = (EditText) view.findViewById(R.id.signUpFrag_emailEdit);
        passwordEdit = (EditText) view.findViewById(R.id.signUpFrag_passwordEdit);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.signUpFrag_confirmPasswordEdit);
        signUpButton = (Button) view.findViewById(R.id.signUpFrag_signUpButton);

        textViewTerm = (TextView) view.findViewById(R.id.signUpFrag_termTip);
        textViewTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.USER_TERM, false, true, null);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in the order name, email, password, then confirmation, and only
                // the first failure is shown. The passwords are compared exactly, with no
                // trimming.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ((MWMainActivity)getActivity()).showMsg(R.string.msg_need_name);
                } else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                    ((MWMainActivity)getActivity()).showMsg(R.string.msg_need_email);
                } else {
                    String pass = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(pass)) {
                        ((MWMainActivity)getActivity()).showMsg(R.string.msg_need_password);
                    } else {
                        if (!TextUtils.equals(pass, confirmPasswordEdit.getText().toString())) {
                            ((MWMainActivity)getActivity()).showMsg(R.string.msg_password_inconsistent);
                        } else {
                            // The request and the user-info fetch run on the background handler,
                            // not in this click handler; a null handler means nothing happens.
                            final Handler bgHandler = ((MWMainActivity)getActivity()).getBGHandler();
                            if (bgHandler != null) bgHandler.post(runSignUp);
                        }
                    }
                }
            }
        });
        // This is reapplied each time the view is created.
        if (email != null) emailEdit.setText(email);
    }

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


    /**
     * Both notice runnables check getActivity() because they are posted and may run after the
     * fragment is detached.
     */
    private Runnable runEmailExist = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                ((MWMainActivity)getActivity()).showMsg(R.string.msg_signup_email_exist);
        }
    };
    private Runnable runSignUpFailed = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                ((MWMainActivity)getActivity()).showMsg(R.string.msg_signup_failed);
        }
    };
    /**
     * This runs on the background handler and reads the EditText values directly. If the fragment
     * is detached, getActivity() returns null. The resulting NullPointerException is caught and
     * logged, so no result message is sent.
     */
    private Runnable runSignUp = new Runnable() {
        @Override
        public void run() {
            try {
                String name = nameEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String pass = passwordEdit.getText().toString();
                Message message = new Message();
                message.arg2 = msgId();
                MwPref pref = ((MWMainActivity)getActivity()).getPref();
                if (pref != null) {
                    MwLogin login = new MwLogin(pref);
                    MwBase.RetVal retVal = login.signup(name, email, pass);
                    switch (retVal.err_type) {
                        // MdbLogin parses ret_str into the uid and signature, which are stored
                        // together with the entered password.
                        case OK:  //return the uid & signature
                            MdbLogin mdbLogin = MdbLogin.getInstance(retVal.ret_str);
                            pref.setLogin(mdbLogin.getUid(), pass, mdbLogin.getSignature(), false);
                            //get the user info
                            MwUser mwUser = new MwUser(pref);
                            MwBase.RetVal ru = mwUser.getUserInfo();
                            // A failed user-info fetch does not change the outcome; the sign-up
                            // still counts as successful.
                            if (ru.isOK()) pref.setOwnerInfoStr(ru.ret_str);
                            message.arg1 = MsgConsts.MSG_SIGNUP_SUCCESS;
                            break;
                        case SIGNUP_EMAIL_EXIST:
                            message.arg1 = MsgConsts.MSG_SIGNUP_FAIL_EMAIL_EXIST;
                            break;
                        // Any other error type reports the generic failure, which msgDispatch
                        // turns into the sign-up-failed notice.
                        default:
                            message.arg1 = MsgConsts.MSG_SIGNUP_FAIL;
                            break;
                    }
                    // The result goes to the background handler, not the UI handler; msgDispatch
                    // posts any notice to the UI handler itself.
                    Handler handler = ((MWMainActivity)getActivity()).getBGHandler();
                    if (handler != null) handler.sendMessage(message);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };
}
