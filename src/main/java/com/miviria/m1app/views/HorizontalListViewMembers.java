/*
 * Builds the member row once, in the constructor: a UserInfoAdapter is filled with the given
 * members and set as this view's adapter, and its clicks are passed on through whichever listener
 * is set later.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.datas.UserInfoAdapter;

import java.util.ArrayList;

/**
 * A horizontal row of round member avatars (UserInfoAdapter / CircleUserView); a tap on one hands
 * that member to the listener.
 */
public class HorizontalListViewMembers extends MyHorizontalListView {

    /**
     * Read at click time, so the listener may be set after construction; until then taps are
     * ignored.
     */
    private HorizontalViewClickListener listener = null;

    public interface HorizontalViewClickListener {
        void onClick(MwUserInfo mwUserInfo);
    }

    public HorizontalListViewMembers(Context context, AttributeSet attrs, ArrayList<MwUserInfo> members) {
        super(context, attrs);
        UserInfoAdapter adapter = new UserInfoAdapter(context);
        adapter.setupUserInfoAdapterListener(new UserInfoAdapter.UserInfoAdapterListener() {
            @Override
            public void onClick(MwUserInfo userInfo) {
                // Taps arrive through the adapter's own listener.
                if (listener != null)
                    listener.onClick(userInfo);
            }
        });
        adapter.add(members, true);
        setAdapter(adapter);
    }

    public void setupHorizontalViewClickListener(HorizontalViewClickListener listener) {
        this.listener = listener;
    }
}
