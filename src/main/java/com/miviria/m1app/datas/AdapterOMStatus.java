/*
 * Shows OnlineMarathonStatus items in two kinds of row, chosen per item by its stored type. Type 2
 * builds a WebView row that loads the item's view URL; every other type builds a normal row with
 * award icon, title and description. In both kinds a tap sends the item's click action through
 * UtilsMgr.sendMwAppCmd. The constructor casts the context to MWMainActivity to read its MwPref,
 * so the adapter must be created with that activity. add fills or replaces the list and redraws
 * all rows.
 */
package com.miviria.m1app.datas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterOMStatus extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OnlineMarathonStatus> mList;
    private Context mContext;
    private MwPref mwPref;
    private LayoutInflater mInflater;

    public AdapterOMStatus(Context context, ArrayList<OnlineMarathonStatus> list) {
        mContext = context;
        mwPref = ((MWMainActivity)mContext).getPref();
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 2, including the 0 returned for an empty list, inflates the
        // normal row.
        switch (viewType) {
            case 2:
                return new ViewHolderWeb(mInflater.inflate(R.layout.item_recycle_om_status_webview, parent, false));
            case 1:
            default:
                return new ViewHolderNormal(mInflater.inflate(R.layout.item_recycle_om_status_normal, parent, false));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final OnlineMarathonStatus omStatus = mList.get(position);

        // The holder class, not the item, picks the branch, so it follows what onCreateViewHolder
        // built for this view type.
        if (holder instanceof ViewHolderNormal) {
            String icon = omStatus.getAwardPath();
            // Only a non-empty award path starts an image load.
            if (!TextUtils.isEmpty(icon)) {
                UtilsMgr.getImageLoader(mContext).displayImage(icon, ((ViewHolderNormal) holder).imageView, UtilsMgr.getDisplayOptions(), null);
            }

            ((ViewHolderNormal) holder).textViewTitle.setText(omStatus.getRaceName());
            ((ViewHolderNormal) holder).textViewDesc.setText(omStatus.getRaceDesc());
            ((ViewHolderNormal) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilsMgr.sendMwAppCmd(mContext, omStatus.getClickAction());
                }
            });
        } else if (holder instanceof ViewHolderWeb) {
            // WebView settings are applied on every bind before the load, with JavaScript enabled
            // because the loaded page may need it.
            String url = omStatus.getViewUrl();
            ((ViewHolderWeb) holder).webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            ((ViewHolderWeb) holder).webView.getSettings().setJavaScriptEnabled(true);
            ((ViewHolderWeb) holder).webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // API 19 and later render the WebView on a hardware layer, API 11 to 18 on a software
            // layer, and older versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((ViewHolderWeb) holder).webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    ((ViewHolderWeb) holder).webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            ((ViewHolderWeb) holder).textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilsMgr.sendMwAppCmd(mContext, omStatus.getClickAction());
                }
            });
            ((ViewHolderWeb) holder).webView.loadUrl(url);
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's stored type is narrowed to int and returned as the view type; an empty or
        // null list yields 0.
        return (mList != null && mList.size() > 0) ? (int)mList.get(position).getType() : 0;
    }

    /**
     * list must not be null, since addAll would throw; isClear true replaces the contents, false
     * appends, then every row is redrawn.
     */
    public void add (ArrayList<OnlineMarathonStatus> list, boolean isClear){
        if (mList == null) {
            mList = new ArrayList<OnlineMarathonStatus>();
        }

        if (isClear) {
            mList.clear();
        }

        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Row for every type but 2: award icon, title and description inside a clickable frame.
     */
    class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewTitle, textViewDesc;

        public ViewHolderNormal (View view) {
            super(view);
            layoutFrame = view.findViewById(R.id.itemRecycleOmStatusNormal_frame);
            imageView = view.findViewById(R.id.itemRecycleOmStatusNormal_icon);
            textViewTitle = view.findViewById(R.id.itemRecycleOmStatusNormal_title);
            textViewDesc = view.findViewById(R.id.itemRecycleOmStatusNormal_desc);
        }
    }

    /**
     * Row for type 2: a WebView for the item's page plus a text view that takes the click.
     */
    class ViewHolderWeb extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected WebView webView;
        protected TextView textView;

        public ViewHolderWeb (View view) {
            super(view);
            layoutFrame = view.findViewById(R.id.itemRecycleOmStatusWeb);
            webView = (WebView) view.findViewById(R.id.itemRecycleOmStatusWeb_view);
            textView = (TextView) view.findViewById(R.id.itemRecycleOmStatusWeb_content);
        }
    }
}
