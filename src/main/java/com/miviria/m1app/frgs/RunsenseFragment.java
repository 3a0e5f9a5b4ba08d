/*
 * Shows a web page inside a WebView and lets that page run script, answer its confirm() prompts
 * through a native dialog, and keep every link it follows inside the same view. The preference
 * object is read in onCreate, the WebView is found and configured in onViewCreated, and the page
 * address is built and loaded on each onResume, so those lifecycle steps must keep that order.
 * Confirming the page's prompt reloads the page half a second later. While resumed, the fragment
 * is registered with the main activity, and pausing removes it again.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class RunsenseFragment extends MWFragment {
   @SuppressWarnings("unused")
   private static final String TAG = "RunsenseFragment";

   /**
    * Set in findViews; every later use assumes onViewCreated has already run.
    */
   private WebView webView;
   /**
    * Context saved in onAttach and used to build the confirm dialog and read its title string.
    */
   private Context mContext;
   /**
    * Taken from the main activity in onCreate; loadRunsenseUrl needs it to build the address it
    * loads.
    */
   MwPref _pref;

   @Override
   public void onResume() {
      super.onResume();
      ((MWMainActivity) getActivity()).addFrag(this);

      // Loading here rather than in onViewCreated means the page is fetched again each time the
      // fragment returns to the foreground.
      loadRunsenseUrl();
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
   public void msgDispatch(Message msg) {

   }

   @Override
   public int msgId() {
      return 0;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      _pref = ((MWMainActivity) getActivity()).getPref();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_garmin_connect, container, false);
      return view;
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
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      // This lets the page's script open windows; without multiple-window support they load in
      // this view, and the WebView client below keeps the navigation in this view.
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setSupportMultipleWindows(false);

      // Passing true also deletes the disk cache, so each new view starts with no cached page
      // files and no back history.
      webView.clearCache(true);
      webView.clearHistory();

      webSettings.setUseWideViewPort(true);

      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.dlg_msg_stop_syncing_runsense));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                          result.confirm();

                          // Reloads after answering yes so the page is fetched fresh; the delay
                          // comes from refreshWebView.
                          refreshWebView();
                       }
                    });

            builder.setNeutralButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                          result.cancel();
                       }
                    });

            // Without this, Back or an outside tap could close the dialog without calling either
            // result method, leaving the script's prompt unanswered.
            builder.setCancelable(false);
            builder.create();

            // show the dialog
            builder.show();
            return true;
         }
      });

      // keep loading on WebView.
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded into this same WebView, and returning true stops the
            // system from handing the URL to another app.
            webView.loadUrl(url);
            return true;
         }
      });
   }

   private void loadRunsenseUrl() {
      String url = "https://www.runclub.example/api/epson_v1/SynchronizeEpson.php";
      // The fixed address goes through the preference helper's generateUrl with true, and the
      // WebView opens whatever that returns.
      String syn_url = _pref.generateUrl(url, true);
      webView.loadUrl(syn_url);
   }

   private void refreshWebView() {
      // A Handler made without a Looper binds to the calling thread's looper; here that is the UI
      // thread running the dialog button, so reload runs there after 500 ms.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            webView.reload();
         }
      }, 500);
   }
}
