/*
 * Fills one row of the race list with a race's date, name, city, items and signup window. An
 * inflated row is reused when the list passes one in, so every field is set or cleared each time.
 * Dates arrive as strings: the race date is split on dashes, and the signup times are parsed as
 * GMT into epoch seconds, then shown in the device's time zone. The signup text and icon depend on
 * whether both times parsed and whether the end has already passed.
 */
package com.miviria.m1app.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.datas.mgrs.CityMgr;
import com.miviria.m1app.utils.MWStringMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventItemView {

    MWStringMgr _str_mgr;
    Race _race;
    CityMgr _cityMgr;
    RelativeLayout _parent_layout;
    RelativeLayout _event_table;
    TextView _race_date_txt;
    TextView _race_name_txt;
    TextView _race_place_txt;
    TextView _race_item_txt;
    TextView _race_signup_txt;
    ImageView signupIcon;
    boolean _is_detail;
    /**
     * Row position; even and odd rows get different background alpha.
     */
    int _gridIdx = 0;

    public EventItemView(ViewGroup parent, View convertView, Race race,
                         boolean is_detail, MWStringMgr str_mgr, CityMgr cityMgr, int gridIdx){

        _race = race;
        _is_detail = is_detail;
        _str_mgr = str_mgr;
        _cityMgr = cityMgr;
        _gridIdx = gridIdx;

        // A null convertView means a new row is inflated; otherwise the given view is filled
        // again.
        if(convertView == null){
            _parent_layout = (RelativeLayout ) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_event, null);
        }
        else{
            _parent_layout = (RelativeLayout ) convertView;
        }

        findViews();
        initViews();
    }

    public View getView(){
        return _parent_layout;
    }

    void findViews(){

        _event_table = (RelativeLayout) _parent_layout.findViewById(R.id.eventItem);
        _race_date_txt = (TextView ) _parent_layout.findViewById(R.id.event_date_txt);
        _race_name_txt = (TextView ) _parent_layout.findViewById(R.id.event_name_txt);
        _race_place_txt = (TextView ) _parent_layout.findViewById(R.id.event_place_txt);
        _race_item_txt = (TextView ) _parent_layout.findViewById(R.id.event_item_txt);
        _race_signup_txt = (TextView ) _parent_layout.findViewById(R.id.event_signup_txt);
        signupIcon = (ImageView) _parent_layout.findViewById(R.id.eventSignupIcon);
    }

    void initViews() {
        // Alpha is on a 0 to 255 scale, so even rows use 50 and odd rows 80. The drawable is
        // shared with the reused row.
        if(_gridIdx%2 == 0)
            _event_table.getBackground().setAlpha(50);
        else
            _event_table.getBackground().setAlpha(80);

        // Date
        String[] adate = _race.getDate().split("-");
        String dateDisplay = "";
        // The date must split into exactly three numeric parts; parts "2", "7" give "02/07". A
        // non-numeric part throws NumberFormatException, which is not caught here.
        if(adate != null && adate.length ==3) {
            int sYear = Integer.parseInt(adate[0]);
            int sMonth = Integer.parseInt(adate[1]);
            int sDay = Integer.parseInt(adate[2]);
            dateDisplay = String.format("%02d/%02d", sMonth, sDay);
        }
        _race_date_txt.setText(dateDisplay);

        // Race name
        String name = _race.getName();
        _race_name_txt.setText(name);

        // City
        String place = _race.getPlace();
        // This needs a non-null CityMgr. The place text is hidden when the lookup gives null or an
        // empty name.
        String city = _cityMgr.getCityById(_race.getCityId());
        if(city != null && !TextUtils.isEmpty(city)){
            _race_place_txt.setVisibility(View.VISIBLE);
            _race_place_txt.setText(city);
        } else { _race_place_txt.setVisibility(View.GONE); }

        // Items
        List<RaceItem> itemlist = _race.getRaceItems();
        // When a race has no items, the text is cleared, so a reused row shows no items.
        _race_item_txt.setText("");
        if(itemlist != null && itemlist.size()>0){
            String itemStr = "";
            for(int i=0; i<itemlist.size(); i++){
                RaceItem item = itemlist.get(i);
                // Items that are null or have no positive interval number are left out of the
                // list.
                if(item==null || item.intervalNo()<=0) continue;
                itemStr += _race.getRaceItemString(item.getId());
                if(i<itemlist.size()-1)
                    itemStr += " ";
            }
            _race_item_txt.setText(itemStr);
        }

        // Signup Date
        String realsdate = _race.getSignupDate();
        String realedate = _race.getSignupEnd();

        // Epoch seconds, the same unit as utilSdate and utilEdate, so the closed test compares
        // like with like.
        long nowTime = System.currentTimeMillis()/1000;

        _race_signup_txt.setText(realedate);

        long utilSdate = 0;
        long utilEdate = 0;

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));

            // If parsing fails, the value not yet assigned stays 0. A bad end date after a good
            // start leaves utilSdate set and utilEdate at 0.
            Date sd = sdf1.parse(realsdate);
            utilSdate = sd.getTime()/1000;
            sd = sdf1.parse(realedate);
            utilEdate = sd.getTime()/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        // The output is in the device's zone, so a GMT time near midnight can show as the previous
        // or next day.
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        String startDate = sdf.format(new Date(Long.valueOf(utilSdate) * 1000));
        String endDate = sdf.format(new Date(Long.valueOf(utilEdate) * 1000));

        // Hidden first so that a reused row does not keep the icon from an open race.
        signupIcon.setVisibility(View.GONE);

        String titleStr = _str_mgr.getString(R.string.event_signup) + ":";
        String dateStr = "";
        // With both times known, an end earlier than now shows the closed text. Otherwise the icon
        // is shown with "start~end" and no title.
        if (utilSdate > 0 && utilEdate > 0) {
            if (utilEdate < nowTime) {
                dateStr += titleStr + _str_mgr.getString(R.string.event_signup_closed);
            } else {
                signupIcon.setVisibility(View.VISIBLE);
                dateStr += startDate + "~" + endDate;
            }
        } else if (utilSdate > 0 && utilEdate < 0) {
            // A 0 left by a failed parse does not meet these negative tests. For example, a start
            // with an end of 0 falls to the last branch and shows only the title.
            dateStr = titleStr + startDate + "~";
        } else if (utilSdate < 0 && utilEdate > 0) {
            dateStr = titleStr + "~" + endDate;
        } else dateStr += titleStr;
        _race_signup_txt.setText(dateStr);
    }
}
