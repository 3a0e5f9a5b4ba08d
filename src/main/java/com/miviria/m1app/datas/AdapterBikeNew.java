/*
 * Shows a list of Bike objects as rows inflated from item_view_bike. Each row has an optional
 * section header, the name, a ridden-distance line with the kilometre figure enlarged and
 * coloured, and a use-time string worked out from the buy date. The list passed to the constructor
 * is kept by reference, and add() appends to it or replaces its contents before asking for a full
 * refresh. Taps on a row's content area go to the listener set through setupAdapterListener, which
 * may stay unset.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdapterBikeNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterBleDevice";

    /**
     * Receives the Bike bound to the tapped row; it is called only when a listener has been set.
     */
    public interface AdapterListener {
        void onSelect(Bike bike);
    }

    private AdapterListener adapterListener = null;
    /**
     * Kept by reference rather than copied, and may be null, in which case getItemCount reports
     * zero until add() creates a list.
     */
    private ArrayList<Bike> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public class ViewHolderBike extends RecyclerView.ViewHolder {
        protected LinearLayout layoutHeader;
        protected TextView headerText;
        protected LinearLayout layoutContent;
        protected ImageView imageDefault;
        protected TextView textViewName;
        protected LinearLayout layoutDetail;
        protected TextView textViewDesc;
        protected TextView textViewUseTime;

        public ViewHolderBike(View itemView) {
            super(itemView);

            layoutHeader = itemView.findViewById(R.id.itemViewBike_header);
            headerText = itemView.findViewById(R.id.itemViewBike_headerText);
            layoutContent = itemView.findViewById(R.id.itemViewBike_content);
            imageDefault = itemView.findViewById(R.id.itemViewBike_image);
            textViewName = itemView.findViewById(R.id.itemViewBike_name);
            layoutDetail = itemView.findViewById(R.id.itemViewBike_detail);
            textViewDesc = itemView.findViewById(R.id.itemViewBike_desc);
            textViewUseTime = itemView.findViewById(R.id.itemViewBike_useTime);
        }
    }

    public AdapterBikeNew(Context context, ArrayList<Bike> mList) {
        mContext = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setupAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.item_view_bike, parent, false);
        return new ViewHolderBike(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ViewHolderBike, so this check passes for every
        // holder this adapter makes.
        if(holder instanceof ViewHolderBike){
            Bike bike = mList.get(position);
            ViewHolderBike viewHolderBike = (ViewHolderBike) holder;

            int typeForHeader = bike.getHeaderType();

            // Every visibility is reset before the header switch because holders are recycled;
            // without the reset, a row reused from a header row would keep that header and the
            // default image.
            viewHolderBike.layoutHeader.setVisibility(View.GONE);
            viewHolderBike.imageDefault.setVisibility(View.GONE);
            viewHolderBike.layoutContent.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so the click reports this row's bike rather than
            // the one the recycled holder showed before.
            viewHolderBike.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapterListener!=null) adapterListener.onSelect(bike);
                }
            });

            viewHolderBike.layoutDetail.setVisibility(View.VISIBLE);
            // -1 means no header. 1 and 2 pick the active and retired titles, and any other value
            // shows the default title with the image and hides the distance and use-time block.
            if(typeForHeader != -1){
                viewHolderBike.layoutHeader.setVisibility(View.VISIBLE);
                switch (typeForHeader){
                    case 1:
                        viewHolderBike.headerText.setText(mContext.getString(R.string.tab_shoes_active));
                        break;
                    case 2:
                        viewHolderBike.headerText.setText(mContext.getString(R.string.tab_shoes_retired));
                        break;
                    default:
                        viewHolderBike.imageDefault.setVisibility(View.VISIBLE);
                        viewHolderBike.layoutDetail.setVisibility(View.GONE);
                        viewHolderBike.headerText.setText(mContext.getString(R.string.tab_shoes_default));
                        break;
                }
            }

            viewHolderBike.textViewName.setText(bike.getName());

            // %.0f rounds the distance to a whole number, e.g. 12.6 becomes "13". The same format
            // in strKmNumber lets indexOf find that number inside strDesc.
            String strDesc = String.format("%s %.0f %s",mContext.getString(R.string.item_bike_ride),bike.getDistance(),mContext.getString(R.string.km));
            String strKmNumber = String.format("%.0f",bike.getDistance());
            SpannableString ssb = new SpannableString(strDesc);
            if(strKmNumber != null){
                // Both spans cover the first occurrence of the number, enlarging it to 1.5 times
                // and colouring it dark green.
                ssb.setSpan(new RelativeSizeSpan(1.5f), strDesc.indexOf(strKmNumber), strDesc.indexOf(strKmNumber)+ strKmNumber.length(), 0);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.dark_green)), strDesc.indexOf(strKmNumber), strDesc.indexOf(strKmNumber)+ strKmNumber.length(), 0);
            }

            viewHolderBike.textViewDesc.setText(ssb);

            viewHolderBike.textViewUseTime.setText(getUseTime(bike));
        }
    }

    /**
     * The buy date is read as seconds and scaled to Date's milliseconds; the L suffix keeps the
     * multiplication in long arithmetic.
     */
    private String getUseTime(Bike bike){
        Calendar buy = new GregorianCalendar();
        buy.setTime(new Date(bike.getBuyDate()*1000L));

        Calendar now = new GregorianCalendar();
        now.setTime(new Date());

        // Each calendar field is subtracted with borrowing: a negative month borrows a year, and a
        // negative day borrows a fixed 31 days from the month. Example: bought 20 Nov 2022, now 5
        // Feb 2024 gives year 2, month 1-10=-9 → 3 with year 1, day 5-20=-15 → 16 with month 2.
        int year = now.get(Calendar.YEAR)-buy.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH)-buy.get(Calendar.MONTH);
        if(month<0){
            month+=12;
            year--;
        }
        int day = now.get(Calendar.DAY_OF_MONTH)-buy.get(Calendar.DAY_OF_MONTH);
        if(day<0){
            day+=31;
            month--;
            if(month<0){
                month+=12;
                year--;
            }
        }

        // With a year or more the text shows years plus any months; under a year it shows months
        // and days, e.g. "1" + year + "2" + months for the example above.
        String strUseTime="";
        if(year>=1){
            strUseTime = String.valueOf(year)+mContext.getString(R.string.year);
            if(month>=1){
                strUseTime += String.valueOf(month)+mContext.getString(R.string.months);
            }
        }
        else{
            if(month>=1){
                strUseTime = String.valueOf(month)+mContext.getString(R.string.months);
            }
            if(day>=1){
                strUseTime += String.valueOf(day)+mContext.getString(R.string.day);
            }
        }
        // Nothing positive was appended, for example when the purchase happened today and every
        // difference is 0, so one day is shown instead.
        if(strUseTime == "") strUseTime = "1"+mContext.getResources().getString(R.string.day);

        return strUseTime;
    }

    @Override
    public int getItemCount() {
        if (mList != null) return mList.size();
        else return 0;
    }

    /**
     * isRefresh true replaces the contents and false appends; list must be non-null because addAll
     * is called on it.
     */
    public void add(ArrayList<Bike> list, boolean isRefresh){
        if(mList==null) mList = new ArrayList<Bike>();
        if(isRefresh) mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }
}
