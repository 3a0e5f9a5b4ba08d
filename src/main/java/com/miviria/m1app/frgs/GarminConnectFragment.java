/*
 * Shows a sync web page in a WebView, opening it with the user's auth, token and uid plus a fixed
 * version in the query string. The URL is rebuilt and reloaded on each onResume from the
 * preferences read in onCreate. Confirm prompts from the page appear as native dialogs; pressing
 * OK answers the page and reloads it after a short delay. Links the page opens stay inside the
 * same WebView.
 */
package com.miviria.m1app.frgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GarminConnectFragment extends MWFragment {

    private static final String TAG = "GarminConnectFragment";

    /**
     * Base URL; connectPath appends the encoded query right after the trailing question mark.
     */
    private static final String URL = "https://www.sync-service.example/api/v1/GarminConnectSynchronize.php?";

    private WebView webView;
    private Context mContext;
    /**
     * Read in onCreate, which runs before onResume, so it is set before connectPath reads it.
     */
    MwPref _pref;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Reloading here means each return to the screen starts the page again with a newly built
        // URL.
        loadGarminConnectUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_garmin_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        webView = (WebView) view.findViewById(R.id.fragGarminConnect_webView);
    }

    private void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // Cache and history are cleared so that an earlier session's page is neither shown nor
        // reachable by going back.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.dlg_msg_stop_synchronous_garmin_connect));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        refreshWebView();
                    }
                });
                builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // Not cancelable, so the dialog closes only through a button and the JsResult is
                // answered either way.
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps navigation inside this WebView instead of handing
            // links to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void loadGarminConnectUrl() {
        String path = connectPath();
        webView.loadUrl(path);
    }

    private void refreshWebView() {
        // The Handler is bound to the calling thread's looper, here the UI thread of the dialog
        // click, and the reload runs 500 ms after OK.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    /**
     * Builds the query with URLEncodedUtils, which percent-encodes each value in UTF-8 and joins
     * the pairs with "&". For example, a uid of 42 makes the URL end with "uid=42&version=2".
     */
    private String connectPath() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        // MwBase derives the token from the stored signature and password.
        params.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _pref.getUid()));
        params.add(new BasicNameValuePair("version", "2"));
        String param = URLEncodedUtils.format(params, "UTF-8");
        String url = URL + param;
        return url;
    }
}
