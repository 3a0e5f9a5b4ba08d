/*
 * Shows sync partners in a horizontal list and routes each tap by the partner's data. If the
 * partner has a url and its external-browser flag equals 1, the url is extended with OAuth data
 * from the preferences and opened in a browser. If it has a url and any other flag, a webview
 * command is sent through the app's command channel. If it has no url, its watch type is stored in
 * a shared static field and the main activity switches to the GPS watch page. The host context
 * must be an MWMainActivity.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterPartners;
import com.miviria.m1app.datas.SyncPartner;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePartnersView extends RelativeLayout {

    private static final String TAG = RecyclePartnersView.class.getSimpleName();

    private Context mContext;
    private RecyclerView recyclerViewPartner;
    private ArrayList<SyncPartner> syncPartners;
    private AdapterPartners adapterPartners;
    private MwPref mwPref;

    public RecyclePartnersView(Context context, AttributeSet attrs, ArrayList<SyncPartner> syncPartners) {
        super(context, attrs);

        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;
        this.syncPartners = syncPartners;
        // This cast throws ClassCastException if the view is built in any other context. The cast
        // in the no-url branch depends on the same rule.
        mwPref = ((MWMainActivity) mContext).getPref();

        findViews();
        initViews();
    }

    private void findViews() {
        recyclerViewPartner = this.findViewById(R.id.viewRecycleGroups_list);

    }
    private void initViews() {

        recyclerViewPartner.setHasFixedSize(true);
        adapterPartners = new AdapterPartners(mContext, syncPartners);
        recyclerViewPartner.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPartner.setAdapter(adapterPartners);

        adapterPartners.setAdapterListener(new AdapterPartners.AdapterPartnersListener() {
            @Override
            public void onSelectPartner(SyncPartner partner) {
                if (partner != null) {
                    String url = partner.getUrl();
                    Log.e(TAG, "url>> " + url);
                    if (url != null) {
                        Log.e(TAG, "getExternalBrowser>> " + partner.getExternalBrowser());
                        // Only the exact value 1 opens the external browser; 0 or any other value
                        // falls through to the in-app web view.
                        if (partner.getExternalBrowser() == 1) { // open external browser
                            openExternalBrowser(url);
                        } else {
                            displaySyncView(url);
                        }
                    } else { // no url: open the GPS watch page
                        // The GPS watch page is opened with null arguments, so this static field
                        // is the only partner data passed along on this path, and it must be
                        // assigned before the switch.
                        Consts.watchType = partner.getWatchType();
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GPSWATCH, false, true, null);
                    }
                }
            }
        });
    }

    private void openExternalBrowser(String url) {
        // The browser gets the URL built by the preferences helper, not the partner's raw url.
        String urlOauth = mwPref.genUrlOauth(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOauth));
        mContext.startActivity(intent);
    }

    private void displaySyncView(String url) {
        try {
            // The command sent is "mwapp:" followed by a JSON object with cmd "webview", auth as
            // the string "1", and the partner url.
            JSONObject dObj = new JSONObject();
            dObj.put("cmd", "webview");
            dObj.put("auth", "1");
            dObj.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + dObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
