/*
 * Builds the add/edit shoes form from a layout, fills it from a Shoes, and writes it back when
 * asked. The constructor fixes the unit type and the Shoes to edit, then initViews loads the
 * fields. The caller calls updateShoes to check and copy the typed values, setDefault for the
 * default flag, and reads getShoesImgPath after updatePhoto has been called from its changePhoto
 * handler. Distances are shown in miles or km but always stored in km.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.images.GdPicture;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.text.DecimalFormat;

/**
 * The body of the add/edit shoes dialog: photo, brand, model, distance run before use (in the
 * user's unit, kept in km), in use and default. A null Shoes means a new pair, which starts in use,
 * from 0 and owned from today.
 */
public class ShoesEditView {

    public interface Event {
        void changePhoto();
    }

    /**
     * Used both ways: km divided by it gives miles for display, miles times it gives km for
     * storage.
     */
    private static final double KM_PER_MILE = 1.609344;

    LinearLayout _parent_layout;
    BezelImageView _photo_img;
    EditText _brand_edit;
    EditText _model_edit;
    EditText _init_dist_edit;
    CheckBox _duty_chk;
    CheckBox _default_chk;

    Shoes _shoes;
    /**
     * Kept apart because _shoes is never null after the constructor, so isNew cannot be derived
     * from it.
     */
    boolean _is_new;
    int _unit_type;
    /**
     * Stays null until updatePhoto runs; the picked path is held here and is not written into the
     * Shoes.
     */
    String _shoes_img_path = null;
    Event _evt;

    public ShoesEditView(Activity act, MwPref pref, Shoes shoes, Event evt) {
        _evt = evt;
        // Read once, so a unit change made while the form is open is not picked up.
        _unit_type = pref.getUserDistanceUnit();
        _is_new = (shoes == null);
        if (_is_new) {
            shoes = new Shoes();
            shoes.setInitDist("0");
            Time now = new Time();
            now.setToNow();
            shoes.setOwnerDate(now.year, now.month, now.monthDay);
            shoes.setDuty(true);
            shoes.setDefault(false);
            shoes.setDescription("");
        }
        _shoes = shoes;

        // Inflated with no parent; the caller adds getView() to its dialog.
        _parent_layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.view_shoes_edit, null);
        _photo_img = (BezelImageView) _parent_layout.findViewById(R.id.viewShoesEdit_photo);
        _brand_edit = (EditText) _parent_layout.findViewById(R.id.viewShoesEdit_brand);
        _model_edit = (EditText) _parent_layout.findViewById(R.id.viewShoesEdit_model);
        _init_dist_edit = (EditText) _parent_layout.findViewById(R.id.viewShoesEdit_initDist);
        _duty_chk = (CheckBox) _parent_layout.findViewById(R.id.viewShoesEdit_duty);
        _default_chk = (CheckBox) _parent_layout.findViewById(R.id.viewShoesEdit_default);
        initViews();
    }

    void initViews() {
        _brand_edit.setText(_shoes.getModel().getBrandName());
        _model_edit.setText(_shoes.getModel().getName());
        double km = 0;
        try {
            // If the stored distance does not parse, the field shows 0.
            km = Double.parseDouble(_shoes.getInitDist());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a stored "16.09344" km shown in imperial is 16.09344 / 1.609344 = 10 and
        // prints "10". A stored 5.5 km in metric prints "5.5".
        _init_dist_edit.setText(new DecimalFormat("0.##").format(_unit_type == UserProfile.UNIT_IMPERIAL ? km / KM_PER_MILE : km));
        _duty_chk.setChecked(_shoes.isDuty());
        _default_chk.setChecked(_shoes.isDefault());
        if (!TextUtils.isEmpty(_shoes.getImg())) {
            UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(_shoes.getImg(), _photo_img, UtilsMgr.getDisplayOptions(), null);
        }
        _photo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Event given, taps on the photo do nothing.
                if (_evt != null)
                    _evt.changePhoto();
            }
        });
    }

    public View getView() {
        return _parent_layout;
    }

    public boolean isNew() {
        return _is_new;
    }

    /**
     * Marks the pair default or not as the check box says, and returns that choice.
     */
    public boolean setDefault() {
        // updateShoes never touches the default flag, so this must be called on its own to save
        // it.
        boolean is_default = _default_chk.isChecked();
        _shoes.setDefault(is_default);
        return is_default;
    }

    public Shoes getShoes() {
        return _shoes;
    }

    /**
     * Copies the fields into the Shoes; false (with the field marked) when brand or model is empty
     * or the distance is not a number, and then the Shoes is left as it was.
     */
    public boolean updateShoes() {
        String brand = _brand_edit.getText().toString().trim();
        String model = _model_edit.getText().toString().trim();
        String err = _parent_layout.getContext().getString(R.string.error_message_shall_not_empty);
        // Brand is checked before model and distance, so only the first bad field gets an error
        // mark per call.
        if (brand.isEmpty()) {
            _brand_edit.setError(err);
            return false;
        }
        if (model.isEmpty()) {
            _model_edit.setError(err);
            return false;
        }
        double dist;
        try {
            // An empty field or text such as "1,5" throws here and is marked with the same "shall
            // not be empty" message.
            dist = Double.parseDouble(_init_dist_edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            _init_dist_edit.setError(err);
            return false;
        }
        // For example, 10 typed in imperial becomes 16.09344 km before it is stored.
        if (_unit_type == UserProfile.UNIT_IMPERIAL)
            dist = dist * KM_PER_MILE;

        _shoes.getModel().setBrandName(brand);
        _shoes.getModel().setName(model);
        // Stored at full precision, so 10 miles reads back as 10 in initViews and not as a rounded
        // km value.
        _shoes.setInitDist(String.valueOf(dist));
        _shoes.setDuty(_duty_chk.isChecked());
        return true;
    }

    /**
     * The photo picked for this pair, or null when none was picked in this dialog.
     */
    public String getShoesImgPath() {
        return _shoes_img_path;
    }

    public void updatePhoto(String path) {
        _shoes_img_path = path;
        // The path is kept even when no bitmap comes back; in that case the old picture stays on
        // screen.
        Bitmap bm = GdPicture.getBitmap(path, 400, 400);
        if (bm != null)
            _photo_img.setImageBitmap(bm);
    }
}
