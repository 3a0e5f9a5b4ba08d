/*
 * Binds a profile-editing form inside a given LinearLayout to the UserProfile held by MwPref. The
 * constructor finds the child views and fills them from the profile. It also starts background
 * loads of the country and city lists, whose spinners are filled once managers are passed to
 * setCountryMgr and setCityMgr. Tapping the birthday opens a DatePickerView in a SimpleDlg.
 * Tapping the avatar toggles a PhotoFunctionsView whose buttons either raise CHANGE_PHOTO or
 * TAKE_PICTURE on the Event callback or rotate the shown picture in memory. updateData writes the
 * edited values back into that same UserProfile object and reports whether any differed;
 * getPhotoPath then gives the new image path, if any.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.CityMgr;
import com.miviria.m1app.datas.mgrs.CountryMgr;
import com.miviria.m1app.frgs.utils.UrLoadCityTask;
import com.miviria.m1app.frgs.utils.UrLoadCountryTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.Calendar;

public class PersonalEditDataView {

    private static final String TAG = "PersonalEditDataView";
    /**
     * Set by changePhoto, or by updateData after a pending rotation is saved; any non-null value
     * makes updateData report a change.
     */
    String _user_photo_path = null;
    LinearLayout _parent_layout;
	boolean _is_photo_changed;
	Spinner _user_unit_spinner;

    MwPref _pref;
	UserProfile _user_profile;

	boolean _is_data_changed;
	EditText _user_name_edit;
	Spinner _user_country_spinner, _user_city_spinner, _user_gender_spinner;
    TextView _user_date_txt;
	EditText _user_weight_edit;
    EditText heightText;
    EditText maxHeartRateText;
	BezelImageView _user_icon_img;

	/**
	 * Holds the picker from the last confirmed date dialog; it stays null until the user presses
	 * OK at least once, and updateData skips the birthday until then.
	 */
	DatePickerView _date_picker = null;

    Event _evt;

	public static enum EventType{
		NONE,
		LOGOUT,
		UPDATE,
		CHANGE_PHOTO,
        TAKE_PICTURE,
	}

	public interface Event{
		public void doAction(EventType evt_t);
	}
	
	MWStringMgr _str_mgr;
	private Context mContext;
	
	CountryMgr _country_mgr;
	CityMgr _city_mgr;

    public PersonalEditDataView(MwPref pref, LinearLayout layout, Event evt, Context context){
        _pref = pref;
        _user_profile = pref.getUserProfile();
        _parent_layout = layout;
        mContext = context;
        _str_mgr = _pref.getStrMgr();
        _evt = evt;
        findViews();
        initViews();
    }

	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id) {
		  return (E) _parent_layout.findViewById(id);
	}


    public void setCountryMgr(CountryMgr mgr){
        // A null manager is ignored, so the spinner keeps whatever adapter it had.
        if(mgr == null) {
            return;
        }

        this._country_mgr = mgr;

        ArrayAdapter<String> country_adapter = new ArrayAdapter<String>(
                mContext, R.layout.sport_spinner_text, _country_mgr.getCountryNameArray()
        );
        country_adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _user_country_spinner.setAdapter(country_adapter);

        if(_country_mgr != null && _user_profile != null){
            // Moves the spinner to the profile's stored country by mapping its id to a list
            // position.
            _user_country_spinner.setSelection(_country_mgr.id2pos(_user_profile.country_id));
        }

    }

    public void setCityMgr(CityMgr mgr){
        if(mgr == null) {
            return;
        }

        this._city_mgr = mgr;

        ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(
                mContext, R.layout.sport_spinner_text, _city_mgr.getCityNameArray()
        );
        city_adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _user_city_spinner.setAdapter(city_adapter);

        if(_city_mgr != null && _user_profile != null){
            // Selects the profile's stored city the same way, through the city manager's
            // id-to-position mapping.
            _user_city_spinner.setSelection(_city_mgr.id2pos(_user_profile.city_id));
        }
    }

    public UserProfile getUserProfile(){
        return _user_profile;
    }

    public boolean isDataChanged(){
        return _is_data_changed;
    }

    public boolean isPhotoChanged(){
        return _is_photo_changed;
    }

    void findViews(){
        _user_icon_img = (BezelImageView) getView(R.id.user_icon_img);
        _user_name_edit = (EditText) getView(R.id.user_name_edit);
        _user_country_spinner = (Spinner) getView(R.id.user_country_spinner);
        _user_city_spinner = (Spinner) getView(R.id.user_city_spinner);
        _user_gender_spinner = (Spinner) getView(R.id.user_gender_spinner);

        _user_date_txt = (TextView) getView(R.id.user_date_txt);
        heightText = (EditText) getView(R.id.personalEditView_heightText);
        _user_weight_edit = (EditText) getView(R.id.user_weight_edit);
        maxHeartRateText = getView(R.id.personalEditView_maxHeartRateText);
        _user_unit_spinner = getView(R.id.user_unit_spinner);
        photoFunctionsView = getView(R.id.personalEditView_photoFunctions);
    }


    /**
     * Total rotation applied since the view was built, kept in 0, 90, 180 or 270; a nonzero value
     * tells updateData there is an unsaved rotation.
     */
    private int rotateValue = 0; //單位為度數
    /**
     * Working bitmap reused across rotate taps, so each tap turns the previous result rather than
     * reloading the file.
     */
    private Bitmap _temp_bitmap = null;
    private PhotoFunctionsView photoFunctionsView;
    void initViews(){
        // Tags the layout with this object so anything holding the layout can reach the view logic
        // through getTag.
        _parent_layout.setTag(this);

        UrLoadCountryTask country_task = new UrLoadCountryTask(
                mContext, _parent_layout);
        country_task.execute();

        UrLoadCityTask city_task = new UrLoadCityTask(
                mContext, _parent_layout, _user_profile.country_id);
        city_task.execute();

        // A locally saved user image takes precedence; the drawable is shown only if it decoded to
        // a bitmap that is not recycled.
        if(GdFile.isFileExist(_pref.getUserImagePath())) {
            BitmapDrawable drawable = (BitmapDrawable)BitmapDrawable.createFromPath(_pref.getUserImagePath());
            if(_user_icon_img != null && drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                _user_icon_img.setImageDrawable(drawable);
            }
        }
        else if(!TextUtils.isEmpty(_user_profile.img_url)){
			// With no local file, the profile's image URL is loaded into the avatar by the shared
			// image loader.
			UtilsMgr.getImageLoader(mContext).displayImage(_user_profile.img_url, _user_icon_img,
					UtilsMgr.getDisplayOptions(), null
			);
        }
        ArrayAdapter<String> gender_adapter = new ArrayAdapter<String>(
                mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.genders)
        );
        gender_adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _user_gender_spinner.setAdapter(gender_adapter);

		ArrayAdapter<String> _unit_adapter = new ArrayAdapter<String>(
				mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.distance_units)
		);
		_unit_adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_user_unit_spinner.setAdapter(_unit_adapter);

        _user_name_edit.setText(_user_profile.name);
        // The stored gender value is used directly as a spinner position, and updateData writes
        // the position back the same way.
        _user_gender_spinner.setSelection(_user_profile.gender);
        heightText.setText(String.valueOf(_user_profile.height));
        _user_weight_edit.setText(String.valueOf(_user_profile.weight));
        maxHeartRateText.setText(String.valueOf(_user_profile.maxHeartRate));
        // Units are stored 1-based while spinner positions start at 0, so unit 1 selects position
        // 0 and unit 2 selects position 1.
        _user_unit_spinner.setSelection(_user_profile.unit -1);
        _user_date_txt.setText(_user_profile.getBirthday());

        _user_date_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerView date_picker = new DatePickerView(mContext);
				date_picker.setDate(_user_profile.b_year, _user_profile.b_month, _user_profile.b_day);
				// Years offered in the picker are limited to 1916 through 2015.
				date_picker.setYearPickerRange(1916, 2015);
				FragmentTransaction fragmentTransaction = ((MWMainActivity) mContext).getSupportFragmentManager()
						.beginTransaction();
						// Any dialog still registered under the same tag is removed in this
						// transaction, so repeated taps do not stack dialogs.
						Fragment prev =
						((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
						if(prev != null) {
							fragmentTransaction.remove(prev);
						}
				fragmentTransaction.addToBackStack(null);

				SimpleDlg simple = new SimpleDlg(mContext);
				simple.setTitle(R.string.date);
				simple.setView(date_picker.getView());

				simple.setOnOkClick(new SimpleDlg.onOKClick() {
					@Override
					public void okClick(View dlg_view) {
						// The dialog's view tag is expected to carry the DatePickerView; if it is
						// null, the date text and stored picker stay as they were.
						DatePickerView datepickview = (DatePickerView) dlg_view.getTag();

						if(datepickview != null) {
							_date_picker = datepickview;
							Calendar calendar = datepickview.getCalendar();
							// Calendar months start at 0, hence the +1; for example 5 January 1990
							// is shown as 1990/1/5.
							String date = String.valueOf(calendar.get(Calendar.YEAR)) + "/" +
									String.valueOf(calendar.get(Calendar.MONTH)+1) + "/" +
									String.valueOf(calendar.get(Calendar.DATE)) ;
							_user_date_txt.setText(date);
						}
					}
				});

				simple.show(fragmentTransaction, "simple_dlg_tag");
			}
		});

		//使用者圖像
		_user_icon_img.setOnClickListener(new View.OnClickListener() {
			// Passing the current selected state makes a second tap close the panel that the first
			// tap opened.
			@Override
			public void onClick(View v) {
				//判斷是否被重複點選
				refreshPhotoFunctions(_user_icon_img.isSelected());
			}
		});

		//重置照片功能視圖狀態
		photoFunctionsView.setVisibility(View.GONE);

		//照片功能視圖點擊監聽
		photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
			@Override
			public void choosePhoto() {
				if(_evt != null){
					// Passing true deselects the avatar and hides the panel before the host is
					// asked to supply a photo.
					refreshPhotoFunctions(true);
					_evt.doAction(EventType.CHANGE_PHOTO);
				}
			}

			@Override
			public void takePicture() {
				if(_evt != null){
					refreshPhotoFunctions(true);
					_evt.doAction(EventType.TAKE_PICTURE);
				}
			}

			@Override
			public void rotateImage() {
				//照片旋轉90度
				rotateValue = (rotateValue + 90) % 360;
				// Only the on-screen bitmap is turned here; the file is written later by
				// updateData through prepareRotate(0, true). Four taps bring rotateValue back to 0
				// (90, 180, 270, 0), so nothing is saved.
				prepareRotate(90, false);
			}
		});
    }

	//旋轉使用者圖片並顯示
	private void prepareRotate(int rotationAngle, boolean doSave) {
		String imagePath = _pref.getUserImagePath();

		//若 _temp_bitmap 為空且使用者圖片存在
		if (_temp_bitmap == null && GdFile.isFileExist(imagePath)) {
			// The image file is decoded only on the first rotation, while no working bitmap exists
			// yet.
			_temp_bitmap = ((BitmapDrawable) BitmapDrawable.createFromPath(imagePath)).getBitmap();
		}
		// The bitmap returned by rotateBitmap replaces the working copy and is what gets
		// displayed.
		_temp_bitmap = _pref.rotateBitmap(imagePath, _temp_bitmap, rotationAngle, doSave);

		if (_user_icon_img != null && _temp_bitmap != null && !_temp_bitmap.isRecycled()) {
			_user_icon_img.setImageBitmap(_temp_bitmap);
		}
	}

	//照片功能視圖是否顯示
	private void refreshPhotoFunctions(boolean isSelected) {

		// The selected state is flipped: false becomes true and shows the panel, true becomes
		// false and hides it.
		_user_icon_img.setSelected(!isSelected);

		//判斷是否顯示照片功能視圖
		if (!isSelected) {
			photoFunctionsView.setVisibility(View.VISIBLE);
		} else {
			photoFunctionsView.setVisibility(View.GONE);
		}
	}

	public void changePhoto(String path) {

        File f = new File(path);

        // Paths that do not name a regular file are ignored, leaving the photo state untouched.
        if(f.isFile()) {
        	String newImgPath = _pref.createNewImage(path);
        	// The result is recorded even when it is null, and a null result reports the failure
        	// in a toast.
        	_user_photo_path = newImgPath;

        	if(newImgPath != null){
                Drawable d = Consts.fileNewDrawable(newImgPath);
                if(d != null){
                    _user_icon_img.setImageDrawable(d);
                }
                else{
                    Toast.makeText(mContext, "error! fileNewDrawable", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(mContext, "error! createNewImage", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each field is compared with the profile and copied into it only when it differs. The return
     * value is true if any field changed or a new photo path exists.
     */
    public boolean updateData(){

		boolean is_data_changed = false;

		//更新user_profile的資料
		//當旋轉值不為零，需將_temp_bitmap暫存的結果更新至使用者圖片路徑
		if (rotateValue != 0) {
			// A zero angle with doSave true is passed once rotations are done, and the user
			// image path then becomes the photo to upload.
			prepareRotate(0, true);
			// Setting the photo path to the rotated image also makes the photo check below report
			// a change.
			_user_photo_path = _pref.getUserImagePath();
		}

        String new_str = _user_name_edit.getText().toString();
    	// An empty name is not accepted; the profile keeps its previous name.
    	if(new_str != null && !TextUtils.isEmpty(new_str)
			&& !TextUtils.equals(new_str, _user_profile.name)){
    		_user_profile.name = new_str;
    		is_data_changed = true;
    	}

		// Country and city are compared only after their managers have been set; a selected
		// position is mapped back to an id with pos2Id.
		if(_country_mgr != null && _user_profile.country_id != _country_mgr.pos2Id(_user_country_spinner.getSelectedItemPosition())){
    		_user_profile.country_id = _country_mgr.pos2Id(_user_country_spinner.getSelectedItemPosition());
    		is_data_changed = true;
    	}

		if(_city_mgr != null && _user_profile.city_id != _city_mgr.pos2Id(_user_city_spinner.getSelectedItemPosition())){
    		_user_profile.city_id = _city_mgr.pos2Id(_user_city_spinner.getSelectedItemPosition());
    		is_data_changed = true;
    	}
		
		if(_user_profile.gender != _user_gender_spinner.getSelectedItemPosition()){
    		_user_profile.gender = _user_gender_spinner.getSelectedItemPosition();
    		is_data_changed = true;
    	}

		// Birthday is compared only if a date was confirmed in the dialog at least once; the month is
		// stored 1-based.
		if(_date_picker != null) {
			Calendar calendar = _date_picker.getCalendar();
			if(_user_profile.b_year != calendar.get(Calendar.YEAR)
					|| _user_profile.b_month != calendar.get(Calendar.MONTH) + 1
					|| _user_profile.b_day != calendar.get(Calendar.DAY_OF_MONTH)) {
				_user_profile.b_year = calendar.get(Calendar.YEAR);
				_user_profile.b_month = calendar.get(Calendar.MONTH) + 1;
				_user_profile.b_day = calendar.get(Calendar.DAY_OF_MONTH);

				is_data_changed = true;
			}
		}

		if(_user_photo_path != null){
    		is_data_changed = true;
    	}

		// Empty height or weight fields are skipped, and values of zero or below are ignored. For
		// example, a height of "0" leaves the stored height unchanged.
		if(heightText.getText().length() != 0) {
			double new_val = Double.parseDouble(heightText.getText().toString());
			if (new_val > 0 && _user_profile.height != new_val) {
				_user_profile.height = new_val;
				is_data_changed = true;
			}
		}

		if(_user_weight_edit.getText().length() != 0) {
			double new_val = Double.parseDouble(_user_weight_edit.getText().toString());
			if (new_val > 0 && _user_profile.weight != new_val) {
				_user_profile.weight = new_val;
				is_data_changed = true;
			}
		}

        if (maxHeartRateText.getText().length() != 0) {
            // The heart-rate field is parsed as a whole number, and only positive values replace
            // the stored one.
            int new_val = Integer.parseInt(maxHeartRateText.getText().toString());
            if (new_val > 0 && _user_profile.maxHeartRate != new_val) {
                _user_profile.maxHeartRate = new_val;
                is_data_changed = true;
            }
        }

		if(_user_profile.unit != _user_unit_spinner.getSelectedItemPosition()+1){
			// Position 1 maps to UNIT_IMPERIAL and every other position to UNIT_METRIC.
			_user_profile.unit = (_user_unit_spinner.getSelectedItemPosition() == 1) ? UserProfile.UNIT_IMPERIAL : UserProfile.UNIT_METRIC;
			is_data_changed = true;
		}
    	
    	return is_data_changed;
    }
    
    public String getPhotoPath(){
    	return _user_photo_path;
    }
    
}
