/*
 * Lets a user confirm a login with the code mailed to an address. newInstance keeps the mail in
 * the arguments, and onCreate reads it back. The confirm button runs verifyCode, which starts a
 * VerifyCodeNewTask and hands its result string to parseResponse. parseResponse either moves to a
 * user-selection screen or stores the login and starts GetUserInfoTask, and it sends a tagged
 * Message to the activity's background handler. A failure message that later reaches msgDispatch
 * sets errorMsg and posts runLoginFailed on the UI handler, which hides the overlay and shows the
 * error.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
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
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetUserInfoTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.VerifyCodeNewTask;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;

public class VerifyCodeNewFragment extends MWFragment {

    private static final String TAG = VerifyCodeNewFragment.class.getSimpleName();

    private Context mContext;

    private String mail;
    private String code;

    private View currentView;
    private MwPref mwPref;
    private InputMethodManager inputMethodManager;
    private LinearLayout loading;
    private TextView textView;
    private EditText editTextCode;
    private Button buttonConfirm;

    /**
     * Runs on the UI handler. It reads errorMsg, which msgDispatch sets just before posting it,
     * and it shows login_failed when that is null. getActivity is checked because the fragment may
     * have been detached by the time the runnable runs.
     */
    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {

            loading.setVisibility(View.GONE);
            if (getActivity() != null) {
                if (errorMsg != null)
                    ((MWMainActivity) getActivity()).showMsg(errorMsg);
                else
                    ((MWMainActivity) getActivity()).showMsg(R.string.login_failed);
            }
        }
    };

    /**
     * This is the last failure text from the server's error_string. It is null when the response
     * had none.
     */
    private String errorMsg;

    /**
     * The mail is set on the field and also put in the arguments, so onCreate can restore it when
     * the fragment is recreated. With a null param no arguments are set and mail stays null.
     */
    public static VerifyCodeNewFragment newInstance(String param) {
        VerifyCodeNewFragment fragment = new VerifyCodeNewFragment();
        if (param != null) {
            fragment.mail = param;
            Bundle args = new Bundle();
            args.putString("mail", param);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        MWMainActivity activity = (MWMainActivity) context;
        mwPref = activity.getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This restores mail from the arguments, which newInstance wrote.
        if (getArguments() != null) {
            mail = getArguments().getString("mail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_verify_code, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textView = view.findViewById(R.id.verifyCodeNewFrag_tip);
        editTextCode = view.findViewById(R.id.verifyCodeNewFrag_code);
        buttonConfirm = view.findViewById(R.id.verifyCodeNewFrag_confirm);
        loading = (LinearLayout) view.findViewById(R.id.verifyCodeNewFrag_loadLayout);
    }

    private void initViews() {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        // The tip puts the mail address into the text. It says that a password set earlier is
        // accepted in place of the code.
        textView.setText(String.format("已寄發驗證碼至%s信箱，請填寫我們寄到信箱中的驗證碼。(若之前有留密碼，也可填入密碼)", mail));
    }

    private void verifyCode() {

        // The overlay is shown before the check, so an empty code hides it again and returns
        // without sending a request.
        loading.setVisibility(View.VISIBLE);
        hideSoftKeyboard();

        // code is kept in a field because parseResponse reads it later to build the stored
        // password and tempPwd.
        code = editTextCode.getText().toString();

        if (TextUtils.isEmpty(code)) {
            loading.setVisibility(View.GONE);
            return;
        }

        VerifyCodeNewTask task = new VerifyCodeNewTask(mContext, mail, code);
        // The success flag is ignored. parseResponse handles every result string, and a null or
        // malformed one falls into its catch.
        task.setTaskCallback(new VerifyCodeNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String res) {
                Log.e(TAG, "res>> received");
                parseResponse(res);
            }
        });
        task.execute();
    }

    private void parseResponse(String result) {
        // The message starts as a failure. arg2 carries this fragment's id so that msgDispatch
        // takes back only its own messages.
        Message message = new Message();
        message.arg2 = msgId();
        message.arg1 = MsgConsts.MSG_LOG_FAILED;
        try {
            JSONObject json = new JSONObject(result);
            // A missing or null error_type leaves the failure default with no obj, so
            // runLoginFailed would show login_failed.
            if (!json.isNull("error_type")) {
                int error = json.getInt("error_type");
                Log.e(TAG, "errorType>> " + error);
                if (error == 0) {

                    if (!json.isNull("user_arr")) {
                        loading.setVisibility(View.GONE);
                        Consts.tempPwd = mail + code;
                        ((MWMainActivity) mContext)
                                .replaceFragment(FragUtils.FragID.SELECT_LOGIN_USER, true, true, result);
                        return;
                    }

                    // When the login method is anything other than "code", the typed code alone is
                    // stored as the password.
                    MdbLogin mdbLogin = MdbLogin.getInstance(result);
                    // a "code" login stores mail + code as the password
                    if(mdbLogin.getLoginMethod().equals("code"))
                        mwPref.setLogin(mdbLogin.getUid(), mail+code, mdbLogin.getSignature(), false);
                    else
                        mwPref.setLogin(mdbLogin.getUid(), code, mdbLogin.getSignature(), false);
                    // On success the message carries MSG_LOG_SUCCESS, but msgDispatch acts only on
                    // MSG_LOG_FAILED.
                    message.arg1 = MsgConsts.MSG_LOG_SUCCESS;
                    Log.e(TAG, "GetUserInfoTask");
                    GetUserInfoTask task = new GetUserInfoTask(mContext);
                    task.execute();
                } else {
                    Log.e(TAG, "error_string");
                    if (!json.isNull("error_string")) {
                        // error_string becomes obj, which msgDispatch casts to String for
                        // runLoginFailed.
                        message.obj = json.getString("error_string");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception keeps whatever arg1 held at that moment. If it is thrown before arg1
            // is set to success, the message stays a failure.
            e.printStackTrace();
        }
        // Every path except the user_arr branch reaches this point. If getBGHandler returns null,
        // the message is dropped.
        loading.setVisibility(View.GONE);
        Handler bgHandler = ((MWMainActivity) mContext).getBGHandler();
        if (bgHandler != null) {
            bgHandler.sendMessage(message);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        // When nothing has focus, a new View is made so the call has a View to ask for a window
        // token.
        if (v == null) {
            v = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void msgDispatch(Message msg) {
        // Only messages tagged with this id are handled, and only the failure case acts. errorMsg
        // is assigned before the post, so the runnable sees it.
        if (msg.arg2 == msgId()) {
            Handler uiHandler = ((MWMainActivity) getActivity()).getUIHandler();
            switch (msg.arg1) {
                case MsgConsts.MSG_LOG_FAILED:
                    errorMsg = (String) msg.obj;
                    if (uiHandler != null) {
                        uiHandler.post(runLoginFailed);
                    }
                    break;
            }
        }
    }

    @Override
    public int msgId() {
        // parseResponse puts this id in arg2, and msgDispatch compares against it.
        return 602208;
    }

}
