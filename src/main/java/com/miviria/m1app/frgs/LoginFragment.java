/*
 * Presents the first login screen. Its buttons open email login, sign-up or a Facebook-specific
 * screen, and it runs Facebook login itself when the server reports it enabled. A Facebook login
 * passes through three stages. On success the SDK callback asks FbApi for the user. user_event
 * stores that user in _fb_user and posts run_fb_login to the activity's background handler.
 * run_fb_login calls the server, saves credentials and user info into MwPref, and sends a result
 * message tagged with msgId. msgDispatch reacts only to this fragment's failures: it keeps the
 * error text in errorMsg and posts runLoginFailed to the UI handler.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbFbLogin;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetIsFbEnableTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.MsgConsts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends MWFragment{
    private final static String TAG = "LoginFragment";
    private ImageButton fbLoginButton;
    private Button signUpButton;
    private LinearLayout loadLayout;
    private Button mwLoginButton;

    private LinearLayout layoutResetPresent;

    private TextView textViewAppVersion;
    private TextView textViewForgetPassword;

    /**
     * Created anew for each Facebook login attempt in doFbLogin by asking the hosting
     * MWMainActivity; null when the activity is of another type.
     */
    CallbackManager _callbackManager;
    /**
     * True from the start of a Facebook login until cancel or error; while it is set, doFbLogin
     * returns early.
     */
    private boolean doingFbLogin = false;

    /**
     * Set in onAttach, which runs before onViewCreated, so checkFb and the click handlers see a
     * non-null context.
     */
    private Context mContext;
    private MwPref mwPref = null;

    /**
     * Keeps PRESENT_APP from being opened more than once per fragment instance, although onResume
     * runs again each time this screen comes back.
     */
    private boolean showPresentFrag = false;

    /**
     * Taps on layoutResetPresent inside the current three-second window; see resetPresentHandle.
     */
    private int resetCount = 0;

    @Override
    public int msgId() {
        // Tag compared against Message.arg2 in msgDispatch and written into arg2 by run_fb_login,
        // so this fragment acts only on its own results.
        return 66048;
    }

    @Override
    public void msgDispatch(Message msg) {
        if(msg.arg2 == this.msgId()){
            Handler _ui_handler = ((MWMainActivity)getActivity()).getUIHandler();
            switch (msg.arg1){
                // Only MSG_LOG_FAILED is handled; the success codes set by run_fb_login fall to
                // default. The error text arrives in msg.obj and may be null, in which case
                // runLoginFailed shows the generic string.
                case MsgConsts.MSG_LOG_FAILED:
                    errorMsg = (String) msg.obj;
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
        return inflater.inflate(R.layout.frag_login, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        fbLoginButton = view.findViewById(R.id.loginFrag_fbLoginButton);
        mwLoginButton = view.findViewById(R.id.loginFrag_mwLoginButton);
        signUpButton = view.findViewById(R.id.loginFrag_signUpButton);
        loadLayout = view.findViewById(R.id.loginFrag_loadLayout);
        layoutResetPresent = view.findViewById(R.id.loginFrag_resetPresent);
        textViewAppVersion = view.findViewById(R.id.loginFrag_appVersion);
        textViewForgetPassword = view.findViewById(R.id.loginFrag_forgetPassword);

        checkFb();


        mwLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                logger.logEvent("Subscribe");

                FragmentActivity activity = getActivity();
                if (activity instanceof MWMainActivity) {
                    ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.LOGIN_NEW, false, true, null);
                }

            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fbEnable stays 0 until checkFb's task reports ok. Taps before then go to the
                // LOGIN_FB screen with fbMsg, which is still the empty initial value.
                if (fbEnable == 1) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent("Subscribe");
                    doFbLogin();
                } else {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.LOGIN_FB, false, true, fbMsg);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MWMainActivity) {
                    ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.SIGNUP, false, true, null);
                }
            }
        });

        layoutResetPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPresentHandle();
            }
        });

        textViewForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassword();
            }
        });

        // The version text is set only when onAttach obtained a preference object.
        if (mwPref != null) {
            textViewAppVersion.setText(mwPref.getAppVersion());
        }

    }

    /**
     * Written only from the GetIsFbEnableTask callback. A value of 1 enables in-app Facebook
     * login; any other value routes to LOGIN_FB.
     */
    private int fbEnable = 0;
    private String fbMsg = "";

    /**
     * When the task reports ok as false, the previous fbEnable and fbMsg are kept unchanged.
     */
    private void checkFb() {
        GetIsFbEnableTask task = new GetIsFbEnableTask(mContext);
        task.setTaskCallback(new GetIsFbEnableTask.TaskCallback() {
            @Override
            public void onFinish(boolean ok, int enable, String message) {
                if (ok) {
                    fbEnable = enable;
                    fbMsg = message;
                }
            }
        });
        task.execute();
    }

    private void forgetPassword() {
        Uri uri = Uri.parse("https://www.runner-site.example/artapp/forgetPasswd.php");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void resetPresentHandle() {
        Log.d(TAG, "resetPresentHandle " + resetCount);
        // Only the first tap of a window schedules the reset, so the window is timed from that
        // tap. Six taps within 3000 ms bring resetCount to 6, which passes the > 5 test. Every
        // further tap in the same window calls resetPrefPresentApp again.
        if (resetCount == 0) {
            // The no-argument Handler binds to the calling thread's looper, here the UI thread
            // that delivers the click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetCount = 0;
                }
            }, 3000L);
        }

        resetCount += 1;

        if (resetCount > 5) {
            if (mwPref != null) {
                mwPref.resetPrefPresentApp();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);

        if (mwPref != null) {
            // When the intro has not yet been marked as shown, it is pushed once; showPresentFrag
            // stops it from being pushed again on later resumes.
            if (!mwPref.isPresentAppYet() && !showPresentFrag) {
                showPresentFrag = true;
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PRESENT_APP, true, true, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    void doFbLogin(){
        // The loading layout is shown before the in-progress check. A repeated tap therefore keeps
        // it visible without starting a second login.
        loadLayout.setVisibility(View.VISIBLE);

        if(doingFbLogin)
            return;

        // Both the Facebook SDK session and the stored app login are cleared first, so the new
        // attempt starts from a signed-out state in both.
        preLogout();

        ((MWMainActivity)getActivity()).getPref().setLogout();

        doingFbLogin = true;
        _callbackManager = createCallbackManager();

        LoginManager.getInstance().logInWithReadPermissions(
                getActivity(),
                Arrays.asList("public_profile", "user_friends", "email")
        );

        // Success does not hide the loading layout or clear doingFbLogin here; the outcome is
        // settled later by run_fb_login. Cancel and error end the attempt right away.
        LoginManager.getInstance().registerCallback(_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // FbApi.getUser fetches the Facebook user and reports back through
                        // user_event.
                        Log.e(TAG,"Login onSuccess");
                        ((MWMainActivity)getActivity()).getFBApi().getUser(user_event);
                    }

                    @Override
                    public void onCancel() {
                        doingFbLogin = false;
                        loadLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG,"Login onError: " + exception.toString());
                        doingFbLogin = false;
                        loadLayout.setVisibility(View.GONE);
                    }
                });
    }

    private void preLogout(){
        LoginManager.getInstance().logOut();
    }

    public CallbackManager createCallbackManager(){
        FragmentActivity activity = this.getActivity();
        if(activity != null && activity instanceof MWMainActivity){
            return ((MWMainActivity)activity).createCallbackManager();
        }else{
            return null;
        }


    }

    private FbApi.FbUser _fb_user = null;

    private FbApi.RequestUserEvent user_event = new FbApi.RequestUserEvent() {
        @Override
        public void userData(FbApi.FbUser user) {
            // Kept in a field so that run_fb_login, which runs later on the background handler,
            // can read it.
            _fb_user = user;

            FragmentActivity act = getActivity();
            // The fragment may already be detached when FbApi answers; the login then stops here
            // with no result message.
            if(act == null)
                return;

            Handler _h = ((MWMainActivity)act).getBGHandler();
            if(_h != null){
                // The server calls in run_fb_login return their results synchronously, so they run
                // on the background handler rather than in this callback.
                _h.post(run_fb_login);
            }
        }
    };

    private Runnable run_fb_login = new Runnable() {
        @Override
        public void run() {
            Message ret_msg = new Message();
            // arg2 tags the message for this fragment; arg1 is filled with the outcome below.
            ret_msg.arg2 = msgId();

            FragmentActivity act = getActivity();
            if(act == null)
                return;

            MwPref p = ((MWMainActivity)act).getPref();
            if(_fb_user != null && p != null){
                MwLogin mw_login = new MwLogin(p);
                MwBase.RetVal ret;
                // Sends the Facebook email, uid, access token and token expiry; the last argument
                // is passed as null.
                ret = mw_login.fbLogin(
                        _fb_user._email
                        ,_fb_user._uid
                        ,_fb_user._access_token
                        ,_fb_user._token_expire_date
                        ,null);

                if(ret.isOK()){
                    MdbFbLogin mdb_fb_login =  MdbFbLogin.getInstance(ret.ret_str);
                    ret_msg.arg1 = MsgConsts.MSG_FBLOGIN_SUCCESS;
                    // The stored password is the Facebook uid joined with the access token, so uid
                    // 123 and token abc give 123abc. The last flag is true here, while email login
                    // passes false.
                    p.setLogin(mdb_fb_login.getUid(),_fb_user._uid + _fb_user._access_token,mdb_fb_login.getSignature(),true);

                    //Get user info, and save into preference
                    MwUser mw_user = new MwUser(p);
                    // User info is fetched only after setLogin has stored the new login in the
                    // same MwPref. If the fetch fails, owner info stays unchanged and the login
                    // still counts as a success.
                    MwBase.RetVal user_ret = mw_user.getUserInfo();
                    if(user_ret.isOK()) {
                        p.setOwnerInfoStr(user_ret.ret_str);
                    }


                    // For a new account the success code is replaced with MSG_FBLOGIN_NEW.
                    if(mdb_fb_login.isNew()){
                        ret_msg.arg1 = MsgConsts.MSG_FBLOGIN_NEW;
                    }

                }else{
                    // The failure body is parsed as JSON and its error_string becomes msg.obj. A
                    // missing body, a null error_string or unparsable text leaves obj null, and
                    // the generic message is shown instead.
                    ret_msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                    try{
                        if(ret.ret_str != null){
                            JSONObject ret_json = new JSONObject(ret.ret_str);
                            if(!ret_json.isNull("error_string")){
                                ret_msg.obj = ret_json.getString("error_string");
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }else{
                // A missing Facebook user or missing preferences also counts as a failure, with no
                // error text.
                ret_msg.arg1 = MsgConsts.MSG_LOG_FAILED;
            }



            // The activity is looked up again because it may have gone away during the server
            // calls.
            FragmentActivity act2 = getActivity();
            if(act2 == null)
                return;

            Handler _bg_handler = ((MWMainActivity)act2).getBGHandler();
            if(_bg_handler != null){
                // The result goes to the background handler, tagged with msgId, rather than
                // straight to the UI handler.
                _bg_handler.sendMessage(ret_msg);
            }
        }
    };

    private String errorMsg;

    /**
     * Runs on the UI handler. errorMsg comes from the obj of the last failure message.
     */
    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            loadLayout.setVisibility(View.GONE);
            if(getActivity() != null) {
                if(errorMsg != null){
                    ((MWMainActivity) getActivity()).showMsg(errorMsg);
                }else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.login_failed);
                }
            }
        }
    };
}
