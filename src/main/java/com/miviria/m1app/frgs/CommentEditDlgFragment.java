/*
 * Implements a configurable dialog frame that wraps a caller-supplied child view. Callers
 * configure it through setters for the title, window and child sizes, background, hide flags,
 * outside-tap behaviour, child view and OK callback. onCreateView inflates the frame, fills the
 * title and moves the stored child view into a centered slot. onResume sizes the window and
 * applies the visibility, background and outside-click settings each time the dialog resumes. OK
 * dismisses and hands the child view to the callback, Cancel pops the activity's back stack, and
 * onDestroy takes the child view back out of the frame.
 */
package com.miviria.m1app.frgs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miviria.m1app.R;

public class CommentEditDlgFragment extends DialogFragment {
	public static final String TAG = "comment_edit_dlg_tag";
	
    /**
     * Callback for the OK button; it runs after the dialog is dismissed and receives the view
     * given to setView, or null if none was set.
     */
    public interface onOKClick
    {
    	public void okClick(View view);
    }
 	
	RelativeLayout _comment_edit_layout;
    RelativeLayout _child_layout;
    RelativeLayout _act_btn_layout;
    TextView _title_txt;
    Button _ok_btn;
    Button _cancel_btn;
    onOKClick _on_click;
    /**
     * An empty title means onCreateView keeps whatever text the layout defines for the title.
     */
    String _title_str = "";
    /**
     * When true, onResume makes a tap on the outer layout dismiss the dialog.
     */
    boolean _is_other_area_click_back = false;
    int _background_resource = -1;
    /**
     * Becomes true only when setDlgBackgroundResource receives an id different from the stored
     * one, so the initial -1 is not applied to the layout by default.
     */
    boolean _is_background_change = false;
    View _child_view = null;
    boolean _hide_title = false;
    boolean _hide_act = false;
    /**
     * Passed to Window.setLayout in onResume; the defaults make the window fill the screen.
     */
    int _window_width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    int _window_height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Size used for the child's LayoutParams; -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so by
     * default the child fills the slot.
     */
    int _view_width = -1;
    int _view_height = -1;
    
    public CommentEditDlgFragment() {
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// DialogFragment.onCreate may recompute the shows-dialog flag, so the value is captured
    	// first and restored afterwards, but only on a fresh creation.
    	boolean createBySystem = savedInstanceState == null;
    	boolean isShow = getShowsDialog();
    	super.onCreate(savedInstanceState);
    	if (createBySystem) {
    		setShowsDialog(isShow);
    	}
    	
    	// Theme 0 selects the default theme for STYLE_NORMAL.
    	setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
    
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       // getDialog() is non-null only when the fragment is shown as a dialog; requestFeature has
       // to run before the window gets content, which is why it comes before inflation.
       getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       getDialog().setCanceledOnTouchOutside(true);
   	
       View v = inflater.inflate(R.layout.fragdlg_comment_edit, container, false);
       _title_txt = (TextView)v.findViewById(R.id.title_txt);
       _child_layout = (RelativeLayout) v.findViewById(R.id.child_layout);
       _act_btn_layout = (RelativeLayout) v.findViewById(R.id.act_btn_layout);
       _ok_btn = (Button) v.findViewById(R.id.action_btn);
       _cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
       _comment_edit_layout = (RelativeLayout) v.findViewById(R.id.comment_edit_layout);
       
       // An empty title leaves the layout's own text in place.
       if (_title_str.length() > 0) {
    	   _title_txt.setText(_title_str);
       }
       
       // A child set before this view existed is attached here, using the same centered
       // LayoutParams as setView.
       if (_child_view != null && _child_layout != null) {
    	   _child_layout.removeAllViews();
           LayoutParams param = new LayoutParams(_view_width, _view_height);
           param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
           // Detach from its current parent before adding, since a view with a parent cannot be added
           // again.
           if (_child_view.getParent() instanceof ViewGroup)
               ((ViewGroup) _child_view.getParent()).removeView(_child_view);
           _child_layout.addView(_child_view, param);
       }
       
       // The dialog is dismissed first, then the callback receives _child_view, which may be null.
       _ok_btn.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			CommentEditDlgFragment.this.dismiss();
			if (_on_click != null)
				_on_click.okClick(_child_view);
		}
       });
       
       // Cancel pops the top back-stack entry immediately instead of calling dismiss, so it closes
       // this dialog only when that entry is the one showing it.
       _cancel_btn.setOnClickListener(new OnClickListener(){
   		@Override
   		public void onClick(View arg0) {
   			FragmentManager fm = CommentEditDlgFragment.this.getActivity().getSupportFragmentManager();
   			fm.popBackStackImmediate();
   		}
       });
       
       return v;
   }
   
   /**
    * Updates the live text view when it exists; here an empty string clears the shown text, unlike
    * onCreateView, which keeps the layout's default.
    */
   public void setTitle(String title) {
	   _title_str = title;
	   if (_title_txt != null) {
		   if (_title_str.length() > 0)
			   _title_txt.setText(_title_str);
		   else
			   _title_txt.setText("");
	   }
   }
   
   /**
    * Takes effect at the next onResume.
    */
   public void setWindowSize(int w, int h) {
	   _window_width = w;
	   _window_height = h;
   }
   
   /**
    * Affects only the next attach by setView or onCreateView; a child that is already attached
    * keeps its current params.
    */
   public void setViewSize(int w, int h) {
	   _view_width = w;
	   _view_height = h;
   }
   
   /**
    * The hide flags are read in onResume, so a change made while the dialog is showing appears
    * after the next resume.
    */
   public void setHideTitle(boolean b) {
	   _hide_title = b;
   }
   
   public void setHideActLayout(boolean b) {
	   _hide_act = b;
   }
   
   public void setDlgBackgroundResource(int resource_id) {
	   if (_background_resource != resource_id) {
		   _background_resource = resource_id;
		   _is_background_change = true;
	   }
   }
   
   public void setOtherAreaClickBack(boolean b)
   {
	   _is_other_area_click_back = b;
   }
   
   /**
    * With a live layout, the old children are replaced immediately; otherwise onCreateView
    * attaches the view later. Here v must have no parent, because addView rejects a view that
    * already has one.
    */
   public void setView(View v) {
	   _child_view = v;
       if (_child_layout != null) {
    	   _child_layout.removeAllViews();
           LayoutParams param = new LayoutParams(_view_width, _view_height);
           param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
    	   _child_layout.addView(_child_view,param);
       }
   }
   
   public View getChildView() {
	   return _child_view;
   }
   
   public void setOnOkClick(onOKClick ok) {
	   _on_click = ok;
   }
   
   @Override
   public void onStart() {
       super.onStart();
       getDialog();
   }
   
   @Override
   public void onResume() {
       super.onResume();
       Window window = getDialog().getWindow();

       // The ColorDrawable(0) background is fully transparent, so only the layout's own background
       // shows; size, background and gravity are reapplied on every resume.
       window.setLayout(_window_width, _window_height);
       window.setBackgroundDrawable(new ColorDrawable(0));
       window.setGravity(Gravity.CENTER);

       if(_act_btn_layout != null) {
    	   if (_hide_act == false)
    		   _act_btn_layout.setVisibility(View.VISIBLE);
    	   else
    		   _act_btn_layout.setVisibility(View.GONE);
       }
       
       if(_title_txt != null) {
    	   if (_hide_title == false) {
    		   _title_txt.setVisibility(View.VISIBLE);
    	   }
    	   else {
    		   _title_txt.setVisibility(View.GONE);
    	   }
       }
      
       
       if(_comment_edit_layout != null) {
           if (_is_background_change)
               _comment_edit_layout.setBackgroundResource(_background_resource);
           
           // The listener is installed only when the flag is true; clearing the flag later does
           // not remove a listener that is already set.
           if (_is_other_area_click_back) {
	           _comment_edit_layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					CommentEditDlgFragment.this.dismiss();
				}
	           });
           }
       }
   }
   
   @Override
   public void onDestroy() {
	   super.onDestroy();
	   // Removing the child releases it from this frame, so a caller holding it through
	   // getChildView can attach it elsewhere.
	   if (_child_layout != null) {
		   _child_layout.removeView(_child_view);
	   }
   }   

}
