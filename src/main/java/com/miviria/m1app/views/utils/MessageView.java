/*
 * Inflates the view_message layout without attaching it, so the caller must add getView() to a
 * parent; setMessage fills its single text view from either a string or a string resource id.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.R;

public class MessageView {

    Context _cxt;
    LinearLayout _parent_view;

    TextView _message_txt;

    public MessageView(Context ctx) {
        _cxt = ctx;
        LayoutInflater inflater = LayoutInflater.from(_cxt);
        _parent_view = (LinearLayout) inflater.inflate(R.layout.view_message, null);
        _message_txt = (TextView) _parent_view.findViewById(R.id.message_txt);

    }

    public LinearLayout getView() {
        return _parent_view;
    }

    public void setMessage(String message){
        _message_txt.setText(message);
    }

    /**
     * An int is treated as a resource id, not as text to show.
     */
    public void setMessage(int message_res_id){
        _message_txt.setText(message_res_id);
    }

}
