/*
 * Shows a web page in a WebView, with a back bar and a loading overlay. onAttach takes the
 * preferences from the hosting MWMainActivity, and genUserTermPath later reads the uid, signature
 * and password from them. onViewCreated wires the views and loads the bare base URL. onResume
 * always runs after that; it registers the fragment with the activity and loads the same page
 * again with auth, token, uid and lang query parameters, and onPause unregisters it. initViews
 * shows the loading overlay and onPageFinished hides it; nothing shows it again.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UserTermFragment extends MWFragment {

    private static final String TAG = UserTermFragment.class.getSimpleName();

    /**
     * The trailing "?" lets genUserTermPath append the encoded query directly; initViews loads it
     * as is, with an empty query.
     */
    private static final String URL = "https://www.app-host.example/artapp/privacy_policy_app.php?";

    MwPref mwPref;

    private Context mContext;

    private WebView webView;

    private LinearLayout layoutBack, layoutLoading;

    public static UserTermFragment newInstance() {
        return new UserTermFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The cast assumes the host is MWMainActivity; any other host throws ClassCastException
        // here.
        MWMainActivity activity = (MWMainActivity) this.mContext;
        mwPref = activity.getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_user_term, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        MWMainActivity activity =(MWMainActivity) getActivity();
        activity.addFrag(this);

        // The query is rebuilt on every resume, so the token is computed again each time the
        // fragment comes back to the foreground.
        webView.loadUrl(genUserTermPath());
    }

    @Override
    public void onPause() {
        super.onPause();

        MWMainActivity activity =(MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragUserTerm_back);
        webView = (WebView) view.findViewById(R.id.fragUserTerm_webView);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragUserTerm_loading);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pops the top entry of the activity's back stack, not this fragment by name.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        layoutLoading.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // The cache and history are cleared before the first load, so a copy cached by an earlier
        // visit is not shown.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true tells WebView that
                // the app handled the navigation.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This runs for every finished page, including the base-URL load that onResume's
                // load replaces.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(URL);
    }

    private String genUserTermPath() {

        // The pairs keep this order: auth, token, uid, lang. URLEncodedUtils.format
        // percent-encodes each one as UTF-8 and joins them with "&". For example, uid "12" and
        // lang 1 end the URL with "&uid=12&lang=1".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        // The token comes from MwBase.getToken, applied to the stored signature and password.
        params.add(new BasicNameValuePair("token", MwBase.getToken(mwPref.getSignature(), mwPref.getPassword())));
        params.add(new BasicNameValuePair("uid", mwPref.getUid()));
        int lang = UserProfile.getDefaultLanguageId();
        params.add(new BasicNameValuePair("lang", String.valueOf(lang)));
        return URL + URLEncodedUtils.format(params, "UTF-8");
    }

    @Override
    public int msgId() {
        // msgDispatch below is empty, so any message given to this fragment is ignored.
        return 602196;
    }

    @Override
    public void msgDispatch(Message msg) {

    }


}
