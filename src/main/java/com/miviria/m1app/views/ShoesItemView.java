/*
 * Binds one shoe record to a list row that is already inflated. The constructor looks up every
 * child view, loads the photo from a URL or a local file, and fills in the name, distance,
 * ownership time and rating. Distance appears in miles or kilometres depending on the unit type
 * passed in. Edit and remove taps go to an Event callback, unless the row is personal, in which
 * case both buttons are hidden. The owner shows per-row spinners through setters keyed by shoe id,
 * and updateShoes later refreshes the row from a newer copy of the same shoe and hides those
 * spinners.
 */
package com.miviria.m1app.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.images.GdPicture;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShoesItemView{
    View _base;
    BezelImageView _photo_img; //shoes image
    TextView _shoes_name_txt; //shoes name
    TextView _shoes_use_txt; //shoes total km used
    TextView _shoes_rating_txt;
    TextView _use_time_txt; //shoes own time

    LinearLayout _shoes_remove_ll;
    LinearLayout _shoes_edit_ll;

    ImageView _shoes_default_img;
    ImageView _shoes_rating_img;

    Shoes _shoes;
    /**
     * Compared against UserProfile.UNIT_IMPERIAL; any other value formats the distance in
     * kilometres.
     */
    int _unit_type;

    ProgressBar _photo_changed_pb;
    RelativeLayout _action_pb;
    Event _evt;
    /**
     * When true the row is read-only: edit and remove are hidden and get no click listeners.
     */
    boolean _is_personal;

    /**
     * b must already contain every id looked up below, and shoes must be non-null with a non-null
     * model, since the constructor reads both without checks.
     */
    public ShoesItemView(View b, Shoes shoes, int unit_type, Event evt, boolean is_personal){
        _is_personal = is_personal;
        _base = b;
        _unit_type = unit_type;

        _photo_img = (BezelImageView)b.findViewById(R.id.photo_img);//shoes_img
        _shoes_name_txt = (TextView)_base.findViewById(R.id.shoes_name_txt);//shoes_name
        _shoes_use_txt = (TextView)_base.findViewById(R.id.shoes_use_txt);//shoes_use
        _shoes_rating_txt = (TextView)_base.findViewById(R.id.shoes_rating_txt);
        _use_time_txt = (TextView)_base.findViewById(R.id.use_time_txt);//own_time

        _shoes_remove_ll = (LinearLayout)_base.findViewById(R.id.shoes_remove_ll);
        _shoes_edit_ll = (LinearLayout)_base.findViewById(R.id.shoes_edit_ll);

        _shoes_default_img = (ImageView)_base.findViewById(R.id.shoes_default_btn);
        _shoes_rating_img = (ImageView)_base.findViewById(R.id.shoes_rating_img);
        _photo_changed_pb = (ProgressBar)_base.findViewById(R.id.photo_changed_pb);
        _action_pb = (RelativeLayout)_base.findViewById(R.id.action_progess_layout);
        _evt = evt;
        _shoes = shoes;

        if(_shoes.getImg() != null && !TextUtils.isEmpty(_shoes.getImg())){
            if(!isLocalFile(_shoes.getImg())) {
                UtilsMgr.getImageLoader(_base.getContext()).displayImage(shoes.getImg(), _photo_img, UtilsMgr.getDisplayOptions(), null);
            }else{
                Bitmap bm = null;
                if(!TextUtils.isEmpty(_shoes.getImg())) {
                    File file = new File(_shoes.getImg());
                    if(file.exists()){
                        bm = GdPicture.getBitmap(file.getAbsolutePath(), 400, 400);
                    }
                }

                if(_photo_img != null && bm != null && !bm.isRecycled())
                    _photo_img.setImageBitmap(bm);
            }
        }

        String shoes_brand_model = shoes.getModel().getBrandName() + " " + shoes.getModel().getName();

        _shoes_name_txt.setText(shoes_brand_model);

        DecimalFormat twoDigit=new DecimalFormat("0.00");

        double s = 0;

        // The total distance arrives as text. Null, empty or unparsable text leaves s at 0, so the
        // row shows "0.00" plus the unit instead of failing.
        if(_shoes.getTotalDist() != null && !TextUtils.isEmpty(_shoes.getTotalDist())) {
            try {
                s = Double.parseDouble(_shoes.getTotalDist());
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        //change unit
        String km_str ="";
        // Example: s = 5 in metric gives "5.00" followed by the km string resource.
        if(_unit_type == UserProfile.UNIT_IMPERIAL){
            km_str = ""+twoDigit.format(s*UnitConversions.KM_TO_MI);//miles
            km_str+=_base.getContext().getResources().getString(R.string.mi);
        }else{

            km_str = ""+twoDigit.format(s);//"km"
            km_str+=_base.getContext().getResources().getString(R.string.km);
        }

        _shoes_use_txt.setText(km_str);

        // Whole years, months and days since the ownership date are found by subtracting calendar
        // fields and borrowing. A negative month borrows 12 from the year, and a negative day
        // borrows a flat 31 from the month. For example, owned 20 January and viewed 5 March of
        // the same year gives month 2 and day -15, which becomes day 16 and month 1.
        if(_shoes.getOwnDate() != null){
            Calendar date1 = new GregorianCalendar();
            date1.setTime(_shoes.getOwnerDate());

            Calendar date2 = new GregorianCalendar();
            date2.setTime(new Date());

            int year = date2.get(Calendar.YEAR) - date1.get(Calendar.YEAR);
            int month = date2.get(Calendar.MONTH) - date1.get(Calendar.MONTH);

            if (month < 0) {
                month += 12;
                year--;
            }
            int day = date2.get(Calendar.DATE) - date1.get(Calendar.DATE);
            if (day < 0) {
                day += 31;
                month--;
                if (month < 0) {
                    month += 12;
                    year--;
                }
            }

            // Each non-zero part is appended with its resource suffix, so the example above yields
            // "1" + months + "16" + day. When every part is zero the text falls back to one day.
            String date_str = "";
            if (year >= 1)
            {
                date_str = String.valueOf(year) +_base.getContext().getResources().getString(R.string.year);
            }
            if (month >= 1)
            {
                date_str += String.valueOf(month) +_base.getContext().getResources().getString(R.string.months);
            }
            if (day >= 1)
            {
                date_str += String.valueOf(day) +_base.getContext().getResources().getString(R.string.day);
            }
            if (date_str == "")
            {
                date_str = "1"+_base.getContext().getResources().getString(R.string.day);
            }
            _use_time_txt.setText(date_str);
        }

        // The stars resource is a format string filled with the rating. A null rating hides both
        // the text and its icon.
        if(_shoes.getRating() != null){
            String shoes_r_str =String.format( _base.getContext().getResources().getString(R.string.stars), _shoes.getRating());
            _shoes_rating_txt.setText(shoes_r_str);
        }else{
            _shoes_rating_txt.setVisibility(View.GONE);
            _shoes_rating_img.setVisibility(View.GONE);
        }

        // Both listeners read _evt and _shoes when the tap happens, so later setEvent or
        // updateShoes calls reach these same handlers.
        if(!_is_personal){
            _shoes_edit_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_evt != null)
                        _evt.edit(_shoes);
                }
            });
        }else{
            _shoes_edit_ll.setVisibility(View.GONE);
        }

        if(!_is_personal){
            _shoes_remove_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_evt != null)
                        _evt.remove(_shoes);
                }
            });
        }else{
            _shoes_remove_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Only a drawable whose bitmap exists and is not recycled replaces the photo; otherwise the
     * current image stays.
     */
    public void setPhotoBitmap(BitmapDrawable bd){
        if(_photo_img != null && bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
            _photo_img.setImageDrawable(bd);
        }
    }

    public void setEvent(Event evt){
        _evt = evt;
    }

    public View getBaseView(){
        return _base;
    }

    /**
     * Shoes match by id through TextUtils.equals, so two null ids count as the same shoe. s itself
     * must be non-null.
     */
    public boolean sameShoes(Shoes s){
        return TextUtils.equals(_shoes.getId(), s.getId());
    }

    public Shoes getShoes(){
        return _shoes;
    }

    /**
     * Returns false for any string that java.net.URL accepts, including "file:" URLs, so those go
     * to the image loader rather than the disk path.
     */
    public boolean isLocalFile(String path){
        try {
            new URL(path);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }

    /**
     * Shown only on the row whose shoe id matches. updateShoes hides it again after a non-empty
     * image is applied.
     */
    public void setPhotoChangedProgressBar(Shoes s){
        if(sameShoes(s)){
            _photo_changed_pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only on the matching row. Every updateShoes call hides it, whether the ids match or
     * not.
     */
    public void setActionProgressBar(Shoes s){
        if(sameShoes(s)) {
            _action_pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the held Shoes object in place and hides the default marker. Nothing in this class
     * shows the marker again.
     */
    public void setShoesUnDefault(){
        _shoes.setDefault(false);
        _shoes_default_img.setVisibility(View.GONE);
    }

    /**
     * Callback for the row's edit and remove buttons. Each method receives the Shoes held at the
     * moment of the tap.
     */
    public interface Event{
        public void edit(Shoes s);
        public void remove(Shoes s);
    }

    /**
     * A shoe with a different id only hides the action spinner and leaves the row unchanged.
     * Otherwise the held shoe is replaced and the row is redrawn as in the constructor, except
     * that the photo-change spinner is hidden after the image step, and the rating and buttons are
     * not touched.
     */
    public void updateShoes(Shoes shoes) {
        if(!sameShoes(shoes)){
            _action_pb.setVisibility(View.GONE);
            return;
        }
        _shoes = shoes;
        if(_shoes.getImg() != null && !TextUtils.isEmpty(_shoes.getImg())){

            if(!isLocalFile(_shoes.getImg())) {
                UtilsMgr.getImageLoader(_base.getContext()).displayImage(shoes.getImg(), _photo_img, UtilsMgr.getDisplayOptions(), null);

            }else{
                Bitmap bm = null;
                if(!TextUtils.isEmpty(_shoes.getImg())) {
                    File file = new File(_shoes.getImg());
                    if(file.exists()){
                        bm = GdPicture.getBitmap(file.getAbsolutePath(), 400, 400);
                    }
                }
                if(_photo_img != null && bm != null && !bm.isRecycled())
                    _photo_img.setImageBitmap(bm);
            }
            _photo_changed_pb.setVisibility(View.GONE);

        }
        String shoes_brand_model = shoes.getModel().getBrandName() + " " + shoes.getModel().getName();

        _shoes_name_txt.setText(shoes_brand_model);

        DecimalFormat twoDigit=new DecimalFormat("0.00");

        double s = 0;

        // The constructor uses the total distance field, but here the distance is the initial
        // distance plus the recorded distance, each skipped when empty or unparsable. For example,
        // "120" and "35.5" give 155.5.
        if(_shoes.getInitDist() != null && !TextUtils.isEmpty(_shoes.getInitDist())) {
            try {
                s += Double.parseDouble(_shoes.getInitDist());
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        if(_shoes.getDist() != null && !TextUtils.isEmpty(_shoes.getDist())) {
            try {
                s += Double.parseDouble(_shoes.getDist());
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }



        //change unit
        String km_str ="";
        if(_unit_type == UserProfile.UNIT_IMPERIAL){
            km_str = ""+twoDigit.format(s*UnitConversions.KM_TO_MI);//miles
            km_str+=_base.getContext().getResources().getString(R.string.mi);
        }else{

            km_str = ""+twoDigit.format(s);//"km"
            km_str+=_base.getContext().getResources().getString(R.string.km);
        }

        _shoes_use_txt.setText(km_str);

        // Uses the same year, month and day borrowing as the constructor.
        if(_shoes.getOwnDate() != null){
            Calendar date1 = new GregorianCalendar();
            date1.setTime(_shoes.getOwnerDate());

            Calendar date2 = new GregorianCalendar();
            date2.setTime(new Date());

            int year = date2.get(Calendar.YEAR) - date1.get(Calendar.YEAR);
            int month = date2.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
            if (month < 0) {
                month += 12;
                year--;
            }
            int day = date2.get(Calendar.DATE) - date1.get(Calendar.DATE);
            if (day < 0) {
                day += 31;
                month--;
                if (month < 0) {
                    month += 12;
                    year--;
                }
            }

            String date_str = "";
            if (year >= 1)
            {
                date_str = String.valueOf(year) +_base.getContext().getResources().getString(R.string.year);
            }
            if (month >= 1)
            {
                date_str += String.valueOf(month) +_base.getContext().getResources().getString(R.string.months);
            }
            if (day >= 1)
            {
                date_str += String.valueOf(day) +_base.getContext().getResources().getString(R.string.day);
            }
            if (date_str == "")
            {
                date_str = "1"+_base.getContext().getResources().getString(R.string.day);
            }
            _use_time_txt.setText(date_str);
        }
        _action_pb.setVisibility(View.GONE);
    }


}
