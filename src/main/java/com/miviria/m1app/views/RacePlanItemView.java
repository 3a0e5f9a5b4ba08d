/*
 * Binds one planned-race entry from a PlanedRaceItem to item_race_plan, showing the owner's photo
 * and name, the plan's creation date, the race item label from Race and an optional comment. The
 * constructor inflates a new root or reuses convertView. It then looks up every child view again
 * on each build, whether the root is new or recycled, before filling them.
 */
package com.miviria.m1app.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.PlanedRaceItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.Calendar;

public class RacePlanItemView {

    Race _race;
    PlanedRaceItem _pri;
    MWStringMgr _str_mgr;
    RelativeLayout _parent_layout;

    RelativeLayout _user_layout;
    BezelImageView _user_icon_img;
    TextView _plan_date_txt, _user_name_txt;
    RelativeLayout _race_item_layout;
    TextView _race_item_txt;
    RelativeLayout _desc_layout;
    TextView _desc_txt;

    /**
     * The parent only supplies a context for inflation, since the view is inflated without being
     * attached to it; a recycled convertView must have a RelativeLayout root.
     */
    public RacePlanItemView(ViewGroup parent, View convertView, Race race, PlanedRaceItem pri, MWStringMgr str_mgr) {
        _race = race;
        _pri = pri;
        _str_mgr = str_mgr;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_race_plan, null);
            _parent_layout = (RelativeLayout) convertView;
        } else {
            _parent_layout = (RelativeLayout) convertView;
        }

        // findViews must run before initViews, which writes into the fields it fills.
        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    void findViews() {
        _user_layout = (RelativeLayout) _parent_layout.findViewById(R.id.user_layout);
        _user_icon_img = (BezelImageView) _parent_layout.findViewById(R.id.user_icon_img);
        _plan_date_txt = (TextView) _parent_layout.findViewById(R.id.user_planed_date_txt);
        _user_name_txt = (TextView) _parent_layout.findViewById(R.id.user_name_txt);
        _race_item_layout = (RelativeLayout) _parent_layout.findViewById(R.id.race_item_layout);
        _race_item_txt = (TextView) _parent_layout.findViewById(R.id.race_item_txt);
        _desc_layout = (RelativeLayout) _parent_layout.findViewById(R.id.desc_layout);
        _desc_txt = (TextView) _parent_layout.findViewById(R.id.desc_txt);
    }

    void initViews() {
        // The photo loads only when a URL is present. Otherwise the recycled icon is cleared.
        if(_pri._owner != null && _pri._owner.photo_img != null && !TextUtils.isEmpty(_pri._owner.photo_img)) {
            UtilsMgr.getImageLoader(_parent_layout.getContext())
                    .displayImage(_pri._owner.photo_img, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(_parent_layout.getContext())
                    .displayImage(null, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
        }

        String plan_date_str;
        Calendar cal = Calendar.getInstance();
        // _create_time is read as seconds; the long literal makes the product a long, so
        // millisecond values past the int range do not wrap.
        cal.setTimeInMillis(_pri._create_time * 1000L);
        // Calendar months start at zero, hence the + 1; a time that falls in January in the
        // device's zone prints its month as "01".
        plan_date_str = String.format("%d/%02d/%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DATE));
        _plan_date_txt.setText(plan_date_str);

        // _owner may be null, as checked above; the name is then left empty.
        _user_name_txt.setText(_pri._owner != null ? _pri._owner.name : "");

        // The race turns the plan's race item id into a display label.
        String race_item_str = _race.getRaceItemString(_pri._race_item_id);
        _race_item_txt.setText(race_item_str);

        String desc_str = _pri._comment;
        // The description block is hidden when there is no comment, so a reused row does not keep
        // a previous plan's text visible.
        if(desc_str != null && !TextUtils.isEmpty(desc_str)) {
            _desc_txt.setText(desc_str);
            _desc_layout.setVisibility(View.VISIBLE);
        } else _desc_layout.setVisibility(View.GONE);
    }
}
