/*
 * Shows a dialog with a title, a caller-supplied child view and an OK button row. The title
 * resource id and child view are stored in fields, so they can be set before or after the view
 * exists: onCreateView applies stored values, and setTitle/setView update live widgets once they
 * exist. onResume sizes and centres the window from dimension resources. The OK button dismisses
 * the dialog and then passes the child view to the OK listener. onDestroy calls the dismiss
 * listener and detaches the child.
 */
package com.miviria.m1app.views.dlgs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

/**
 * a simple dialog,with a text title,a child view,an action button (OK)
 */
public class SimpleDlg extends DialogFragment {
    /**
     * Fragment tag; SimpleDlgNew looks up and shows dialogs under this same tag.
     */
    public final static String TAG="simple_dlg_tag";
    static final int CORNER_RADIUS_DP=10;		//corner border radius in dp
    static final int BORDER_WIDTH_DP=5;		//corner border width in dp
    TextView _title_txt;
    RelativeLayout _child_layout;
    RelativeLayout _act_btn_layout;
    Button _act_btn;
    int _width;
    int _height;
    int _margin;
    /**
     * When true (the default), onResume forces the window to _width by _height.
     */
    boolean _set_wh=true;
    /**
     * 0 means no title; only positive ids are applied.
     */
    int _title_res_id=0;
    View _child_view=null;
    boolean _hide_ok=false;

    public SimpleDlg() {
        super();
    }
    public SimpleDlg(Context context) {
        super();
    }

    /**
     * set the dialog size or not
     *
     * @param trig
     */
    public void setChangeSize(boolean trig) {
        _set_wh=trig;
    }

    /**
     * to set the dialog to hide OK button
     *
     * @param yes
     *          true or false
     */
    public void setHideOK(boolean yes) {
        _hide_ok=yes;
    }

    @Override
    public void onCreate(Bundle saved_instance_state) {
        // No saved state means this is a fresh creation, not a restore.
        boolean visible=saved_instance_state==null;
        // Read before super.onCreate, which can overwrite the shows-dialog flag; on a fresh
        // creation the caller's value is put back afterwards.
        boolean show_dlg=getShowsDialog();
        super.onCreate(saved_instance_state);
        if(visible) {
            setShowsDialog(show_dlg);
        }

        // Must run before the dialog is built so it gets no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle saved_instance_state) {

        // Relies on the fragment being shown as a dialog so getDialog() is non-null; the feature
        // request has to come before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Pixel sizes kept for onResume (window size) and for the child margins here and in
        // setView.
        _width=getResources().getDimensionPixelSize(R.dimen.dlg_pop_width);
        _height=getResources().getDimensionPixelSize(R.dimen.dlg_pop_small_height);
        _margin=getResources().getDimensionPixelSize(R.dimen.dlg_child_view_margin);

        // load layout
        View fragmentView=inflater.inflate(R.layout.dlg_simple,parent,false);

        _title_txt=(TextView)fragmentView.findViewById(R.id.title_txt);
        _child_layout=(RelativeLayout)fragmentView.findViewById(R.id.child_layout);
        _act_btn_layout=(RelativeLayout)fragmentView.findViewById(R.id.act_btn_layout);
        _act_btn=(Button)fragmentView.findViewById(R.id.action_btn);


        // add children
        if(_title_res_id>0) {
            _title_txt.setText(_title_res_id);
        }
        // The child fills the child layout, centred, with _margin on every side.
        if(_child_view!=null&&_child_layout!=null) {
            _child_layout.removeAllViews();
            RelativeLayout.LayoutParams child_para=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            child_para.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            child_para.setMargins(_margin,_margin,_margin,_margin);
            // A view can have only one parent and addView throws if it already has one, so a child
            // kept from an earlier view (for example after recreation) is detached first.
            _child_layout.removeView(_child_view);
            // remove from previous parent
            if(_child_view.getParent()!=null)
                ((ViewGroup)_child_view.getParent()).removeView(_child_view);
            _child_layout.addView(_child_view,child_para);
        }


        _act_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses before notifying, so the listener still gets the child view and can
                // read what the user entered in it.
                dismiss();
                if(_on_click!=null) {
                    _on_click.okClick(_child_view);
                }
            }
        });
        if(_hide_ok) {
            // GONE, not INVISIBLE, so the hidden button row takes no space.
            _act_btn_layout.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /**
     * set dialog title
     *
     * @param res_id
     *            resource id, pass 0 to clear the title text
     */
    public void setTitle(int res_id) {
        _title_res_id=res_id;
        // Before onCreateView the id is only stored and applied there.
        if(_title_txt!=null) {
            if(res_id>0) {
                _title_txt.setText(res_id);
            } else {
                _title_txt.setText("");
            }
        }
    }

    /**
     * set the dialog to contain a view,such a ListView
     */
    public void setView(View view) {
        _child_view=view;
        // With no layout yet the view is only stored; onCreateView attaches it.
        if(_child_layout!=null) {
            _child_layout.removeAllViews();
            RelativeLayout.LayoutParams child_para=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            child_para.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            child_para.setMargins(_margin,_margin,_margin,_margin);
            _child_layout.addView(_child_view,child_para);
        }

    }

    /**
     * return current child view
     */
    public View getChildView() {
        return _child_view;
    }

    /********************************* on OK button click ************************************/
    public interface onOKClick {
        public void okClick(View v);
    }
    onOKClick _on_click;

    /**
     * listen to the OK button is clicked
     *
     * @param listener
     */
    public void setOnOkClick(onOKClick listener) {
        _on_click=listener;
    }

    /********************************** on dialog dismiss ***********************************/
    public interface onDismiss {
        public void onDismiss();
    }
    onDismiss onDismiss;

    public void setOnDismiss(onDismiss listener) {
        onDismiss=listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume; the size comes from the dimensions read in onCreateView.
        if(_set_wh) {
            Window window=getDialog().getWindow();
            window.setLayout(_width,_height);
            window.setGravity(Gravity.CENTER);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(onDismiss!=null) {
            onDismiss.onDismiss();
        }

        // remove the child view
        if(_child_layout!=null) {
            _child_layout.removeView(_child_view);
        }
    }
}
