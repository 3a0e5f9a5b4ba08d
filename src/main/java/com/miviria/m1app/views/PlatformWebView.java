/*
 * Custom layout hosting a WebView that shows an AdsBoard page. refreshWebView is the entry point.
 * A board with a positive height sets the WebView up, loads its URL and makes the view visible,
 * while a null board or a height of zero or less sets it to GONE. hidePlatform collapses the frame
 * and the WebView to zero height without changing visibility. Page links recognised as app
 * commands are dispatched by UtilsMgr instead of being loaded.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdsBoard;
import com.miviria.m1app.utils.UtilsMgr;

public class PlatformWebView extends RelativeLayout{

    private static final String TAG = PlatformWebView.class.getSimpleName();

    private RelativeLayout layoutFrame;
    private WebView webView;

    /**
     * Must be an MWMainActivity whenever a board needs auth, because initViews casts it.
     */
    private Context mContext;
    private AdsBoard adsBoard;

    public PlatformWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_platform_webview, this);
        this.mContext = context;
        findViews();
    }

    private void findViews(){

        layoutFrame = (RelativeLayout) findViewById(R.id.viewPlatformWebView);
        webView = (WebView) findViewById(R.id.viewPlatformWebView_webView);
    }

    /**
     * Expects adsBoard to be set already. refreshWebView assigns it just before calling this
     * method, and every refresh reapplies the settings and reloads the page.
     */
    private void initViews(){

        final String url;
        String tempUrl = adsBoard.getBoardUrl();
        // Any nonzero getNeedAuth value makes the main activity rewrite the URL before loading.
        if (adsBoard.getNeedAuth() != 0)
            tempUrl = ((MWMainActivity)mContext).getBoardUrlWithAuth(tempUrl);
        url = tempUrl;

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Software layers are used on API 11 to 18 and hardware layers from KitKat on. Below
        // Honeycomb the layer type is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            int layerType=View.LAYER_TYPE_SOFTWARE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                layerType=View.LAYER_TYPE_HARDWARE;
            }
            webView.setLayerType(layerType, null);
        }

        // The board height is given in dp and converted by UtilsMgr.dpToPixel. One params object
        // sizes both the frame and the WebView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UtilsMgr.dpToPixel(mContext,adsBoard.getBoardHeight()));
        layoutFrame.setLayoutParams(params);
        webView.setLayoutParams(params);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlStr)
            {
                // Returning true stops the WebView from navigating to the command URL. Returning
                // false lets it load the URL normally.
                if(UtilsMgr.isMwAppCmd(urlStr)){
                    UtilsMgr.sendMwAppCmd(mContext, urlStr);
                    return true;//stop and give up resource
                }

                return false;//continue resource handling
            }

        });
        webView.loadUrl(url);
    }

    public void refreshWebView(AdsBoard mAdsBoard)
    {
        if(mAdsBoard != null && mAdsBoard.getBoardHeight() > 0){

            this.adsBoard = mAdsBoard;
            initViews();
            setVisibility(View.VISIBLE);
        }
        else{
            setVisibility(View.GONE);
        }
    }

    /**
     * Zero height hides the board while the view stays VISIBLE. A later refreshWebView restores
     * the height.
     */
    public void hidePlatform()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        layoutFrame.setLayoutParams(params);
        webView.setLayoutParams(params);
    }
}
