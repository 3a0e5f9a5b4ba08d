/*
 * Builds the edit form for one race record inside an existing LinearLayout. The constructor turns
 * the race's items into parallel id and label arrays. findViews then looks up the child widgets
 * and wires the time picker, the spinner and the add buttons, and initViews shows the user's
 * avatar, name and the current date. The host adds photo and certificate thumbnails through
 * addPhoto and addCert, and removing one goes through a confirmation dialog. The finish time is
 * written into the shared RaceRecord as soon as the picker is confirmed, while updateRaceRecord
 * copies the remaining form values in on demand. The parent's context must be an MWMainActivity,
 * because both dialogs use its fragment manager.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.datas.RaceRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.util.List;

public class RaceRecordEditView {
	private static final String TAG = RaceRecordEditView.class.getSimpleName();
	/**
	 * Fired by the add-certificate and add-photo buttons. The view picks no image itself: a
	 * thumbnail appears only when addCert or addPhoto is called.
	 */
	public interface Event {
		public void addPhoto ();
		public void addCert ();
	}
	
	Event _evt;
	Context mContext;
	
	RelativeLayout _user_layout;
	BezelImageView _user_icon_img;
	TextView _user_name_txt, _user_workout_date_txt;

	Spinner _race_type_spinner;
	/**
	 * Parallel arrays indexed like the race items and the spinner rows. Entries for null items, or
	 * for items whose intervalNo() is not positive, stay null.
	 */
	String _race_item_ids[];
	String _race_item_list[];
	ImageView _race_type_img;
	
	/**
	 * Captured once in initViews and shown as the workout date; it is not refreshed afterwards.
	 */
	Time _ctime;
	
	TextView _sport_time_txt;
	EditText _total_rank_edit, _total_num_edit, _grp_rank_edit, _grp_num_edit, _sport_desc_edit;
	ImageButton _sport_add_photo_imgbtn, _sport_add_cert_imgbtn;
	LinearLayout _photos_layout, _cert_layout;
	
	LinearLayout _parent_layout;
	
	Race _race;
	RaceRecord _race_record;
	UserProfile _user_profile;	

	
	// modify race record
	public RaceRecordEditView (ViewGroup parent, Event evt, UserProfile user_profile, Race race, RaceRecord rr, MWStringMgr str_mgr ) {
		_evt = evt;
		_user_profile = user_profile;
		_race = race;
		_race_record = rr;
		_str_mgr = str_mgr;
		
		mContext = parent.getContext();

		// Example: three items where the second has intervalNo 0 give ids [a, null, c], and the
		// spinner still lists three rows with a blank middle one. A null or empty item list leaves
		// both arrays null.
		List <RaceItem> ris = _race.getRaceItems();
		if (ris != null && ris.size() > 0) {
			_race_item_ids = new String[ris.size()];
			_race_item_list = new String[ris.size()];
			for (int i=0; i<ris.size(); i++) {
				RaceItem ri = ris.get(i);
				if (ri != null && ri.intervalNo() > 0) {
					_race_item_ids[i] = ri.getId();
					_race_item_list[i] = ri.getItemString();
				}
			}
		}
		
		// The parent must be a LinearLayout that already contains the form's children, since
		// findViews searches it and getView returns it unchanged.
		_parent_layout = (LinearLayout) parent;
		

		// Order matters: initViews writes into the widgets that findViews looks up.
		findViews();
		initViews();
	}
	
	public View getView() {
		
		return _parent_layout;
	}
	
	/**
	 * Replaces null labels with an empty string so every spinner row has text to show. When there
	 * are no race items, it returns an empty array and the spinner stays empty.
	 */
	private String[] displayItems() {
		if (_race_item_list == null)
			return new String[0];
		String[] items = new String[_race_item_list.length];
		for (int i=0; i<_race_item_list.length; i++)
			items[i] = _race_item_list[i] != null ? _race_item_list[i] : "";
		return items;
	}
	
	void findViews() {
		_race_type_img = (ImageView) _parent_layout.findViewById(R.id.race_type_img);
		
		_user_layout = (RelativeLayout) _parent_layout.findViewById(R.id.user_layout);
		_user_icon_img = (BezelImageView) _parent_layout.findViewById(R.id.user_icon_img);
		_user_name_txt = (TextView) _parent_layout.findViewById(R.id.user_name_txt);
		_user_workout_date_txt = (TextView) _parent_layout.findViewById(R.id.user_workout_date_txt);
		
		_race_type_spinner = (Spinner) _parent_layout.findViewById(R.id.race_item_spinner);
		
		_sport_time_txt = (TextView) _parent_layout.findViewById(R.id.sport_time_txt);
		
		_total_rank_edit = (EditText) _parent_layout.findViewById(R.id.total_rank_edit);		
		_total_num_edit = (EditText) _parent_layout.findViewById(R.id.total_attend_num_edit);
		_grp_rank_edit = (EditText) _parent_layout.findViewById(R.id.group_rank_edit);
		_grp_num_edit = (EditText) _parent_layout.findViewById(R.id.group_attend_num_edit);
		
		_sport_desc_edit = (EditText) _parent_layout.findViewById(R.id.sport_desc_edit);
		
		_sport_add_cert_imgbtn = (ImageButton) _parent_layout.findViewById(R.id.add_cert_imgbtn);
		_cert_layout = (LinearLayout) _parent_layout.findViewById(R.id.cert_layout);

		_sport_add_photo_imgbtn = (ImageButton) _parent_layout.findViewById(R.id.add_photo_imgbtn);
		_photos_layout = (LinearLayout) _parent_layout.findViewById(R.id.photos_layout);

		
		// init views
		_sport_time_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerView timepicker = new TimePickerView(_parent_layout.getContext(), false);
				 
				FragmentTransaction ft = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
				Fragment prev = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
				if (prev != null) {
			    	ft.remove(prev);
			    }
			    ft.addToBackStack(null);
			    
			    SimpleDlg dlg = new SimpleDlg(_parent_layout.getContext());
				dlg.setTitle(R.string.time);
				dlg.setView(timepicker.getView());
				dlg.setOnOkClick(new SimpleDlg.onOKClick() {
					@Override
					public void okClick(View view) {
						// If the confirmed view carries no picker in its tag, neither the record
						// nor the label changes.
						TimePickerView picker = (TimePickerView) view.getTag();
						if (picker != null) {
							// The time is stored as total seconds. Example: 1 h 2 m 3 s gives 3600
							// + 120 + 3 = 3723, and the label reads 01h:02m:03s.
							_race_record._offical_time_interval = picker.getHour()*3600 + picker.getMin()*60 + picker.getSec();
							String TimeString = String.format("%02dh:%02dm:%02ds", picker.getHour(), picker.getMin(), picker.getSec());
							_sport_time_txt.setText(TimeString);
						}
					}
				});
				dlg.show(ft, "simple_dlg_tag");
				
			}
		});
		
		
		// init view
		ArrayAdapter adapter_race_item = new ArrayAdapter(_parent_layout.getContext(), R.layout.sport_spinner_text, displayItems());
		adapter_race_item.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_race_type_spinner.setAdapter(adapter_race_item);
		
		// Button taps do nothing while _evt is null.
		_sport_add_cert_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_evt != null)
					_evt.addCert();
			}
		});
		
		
		_sport_add_photo_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_evt != null)
					_evt.addPhoto();
			}
		});
	}
	void initViews() {
		
		_ctime = new Time();
		_ctime.setToNow(); // 取得系统时间。
		

		// A local avatar file is preferred, and it is used only if it decoded to a bitmap that is
		// not recycled. Otherwise the URL goes to the image loader, and with neither the icon
		// keeps its layout default.
		if (GdFile.isFileExist(_user_profile.img_path)) {
			final BitmapDrawable db = (BitmapDrawable) BitmapDrawable.createFromPath(_user_profile.img_path);
			if (_user_icon_img != null && db != null && db.getBitmap() != null && !db.getBitmap().isRecycled()) {
				_user_icon_img.setImageDrawable(db);
			}			
		} else if (!TextUtils.isEmpty(_user_profile.img_url)){
			UtilsMgr.getImageLoader(_parent_layout.getContext())
					.displayImage(_user_profile.img_url, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
		}
		
		_user_name_txt.setText(_user_profile.name);
		// Time.month counts from 0, so 1 is added; month 0 shows as 01. The result is
		// year-month-day, a newline, then hour:minute.
		_user_workout_date_txt.setText(String.format("%1$04d-%2$02d-%3$02d\n%4$02d:%5$02d", _ctime.year, _ctime.month+1, _ctime.monthDay, _ctime.hour, _ctime.minute));

	}
	MWStringMgr _str_mgr;

	/**
	 * Inflates a detached thumbnail row and binds it through PhotoItemView; its remove callback
	 * targets the certificate row. With set_raceinfo false, only the thumbnail is shown and the
	 * record is untouched. Each call adds another thumbnail, but the record keeps a single
	 * certificate, which the latest call replaces.
	 */
	public void addCert(PhotoItem photo_item, boolean set_raceinfo) {
		
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_photo_item, null);
		
		new PhotoItemView(layout, photo_item, new PhotoItemView.Event () {
			@Override
			public void photoRemove(PhotoItem pi) {
				confirmRemove(_cert_layout, pi);
			}
		});
		_cert_layout.addView(layout);
		_cert_layout.setVisibility(View.VISIBLE);

		if (set_raceinfo)
			_race_record._cert = photo_item;
	}
	
	
	/**
	 * Same as addCert but for the photo row. With set_raceinfo true, the item is appended to the
	 * record's photos instead of replacing a single field.
	 */
	public void addPhoto(PhotoItem photo_item, boolean set_raceinfo) {
		
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_photo_item, null);
		
		new PhotoItemView(layout, photo_item, new PhotoItemView.Event () {
			@Override
			public void photoRemove(PhotoItem pi) {
				confirmRemove(_photos_layout, pi);
			}
		});
		_photos_layout.addView(layout);
		_photos_layout.setVisibility(View.VISIBLE);
		
		if (set_raceinfo)
			_race_record.addPhoto(photo_item);
	}
	
	/**
	 * Fields are assigned in order, so if one number fails to parse, the fields before it are
	 * already updated and the rest keep their old values; null is then returned, and the next call
	 * assigns them all again.
	 */
	public RaceRecord updateRaceRecord() {
		try {
		
		// The spinner position indexes the id array. A selected item whose intervalNo was not
		// positive yields a null id.
		_race_record._item_id = _race_item_ids[_race_type_spinner.getSelectedItemPosition()];
		// Integer.parseInt rejects an empty field and values outside the int range. Example: "12"
		// becomes 12, while "" makes the method return null.
		_race_record._total_people = Integer.parseInt(_total_num_edit.getText().toString());
		_race_record._total_rank = Integer.parseInt(_total_rank_edit.getText().toString());
		_race_record._grp_people = Integer.parseInt(_grp_num_edit.getText().toString());
		_race_record._grp_rank = Integer.parseInt(_grp_rank_edit.getText().toString());
		_race_record._description = _sport_desc_edit.getText().toString();
		
		} catch (NumberFormatException exception) {
			return null;
		}
		
		// Returns the same RaceRecord instance that was passed to the constructor, so the caller
		// and this view share its state.
		return _race_record;
	}

	
	/**
	 * Removal happens only when the user confirms and the item is not null; cancelling leaves the
	 * row and the record unchanged.
	 */
	private void confirmRemove(final LinearLayout layout, final PhotoItem photo_item) {
		String str = mContext.getString(R.string.confirm_to_remove_photo);

		FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
		SimpleConfirmDialogFragment cf = new SimpleConfirmDialogFragment();
		cf.setDisplayContent(str, null, null);
		cf.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
			@Override
			public void onClick(boolean will_confirm) {
				if (will_confirm) {
					if (photo_item != null) {
						removePhoto(layout, photo_item);
					}
				}
			}
		});
		cf.show(ft, TAG);
	}
	
	/**
	 * Used for both rows. The cast requires photoItem._view_obj to be the PhotoItemView whose base
	 * view sits in the given layout. The record always drops the item from its photos and clears
	 * its certificate only when that is the same instance.
	 */
	private void removePhoto(LinearLayout layout, PhotoItem photoItem) {
		Log.d(TAG, "addPhoto removePhoto");
		// An empty layout makes this a no-op, and the record is left unchanged as well.
		if (layout != null && layout.getChildCount() > 0) {
			layout.removeView(((PhotoItemView)photoItem._view_obj).getBaseView());
			layout.postInvalidate();
			
			if (_race_record != null) {
				_race_record.removePhoto(photoItem);
				if (_race_record._cert == photoItem)
					_race_record._cert = null;
			}
			
			// The row (photos or certificate) hides once it has no thumbnails left.
			if (layout.getChildCount() <= 0) {
				layout.setVisibility(View.GONE);
			}
		}
	}
}
