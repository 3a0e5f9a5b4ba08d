/*
 * Shows a message with two buttons that both leave this screen through the host activity's
 * replaceFragment. Cancel switches to the LOGIN fragment and the login button switches to
 * LOGIN_NEW, with the same flags and a null argument. The message is passed to newInstance and
 * shown in the text view once the views exist. onAttach caches the context and the activity's
 * MwPref, and the fragment is registered with the activity only while resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class LoginFbFragment extends MWFragment {

    private final static String TAG = "LoginFbFragment";

    private Context mContext;

    private TextView textView;
    private Button buttonLogin;
    private Button buttonCancel;

    private String msg;

    MwPref mwPref;

    public static LoginFbFragment newInstance(String msg) {
        LoginFbFragment fragment = new LoginFbFragment();
        // With a null argument msg stays null, and the text view is then given null.
        if (msg != null) {
            fragment.msg = msg;
        }
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Casting the context requires the host to be MWMainActivity, and the preference object is
        // fetched here before any view exists.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_fb, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews dereferences the view fields it fills.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 602201;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        textView = view.findViewById(R.id.loginFBNewFrag_msg);
        buttonLogin = view.findViewById(R.id.loginFBNewFrag_newLogin);
        buttonCancel = view.findViewById(R.id.loginFBNewFrag_cancel);
    }

    private void initViews() {
        textView.setText(msg);
        buttonCancel.setOnClickListener(v -> ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.LOGIN, false, true, null));

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.LOGIN_NEW, false, true, null);
            }
        });
    }
}
