/*
 * Shows a list of ranking entries held as JSON objects, one row per entry with its "title" as
 * text. Tapping a row reads that entry's "type" and asks the host app, through
 * UtilsMgr.sendMwAppCmd, to open a web view on the ranking page for that type. The rows can be
 * replaced or extended through add, which always triggers a full redraw.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterWorldRankings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> mList;

    private MwPref mwPref;

    /**
     * The context must be an MWMainActivity, because it is cast to one to read its preferences;
     * any other Context fails with ClassCastException.
     */
    public AdapterWorldRankings(Context context, ArrayList<JSONObject> list) {
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * With no list yet, the given list is adopted as it is, so later changes go into that same
     * object. Otherwise isNew clears the rows first, and a null list adds nothing, so add(null,
     * true) empties the view.
     */
    public void add(ArrayList<JSONObject> list, boolean isNew) {
        if (mList == null) {
            mList = list;
        } else {
            if (isNew) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_world_ranking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // An entry missing "title" or "type" throws JSONException, which is printed and leaves
            // the row only partly bound.
            final JSONObject jObj = mList.get(position);
            try {
                ((ViewHolder) holder).textView.setText(jObj.getString("title"));

                // Read once here and captured, so a tap acts on the entry bound at this moment.
                final String rankingType = jObj.getString("type");
                ((ViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRankingAll(rankingType);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textView;

        public ViewHolder(View v) {
            super(v);

            layoutFrame = (LinearLayout) v.findViewById(R.id.itemWorldRanking_frame);
            textView = (TextView) v.findViewById(R.id.itemWorldRanking_text);
        }
    }

    /**
     * Builds a command object with cmd "webview", auth "0" and a url made of the ranking page plus
     * "?type=" and the raw type, so type "A" gives a url ending in "?type=A". The object is sent
     * as text after the "mwapp:" prefix.
     */
    private void showRankingAll(String type) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("cmd", "webview");
            jsonReq.put("auth", "0");

            StringBuilder builder = new StringBuilder();

            builder.append("https://www.racehub.example/artapp/ranking_app.php")
                    .append("?type=")
                    .append(type);

            jsonReq.put("url", builder.toString());

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonReq.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
