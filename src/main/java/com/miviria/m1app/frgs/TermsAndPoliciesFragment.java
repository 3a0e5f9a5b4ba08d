/*
 * Shows a screen of tappable rows: a back row that pops the fragment back stack, two rows that
 * open the same privacy-policy page, and one row that opens a community-code page. Each page is
 * opened by building a JSON command with cmd "webview", auth "0" and a url that carries a lang
 * query parameter, then passing "mwapp:" plus that JSON to UtilsMgr.sendMwAppCmd. onAttach caches
 * the context and the activity's preference object, so the host must be an MWMainActivity. The
 * fragment registers with that activity while resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndPoliciesFragment extends MWFragment {
    private static final String TAG = TermsAndPoliciesFragment.class.getSimpleName();
    private static final String URL = "https://www.sportsapp.example/artapp/privacy_policy_app.php?";

    private LinearLayout layoutBack;

    private LinearLayout layoutTermsAndPolicies;
    private LinearLayout layoutDataPolicy;
    private LinearLayout layoutCommunityCode;

    private Context mContext;
    MwPref mwPref;

    @Override
    public int msgId() {
        // Fixed id returned for the MWFragment contract; msgDispatch below handles no messages.
        return 602198;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public static TermsAndPoliciesFragment newInstance() {
        TermsAndPoliciesFragment f = new TermsAndPoliciesFragment();
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_terms_and_policies, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first, because initViews sets listeners on the fields it fills; a
        // missing id in the layout would make initViews throw NullPointerException.
        findViews(view);
        initViews();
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

    private void findViews(View v) {
        layoutBack = v.findViewById(R.id.fragTermsAndPolicies_back);
        layoutTermsAndPolicies = v.findViewById(R.id.fragTermsAndPolicies_termsAndPolicies);
        layoutDataPolicy = v.findViewById(R.id.fragTermsAndPolicies_dataPolicy);
        layoutCommunityCode = v.findViewById(R.id.fragTermsAndPolicies_communityCode);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        layoutTermsAndPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPrivacyPage();
            }
        });
        layoutDataPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPrivacyPage();
            }
        });
        layoutCommunityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommunityCode();
            }
        });
    }

    private void showCommunityCode() {
        // lang is 1 when Consts reports Chinese and 0 otherwise, so a Chinese setting gives a url
        // ending in "?lang=1".
        int lang = Consts.isLanguageChinese() ? 1: 0;

        try {
            JSONObject o = new JSONObject();
            o.put("cmd", "webview");
            o.put("auth", "0");
            o.put("url", "https://www.sportsapp.example/artapp/community_code.php?lang=" + lang);

            // The command is the text "mwapp:" followed by a JSON object holding cmd, auth and
            // url.
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayPrivacyPage() {
        // Uses the same language rule as showCommunityCode; only the page path differs.
        int lang = Consts.isLanguageChinese() ? 1 : 0;

        try {
            JSONObject o = new JSONObject();
            o.put("cmd", "webview");
            o.put("auth", "0");
            o.put("url", "https://www.sportsapp.example/artapp/privacy_policy_app.php?lang=" + lang);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
