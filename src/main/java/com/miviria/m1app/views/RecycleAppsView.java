/*
 * Shows a horizontal list of sync partners and starts the matching app when one is tapped. The
 * constructor inflates the shared list layout, takes the preferences from the hosting activity,
 * then finds the list and wires up the adapter and its tap listener. A tap goes from the adapter
 * listener to openApps. If the package has no launch intent, its store page is opened. For one
 * specific package, the launch intent is turned into a send intent that carries the OAuth token as
 * plain text.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.datas.AdapterApps;
import com.miviria.m1app.datas.SyncPartner;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecycleAppsView extends RelativeLayout {

    private static final String TAG = RecycleAppsView.class.getSimpleName();

    private Context mContext;
    private RecyclerView recyclerView;
    private ArrayList<SyncPartner> syncPartners;
    private AdapterApps adapterApps;
    private MwPref mwPref;

    public RecycleAppsView(Context context, AttributeSet attrs, ArrayList<SyncPartner> syncPartners) {
        super(context, attrs);

        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;
        // The context must be an MWMainActivity, otherwise this cast throws ClassCastException
        // when the view is built.
        mwPref = ((MWMainActivity) context).getPref();
        this.syncPartners = syncPartners;

        // findViews must run before initViews, because initViews uses recyclerView and would throw
        // NullPointerException on a null field.
        findViews();
        initViews();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);

    }

    private void initViews() {

        recyclerView.setHasFixedSize(true);
        adapterApps = new AdapterApps(mContext, syncPartners);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapterApps);

        // A tap on a null partner is ignored, so openApps never receives a missing package name
        // from here.
        adapterApps.setAdapterListener((partner) -> {
            if (partner != null) {
                openApps(partner.getPackageName());
            }
        });
    }

    private void openApps(String packageName) {
        Log.e(TAG, "openApps: " + packageName);
        PackageManager manager = mContext.getPackageManager();
        // A null result means the package is not installed or has no launcher activity.
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            // not installed: open its store page
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } else {
            // The launch intent keeps its target component, so changing only the action, extra and
            // type delivers the token to that same app instead of a plain launch.
            if (packageName.equals("com.newec.mysport")) {
                String oauthToken = MwBase.getOauthTokenStr(mwPref);
                Log.e(TAG, "putExtra: oauth token");
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, oauthToken);
                i.setType("text/plain");
            }

            i.addCategory(Intent.CATEGORY_LAUNCHER);
            mContext.startActivity(i);
        }
    }
}
