/*
 * Hosts a WebView whose address comes either from the url argument or, for a recorded track, from
 * a route-detail address built from the track's target id. The WebViewClient turns certain store
 * addresses into app navigation. After some pages finish loading, it injects script that calls
 * back into InJavaScriptLocalObj, which is registered under two names. Those callbacks run off the
 * main thread, so they check the volatile pageUrl written by the client and post their dialogs to
 * the main looper. The input fields of the store-return page are gathered into JSON and broadcast
 * inside this app, and then the fragment pops itself.
 */
package com.miviria.m1app.frgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RecordTrack;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.DownloadFIleTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebFragment extends MWFragment {

    private static final String TAG = WebFragment.class.getSimpleName();

    /**
     * Compared for exact equality both when a page finishes and inside showSource, so a script
     * call made while any other page is current is ignored.
     */
    private static final String CVS_STORE_RETURN_URL = "https://www.runner-portal.example/api/wc_v1/chooseCVSStoreReturn.php";

    /**
     * Written on the UI thread by the WebViewClient and read on the WebView's JavaScript bridge
     * thread, hence volatile.
     */
    private volatile String pageUrl;

    private WebView webView;
    private TextView textView;
    private ImageView imageViewClose;

    private Context mContext;

    private RecordTrack recordTrack;
    private MwPref mwPref;

    public static WebFragment newInstance(String url) {
        WebFragment frag = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Only the field is set and no arguments bundle is attached; onViewCreated reads the url
     * argument only when recordTrack is null.
     */
    public static WebFragment newInstance(RecordTrack recordTrack) {
        WebFragment frag = new WebFragment();
        if(recordTrack != null)
            frag.recordTrack = recordTrack;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity)context).getPref();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String url;
        // With a track, the route-detail page for its target id is loaded, and the download link
        // below is offered.
        if(recordTrack != null) {
            url = "https://www.runner-portal.example/artapp/route_detail_app.php?routeId=" + recordTrack.getTargetId();
        }
        else {
            url = getArguments().getString("url");
        }

        findViews(view);

        textView.setVisibility(View.GONE);
        // When recordTrack is set this prefix check always passes, since url was built from the
        // same prefix; a plain url argument never shows the link.
        if(url.startsWith("https://www.runner-portal.example/artapp/route_detail_app.php") && recordTrack != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareDownloadTrack(recordTrack);
                }
            });
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // One bridge class is exposed under two names, so the injected scripts can reach
        // showSource through cvs_return and linePayConfirm through linepay_confirm.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "cvs_return");
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "linepay_confirm");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url>> " + url);
                // Returning true cancels the WebView's own load, because the app command or the
                // fragment change takes its place.
                if(UtilsMgr.isMwAppCmd(url)) {
                    UtilsMgr.sendMwAppCmd(mContext, url);
                    return true;
                }
                else if(url != null){
                    if(url.equals("https://www.runner-portal.example/store/checkout")){
                        // Checkout is redirected to its "-app" variant, in place of the original URL.
                        view.loadUrl(url+"-app");
                        return true;
                    }
                    else if(url.equals("https://www.runner-portal.example/store/")){
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
                        return true;
                    }
                    else if(url.startsWith("https://www.runner-portal.example/store/my-account?view-order=")){
                        // For order views the fragment pops itself but still returns false, so the
                        // WebView goes on loading that address.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else if (url.startsWith("https://www.runner-portal.example/store/checkout/order-received")){
                        getActivity().getSupportFragmentManager().popBackStack();
                        String order_id = Consts.getOrderId(url);
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, order_id);
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded at start as well as at finish, so showSource compares against the page
                // that is loading.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished url>> " + url);
                pageUrl = url;

                // Hands the whole html element's markup, wrapped in head tags, to showSource for
                // parsing.
                if(url.equals(CVS_STORE_RETURN_URL)) {
                    view.loadUrl("javascript:window.cvs_return.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                if(url.contains("https://www.runner-portal.example/api/wc_v1/linePayConfirm.php")){
                    // Passes the body markup to linePayConfirm, which treats only the exact text
                    // "0" as success.
                    view.loadUrl("javascript:window.linepay_confirm.linePayConfirm(document.getElementsByTagName('body')[0].innerHTML);");
                }

                if(url.contains("https://www.runner-portal.example/product/online_marathon/5/order.php")){
                    // Logs the app event each time this page finishes loading, reloads included.
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent("fb_mobile_level_achieved");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            // Returning true tells the WebView the dialog is handled here; the page's confirm()
            // call waits until result.confirm or result.cancel is called.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        // Confirming also reloads the page 500 ms later through refreshWebView.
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
                // always resolved.
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });
        webView.loadUrl(url);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void findViews(View view){
        webView = view.findViewById(R.id.webFrag_web);
        textView = view.findViewById(R.id.webFrag_webText);
        imageViewClose = view.findViewById(R.id.webFrag_close);
    }

    private void broadcastCvsReturn(JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.setAction("PREF_CVS_RETURN");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("PREF_CVS_RETURN", new Gson().toJson(jsonObject));
        mContext.sendBroadcast(intent);
        // The web page is left as soon as the store data has been broadcast.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void prepareDownloadTrack(RecordTrack recordTrack) {
        if(recordTrack != null) {
            // The download runs in the background; its result is taken in onPostExecute.
            new DownloadFIleTask(mwPref, recordTrack.getBinZipPath()) {
                @Override
                protected void onPostExecute(Boolean isGetGpx) {
                    // Runs on the main thread after the download; success opens GPSWATCH with the
                    // track, and failure shows a toast naming the route id.
                    if(isGetGpx) {
                        Log.e(TAG, "Download gpx ok!");
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GPSWATCH, false, true, recordTrack);
                    }
                    else {
                        String msg = "Download failed! routeId: " + recordTrack.getTargetId();
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    private void refreshWebView(){
        // A Handler with no looper argument binds to the calling thread, which is the main thread
        // here because the caller is a dialog button click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);
    }

    private void showAlert(final String message) {
        // Bound to the main looper explicitly, because showAlert is called from the JavaScript
        // bridge thread, where no dialog can be shown.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {}

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d(TAG, "showSource>> " + html);

            // Drops calls that arrive while a different page is current.
            if(!CVS_STORE_RETURN_URL.equals(pageUrl)) {
                return;
            }

            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            // Each input element becomes one JSON entry keyed by its id attribute; a later input
            // with the same id replaces the earlier value.
            Elements elements = doc.select("input");

            // With no inputs on the page nothing is broadcast and the fragment stays open.
            if(elements != null && elements.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                for(Element element : elements){
                    String id = element.attr("id");
                    Log.d(TAG, "id: " + id + ", value: " + element.attr("value"));

                    String value = element.attr("value");

                    try {
                        jsonObject.put(id, value);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                broadcastCvsReturn(jsonObject);
            }
        }

        @JavascriptInterface
        public void linePayConfirm(String s) {
            // Anything but the exact string "0" counts as failure and shows an alert, including
            // null or the same digit wrapped in markup; the fragment pops in both cases.
            if(s == null || !TextUtils.equals(s, "0")) {
                showAlert(mContext.getString(R.string.line_pay_payment_was_unsuccessful));
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
