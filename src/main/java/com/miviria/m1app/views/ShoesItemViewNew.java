/*
 * Builds or reuses a shoe list row from the item_shoes_view layout, using the view-holder pattern.
 * A new row is inflated and its child views are cached in the row's tag, while a recycled row has
 * its cached holder read back. initViews then resets every visibility, sets an optional section
 * header from the shoe's header type, and fills in the name, distance and ownership time. Taps on
 * the content area go to a ShoesItemListener along with the shoe. The context must be an
 * MWMainActivity, whose preferences supply the distance unit.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.prefs.MwPref;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShoesItemViewNew {

    private static final String TAG = ShoesItemViewNew.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private Shoes mShoes;

    /**
     * Cached child views, stored as the row's tag so a recycled row skips the lookups.
     */
    class ViewHolder {
        LinearLayout layoutHeader;
        TextView headerText;
        LinearLayout layoutContent;
        LinearLayout layoutDetail;
        ImageView shoesDefaultImage;
        TextView textViewShoesName;
        MwTextView textViewValue;
        TextView textViewUseTime;
    }

    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    private ShoesItemListener listener = null;

    private MwPref mwPref;
    private int unitType;

    public interface ShoesItemListener {
        void onClick(Shoes shoes);
    }

    public void setShoesItemListener(ShoesItemListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null parentView must be a RelativeLayout whose tag is a ViewHolder set by an earlier
     * instance; otherwise the casts fail.
     */
    public ShoesItemViewNew(Context context, View parentView, Shoes shoes) {
        mContext = context;
        mShoes = shoes;

        mwPref = ((MWMainActivity) mContext).getPref();
        unitType = mwPref.getUserDistanceUnit();

        if (parentView == null) {
            // no parent // create new view
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with no parent, so the caller attaches the returned view, for example from
            // an adapter's getView.
            parentLayout = (RelativeLayout) inflater.inflate(R.layout.item_shoes_view, null);

            viewHolder = new ViewHolder();
            findViews();

            parentLayout.setTag(viewHolder);

        } else {
            // have parent // find views
            viewHolder = (ViewHolder) parentView.getTag();
            parentLayout = (RelativeLayout) parentView;
        }
        initViews();
    }

    public View getView() {
        return parentLayout;

    }

    void findViews() {
        viewHolder.layoutHeader = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_header);
        viewHolder.headerText = (TextView)parentLayout.findViewById(R.id.itemShoesView_headerText);
        viewHolder.layoutContent = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_content);
        viewHolder.layoutDetail = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_detail);
        viewHolder.shoesDefaultImage = (ImageView)parentLayout.findViewById(R.id.itemShoesView_image);
        viewHolder.textViewShoesName = (TextView)parentLayout.findViewById(R.id.itemShoesView_name);
        viewHolder.textViewValue = (MwTextView)parentLayout.findViewById(R.id.itemShoesView_value);
        viewHolder.textViewUseTime = (TextView)parentLayout.findViewById(R.id.itemShoesView_useTime);
    }

    void initViews() {
        // Reads listener and mShoes when the tap happens, so a listener set after construction
        // still receives clicks.
        viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mShoes);
                }
            }
        });

        // Visibility is reset before the header is applied because a recycled row may still show
        // the previous shoe's header state.
        viewHolder.layoutHeader.setVisibility(View.GONE);
        viewHolder.shoesDefaultImage.setVisibility(View.GONE);
        viewHolder.layoutDetail.setVisibility(View.VISIBLE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);

        // Init for header
        int headerType = mShoes.getHeaderType();
        // A value of -1 means no header. The active and retired types only add a titled header.
        // Any other value shows the default header and the default image, and hides the detail
        // block.
        if (headerType != -1) {
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            switch (headerType) {
                case Shoes.TYPE_ACHIEVE:
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_active));
                    break;
                case Shoes.TYPE_RETIRED:
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_retired));
                    break;
                default:
                    viewHolder.shoesDefaultImage.setVisibility(View.VISIBLE);
                    viewHolder.layoutDetail.setVisibility(View.GONE);
                    viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_default));
                    break;

            }
        }

        // Init for user itemview
        viewHolder.textViewShoesName.setText(getName());
        viewHolder.textViewValue.setText(getDistance());
        viewHolder.textViewUseTime.setText(getUseTime());
    }

    private String getName() {
        String shoesName;
        // Shoes of TYPE_NO_DEFAULT show their own name. Every other type shows brand and model, so
        // getModel must be non-null for them.
        if (mShoes.getHeaderType() == Shoes.TYPE_NO_DEFAULT) {
            shoesName = mShoes.getName();
        } else {
            shoesName = mShoes.getModel().getBrandName() + " " + mShoes.getModel().getName();
        }
        return shoesName;
    }

    private String getDistance() {
        // This formatter keeps one decimal, so 10 km in miles shows as "6.2mi";
        // the unit text is fixed and not taken from resources.
        DecimalFormat oneDecimal=new DecimalFormat("0.0");
        double s = 0;

        // A null, empty or unparsable total distance shows as "0.0" with the unit.
        if(mShoes.getTotalDist() != null && !TextUtils.isEmpty(mShoes.getTotalDist())) {
            try {
                s = Double.parseDouble(mShoes.getTotalDist());
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        //change unit
        String distance;
        if(unitType == UserProfile.UNIT_IMPERIAL){
            distance = ""+oneDecimal.format(s*UnitConversions.KM_TO_MI)+"mi";//miles
        }else{
            distance = ""+oneDecimal.format(s)+"km";//"km"
        }

        return distance;
    }

    private String getUseTime() {
        String useTime = "";
        // Borrowing works as in ShoesItemView: a negative month takes 12 from the year, and a
        // negative day takes 31 from the month. The output differs, though. With at least a full
        // year, only years and months are shown, so 1 year 2 months 5 days reads as "1" + year +
        // "2" + months. Under a year, months and days are shown.
        if(mShoes.getOwnDate() != null){
            Calendar date1 = new GregorianCalendar();
            date1.setTime(mShoes.getOwnerDate());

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

            if (year >= 1)
            {
                useTime = String.valueOf(year) + mContext.getString(R.string.year);
                if (month >= 1)
                {
                    useTime += String.valueOf(month) + mContext.getString(R.string.months);
                }
            } else {
                if (month >= 1)
                {
                    useTime = String.valueOf(month) + mContext.getString(R.string.months);
                }

                if (day >= 1)
                {
                    useTime += String.valueOf(day) + mContext.getString(R.string.day);
                }
            }

            // A null ownership date returns an empty string, while a non-null date whose parts are
            // all zero shows one day.
            if (useTime == "")
            {
                useTime = "1"+mContext.getResources().getString(R.string.day);
            }
        }
        return useTime;
    }

}
