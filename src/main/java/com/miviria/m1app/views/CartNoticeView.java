/*
 * Lists cart notices by inflating a container and adding one NoticeTextView for each notice
 * string, in the order getNotices returns them. A null notice, a null string list or an empty list
 * adds nothing.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCartNotice;

import java.util.ArrayList;

public class CartNoticeView extends RelativeLayout {

    private Context mContext;

    private LinearLayout layout;

    private MallCartNotice cartNotice;

    public CartNoticeView(Context context, AttributeSet attrs, MallCartNotice notice) {
        super(context, attrs);
        inflate(getContext(),R.layout.view_cart_notice, this);

        mContext = context;
        cartNotice = notice;

        findViews();
        initViews();
    }

    private void findViews() {
        layout = (LinearLayout)findViewById(R.id.viewCartNotice_list);
    }

    private void initViews() {
        // Both the notice and its list are checked, since either being null would throw on the
        // lines that follow.
        if (cartNotice!=null && cartNotice.getNotices()!=null){
            ArrayList<String> strings = cartNotice.getNotices();
            for (int j=0;j<strings.size();j++){
                String s = strings.get(j);
                NoticeTextView textView = new NoticeTextView(mContext,null,s);
                layout.addView(textView);
            }
        }
    }
}
