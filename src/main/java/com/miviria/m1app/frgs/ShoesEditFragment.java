/*
 * Lets the user manage a list of shoes. A PersonalEditShoesView, built in onViewCreated, reports
 * add, edit and remove requests through _shoes_evt. Add and edit open an edit dialog, whose OK
 * handler passes the edited Shoes to UrAddShoesTask or UrUpdateShoesTask. Remove opens a
 * confirmation dialog, which passes the chosen pair to UrDelShoesTask; every task is given the
 * list's view. Picking a photo launches an image-picker activity, and onActivityResult turns the
 * returned Uri into a file path and feeds it to the open ShoesEditView. onCreate must run before
 * any dialog opens, since it loads the preferences and string manager the dialogs use.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrAddShoesTask;
import com.miviria.m1app.frgs.utils.UrDelShoesTask;
import com.miviria.m1app.frgs.utils.UrUpdateShoesTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditShoesView;
import com.miviria.m1app.views.ShoesEditView;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.utils.MessageView;

public class ShoesEditFragment extends MWFragment {
	/**
	 * Uses the same event kinds as PersonalEditShoesView; only doAction switches on it, and NONE
	 * falls to the default branch, which does nothing.
	 */
	public enum EventType {
		NONE,
		SHOES_ADD,
		SHOES_EDIT,
		SHOES_REMOVE,
	}
	
	/**
	 * Filled in onCreate only when the main activity returns a preference object; showShoesEditDlg
	 * reads _str_mgr, so it relies on that having happened.
	 */
	MwPref _pref;	
	UserProfile _user = null;
	MWStringMgr _str_mgr = null;
	
	LinearLayout _user_shoes_layout;
	RelativeLayout _add_shoes_progess_layout;
	PersonalEditShoesView _shoes_view; 
	View view = null;
	
	/**
	 * Set only by newInstance(Like); otherwise they stay false and -1 and are passed to the list
	 * view as they are.
	 */
	boolean _is_personal_se = false;
	String _personal_name;
	long _personal_id = -1;
	/**
	 * Holds the pair chosen for removal from the remove request until the OK click; a later remove
	 * request overwrites it before OK is pressed.
	 */
	Shoes _shoes_for_del;
	/**
	 * Set in onAttach and used only to resolve a picked image's Uri to a path.
	 */
	private Context mContext;

	/**
	 * Listener handed to the list view; each branch works through getActivity(), so it must fire
	 * while the fragment is attached.
	 */
	PersonalEditShoesView.Event _shoes_evt = new PersonalEditShoesView.Event() {
		@Override
		public void doAction(PersonalEditShoesView.EventType event,
				Shoes d) {
			switch(event){
			case SHOES_ADD:
				showShoesEditDlg(null);
				break;
			case SHOES_EDIT:
				showShoesEditDlg(d);
				break;
			case SHOES_REMOVE:
			{
				_shoes_for_del = d;
				final MessageView m_vu = new MessageView(getActivity());
				m_vu.setMessage(R.string.confirm_to_delete_shoes);
	
				// A dialog already shown under the same tag is removed in the same transaction,
				// and the transaction goes on the back stack so Back dismisses the new dialog.
				FragmentTransaction ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
				Fragment prev = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag"); 
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				
				SimpleDlg dlg = new SimpleDlg(getActivity());
				dlg.setTitle(R.string.delete);
				dlg.setView(m_vu.getView());
	
				dlg.setOnOkClick(new SimpleDlg.onOKClick(){
					@Override
					public void okClick(View v) {
						// Reads _shoes_for_del when OK is clicked, not the d in effect when the
						// dialog opened.
						UrDelShoesTask task = new UrDelShoesTask(
								getActivity(), _shoes_view.getView(), _shoes_for_del);
						task.execute();
					}
					
				});
				
				dlg.show(ft, "simple_dlg_tag");
				
			}
			break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Hold the most recently opened edit dialog and its form; addPhoto writes to _shoes_edit_view,
	 * so only the latest form receives a picked photo.
	 */
	CommentEditDlgFragment _shoes_edit_dlg = null;
	ShoesEditView _shoes_edit_view = null;
	/**
	 * Opens the form for d, or an empty form when d is null; the form's isNew() later decides
	 * between adding and updating.
	 */
	void showShoesEditDlg(Shoes d){
		
		_shoes_edit_view = new ShoesEditView(getActivity(), _pref, d, new ShoesEditView.Event(){
			@Override
			public void changePhoto() {
				Intent photoPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        // 20005 is the request code onActivityResult checks to recognise this pick.
		        startActivityForResult(photoPicker, 20005);
			}
		});
		
		FragmentTransaction ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
		Fragment prev = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag"); 
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		_shoes_edit_dlg = new CommentEditDlgFragment();
		_shoes_edit_dlg.setTitle(_str_mgr.getString(R.string.user_shoes));
		_shoes_edit_dlg.setView(_shoes_edit_view.getView());

		_shoes_edit_dlg.setOnOkClick(new CommentEditDlgFragment.onOKClick(){
			@Override
			public void okClick(View v) {
				// isNew, setDefault and getShoes are read before updateShoes runs; when
				// updateShoes returns false no task is started.
				boolean is_new = _shoes_edit_view.isNew();
				boolean is_default = _shoes_edit_view.setDefault(); 
				Shoes shoes = _shoes_edit_view.getShoes();
				boolean ans = _shoes_edit_view.updateShoes();
				
				if(ans){
					String pic_path = _shoes_edit_view.getShoesImgPath();
					if( is_new ){
						//Add New Shoes
						_add_shoes_progess_layout.setVisibility(View.VISIBLE);
						_user_shoes_layout.setVisibility(View.GONE);
						UrAddShoesTask task = new UrAddShoesTask(
								getActivity(), _shoes_view.getView(), shoes, pic_path, is_default, _add_shoes_progess_layout);
						task.execute();
					}
					else{
						//Update Shoes
						_shoes_view.setActionProgressBar(shoes);
						UrUpdateShoesTask task = new UrUpdateShoesTask(
								getActivity(), _shoes_view.getView(), shoes, pic_path, is_default);
						task.execute();
					}
				}
				
			}
		});
		
		_shoes_edit_dlg.show(ft, "simple_dlg_tag");
	}
	
	public static ShoesEditFragment newInstance() {
		ShoesEditFragment frag = new ShoesEditFragment();
		return frag; 
	}
	
	/**
	 * A non-null Like switches the fragment to that person's shoes; its id must be a decimal
	 * string in long range, for example "42" gives 42L, otherwise Long.parseLong throws
	 * NumberFormatException.
	 */
	public static ShoesEditFragment newInstance(Like like) {
		ShoesEditFragment frag = new ShoesEditFragment();
		if(like!=null){
			frag._is_personal_se = true;
			frag._personal_name = like.getName();
			frag._personal_id = Long.parseLong(like.getId());	
		}
		return frag;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to MWMainActivity, so the fragment can only live in that activity.
        _pref = ((MWMainActivity)getActivity()).getPref();
        if( _pref != null )
        {
        	_user = _pref.getUserProfile();
        	_str_mgr = _pref.getStrMgr();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
               Bundle savedInstanceState) {
		// The inflated view is kept in a field; if an earlier one is still attached to a parent,
		// it is detached first.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// An InflateException is swallowed, and the previous view, or null, is returned instead.
		try {
			view = inflater.inflate(R.layout.frag_shoes_edit, container, false);
		} catch (InflateException e) {
		}
		return view;
	}
	
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Each time the menu is built, the action bar is reset to standard navigation with the
		// shoes title.
		ActionBar action_bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		action_bar.setDisplayShowTitleEnabled(true);
		action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		action_bar.setTitle(R.string.user_shoes);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		RelativeLayout rl_shoes_edit = (RelativeLayout) view.findViewById(R.id.personal_edit_layout);
		_add_shoes_progess_layout = (RelativeLayout) view.findViewById(R.id.add_shoes_progess_layout);
		// The list view is built after inflation with the values set by newInstance(Like); the
		// listener and both dialogs use _shoes_view, so they depend on this step.
		_shoes_view = new PersonalEditShoesView(_pref, rl_shoes_edit, _shoes_evt, _personal_id, _is_personal_se);
		_user_shoes_layout = (LinearLayout) view.findViewById(R.id.user_shoes_layout);
	}
	
	public void onDestroyView(){	
		super.onDestroyView();
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume(){
		super.onResume();
    	((MWMainActivity)getActivity()).addFrag(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
    	((MWMainActivity)getActivity()).removeFrag(this);
	}
	
	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		// Fixed id reported to the main activity; msgDispatch ignores every message.
		return 398336;
	}
	
	/**
	 * Handles the fragment's own EventType the same way _shoes_evt handles the list view's events.
	 */
	public void doAction(EventType event, Shoes d) {
		switch(event){
		case SHOES_ADD:
			showShoesEditDlg(null);
			break;
		case SHOES_EDIT:
			showShoesEditDlg(d);
			break;
		case SHOES_REMOVE:
		{
			_shoes_for_del = d;
			final MessageView m_vu = new MessageView(getActivity());
			m_vu.setMessage(R.string.confirm_to_delete_shoes);

			FragmentTransaction ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
			Fragment prev = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag"); 
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			
			SimpleDlg dlg = new SimpleDlg(getActivity());
			dlg.setTitle(R.string.delete);
			dlg.setView(m_vu.getView());

			dlg.setOnOkClick(new SimpleDlg.onOKClick(){
				@Override
				public void okClick(View v) {
					UrDelShoesTask task = new UrDelShoesTask(
							getActivity(), _shoes_view.getView(), _shoes_for_del);
					task.execute();
				}
				
			});
			
			dlg.show(ft, "simple_dlg_tag");
			
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with non-null data and Uri gets this far. From KitKat on,
		// MyFileUtils.getPath is tried first and Consts.getPath is the fallback; older versions
		// use Consts.getPath alone. If no path is found, the photo stays as it was.
		if (requestCode == 20005) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null){
					Uri selectedImage = data.getData();
					if (selectedImage != null){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				            String path = MyFileUtils.getPath(mContext, selectedImage);
				            if (path != null){
				            	addPhoto(path);
				            }else {
				            	path = Consts.getPath(mContext, selectedImage);
				            	if (path != null){
				            		addPhoto(path);
				            	}
				            }
				        }else {
				        	String path = Consts.getPath(mContext, selectedImage);
				        	if (path != null){
				        		addPhoto(path);
				        	}
				        }							
					}
				}
			}
		}		
	}
	
	/**
	 * Does nothing when no edit form has been opened yet.
	 */
	private void addPhoto(String path){
		if (path != null && _shoes_edit_view != null){
			_shoes_edit_view.updatePhoto(path);
		}
	}
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
