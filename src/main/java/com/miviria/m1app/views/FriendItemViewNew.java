/*
 * Binds a Friend to a selectable row, either reusing a row passed in through its ViewHolder tag or
 * inflating item_friend_new. initViews shows the avatar, the decoded name and a radio button that
 * mirrors the friend's select status, and it hides the delete button. Releasing a touch on the
 * row, or tapping the radio button, runs updateSelectStatus. That method flips the status stored
 * on the Friend, sets the button to match and passes the new value to the optional ViewListener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class FriendItemViewNew {
    private final static String TAG = FriendItemView.class.getSimpleName();
    private final static Boolean DEBUG = Boolean.TRUE;

    /**
     * Called after every toggle with the friend's new selection state.
     */
    public interface ViewListener {
        void onSelect(boolean isSelect);
    }

    private Context mContext;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private Friend mFriend;
    /**
     * Stays null until setViewListener is called; without it, a toggle still updates the Friend
     * and the button.
     */
    private ViewListener listener = null;

    /**
     * Initial object and view.
     */
    public FriendItemViewNew(Context context, View v, Friend friend) {
        mContext = context;
        mFriend = friend;

        // On reuse, the holder comes from the row's tag, so v must be a row built earlier by this
        // class.
        if (v == null) {
            // Inflate a new view
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.item_friend_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();
            view.setTag(viewHolder);
        } else {
            // Reuse view
            viewHolder = (ViewHolder) v.getTag();
            parentLayout = (RelativeLayout) v;
        }
        initViews();
    }

    public void setViewListener(ViewListener l) {
        listener = l;
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.friendItem = (LinearLayout) parentLayout.findViewById(R.id.itemFriendNew_item);

        viewHolder.personalImage = (BezelImageView) parentLayout.findViewById(R.id.itemFriendNew_personalImage);
        viewHolder.personalName = (MwTextView) parentLayout.findViewById(R.id.itemFriendNew_personalName);
        viewHolder.selectButton = (RadioButton) parentLayout.findViewById(R.id.itemFriendNew_radioButton);

        viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemFriendNew_header);
        viewHolder.layoutDelete = (ImageButton) parentLayout.findViewById(R.id.itemFriendNew_delete);
    }

    /*
        Init the text of views.
     */
    void initViews() {
        // Set GONE on every bind, so a reused row never shows the delete button.
        viewHolder.layoutDelete.setVisibility(View.GONE);

        String url = mFriend.getImgUrl();

        if (url != null && !TextUtils.isEmpty(url)) {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(url, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(null, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
        }

        String name = Html.fromHtml(mFriend.getName()).toString();
        viewHolder.personalName.setText(name);
        viewHolder.personalName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));

        // Cleared first so that a reused row checked for an earlier friend does not stay checked
        // for an unselected one.
        viewHolder.selectButton.setChecked(false);
        if (mFriend.getSelectStatus())
            viewHolder.selectButton.setChecked(true);

        // Only ACTION_UP toggles. Returning true for ACTION_DOWN is what lets the row receive the
        // later UP event of the same gesture.
        viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        updateSelectStatus(mFriend);
                        break;
                }
                return true;
            }
        });

        // A RadioButton's own click only checks it and never unchecks it. updateSelectStatus then
        // sets the state from the stored value: if it was true, the button ends unchecked, so the
        // button works as a toggle.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectStatus(mFriend);
            }
        });
    }

    private void updateSelectStatus(Friend friend) {
        // The flipped value goes to the Friend, the button and the listener alike, so all three
        // show the same state after each toggle.
        Boolean isSelect = friend.getSelectStatus();
        friend.setSelectStatus(!isSelect);

        viewHolder.selectButton.setChecked(!isSelect);

        if (listener != null) {
            listener.onSelect(!isSelect);
        }
    }

    /**
     * View holder reference.
     */
    class ViewHolder {
        LinearLayout friendItem;
        LinearLayout layoutHeader;

        BezelImageView personalImage;
        MwTextView personalName;
        RadioButton selectButton;

        ImageButton layoutDelete;
    }
}
