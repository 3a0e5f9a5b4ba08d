/*
 * Shows a list of users in a RecyclerView, one inflated row per entry with an avatar, a "name@uid"
 * label and a last-login line. Tapping a row hands that row's user to an optional listener. The
 * adapter keeps the list it is given and changes it in place through add(), which then redraws
 * every row.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterUsers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterUsers";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null: getItemCount() then reports zero and add() creates an empty list first.
     */
    private ArrayList<UserBasicInfo> mList;

    /**
     * When null, row taps are ignored; it is read at tap time, so setting it later also affects
     * rows already shown.
     */
    private AdapterUsersListener listener = null;

    public AdapterUsers(Context context, ArrayList<UserBasicInfo> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setAdapterListener(AdapterUsersListener adapterListener) {
        this.listener = adapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_user_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserBasicInfo userInfo = mList.get(position);
        String imageUrl = userInfo.getIcon();
        // Both branches call the loader for this row's image view; a missing or empty icon passes
        // null as the URL instead of skipping the call.
        if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, ((ViewHolder) holder).userImage,
                    UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(null, ((ViewHolder) holder).userImage,
                    UtilsMgr.getDisplayOptions(), null);
        }
        ((ViewHolder) holder).userName.setText(userInfo.getName() + "@" + userInfo.getUid());
            ((ViewHolder) holder).loginTime.setText(mContext.getString(R.string.item_last_login) + userInfo.getLoginTime());

            ((ViewHolder) holder).infoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onSelectUser(userInfo);
                }
            });
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * With isClean true the contents are replaced, otherwise appended; add must not be null, since
     * addAll throws NullPointerException.
     */
    public void add(ArrayList<UserBasicInfo> add, boolean isClean) {
        if(mList == null)
            mList = new ArrayList<UserBasicInfo>();

        if(isClean) {
            mList.clear();
        }
        mList.addAll(add);
        notifyDataSetChanged();
    }

    public interface AdapterUsersListener {
        public void onSelectUser(UserBasicInfo info);
    }

    /**
     * Looks up the row's four child views once per inflated layout; the casts require the layout
     * to use these view types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        protected LinearLayout infoItem;
        protected BezelImageView userImage;
        protected MwTextView userName;
        protected TextView loginTime;

        public ViewHolder(View v) {
            super(v);

            infoItem = (LinearLayout) v.findViewById(R.id.viewUserInfo_item);
            userImage = (BezelImageView) v.findViewById(R.id.viewUserInfo_image);
            userName = (MwTextView) v.findViewById(R.id.viewUserInfo_name);
            loginTime = (TextView) v.findViewById(R.id.viewUserInfo_loginTime);
        }
    }
}
