/*
 * Builds or recycles a list row that shows distance and workout count for one RecordSummaryNew as
 * an all-time total, a year or a month. Without a given view, the constructor inflates
 * item_record_summary_new, collects its children into a ViewHolder and stores the holder as the
 * view's tag. With a given view, it reuses the holder already stored there. initViews then resets
 * both sections, picks bike or run distance from the user's sport-mode preference and fills the
 * section for the summary type. The context must be an MWMainActivity, because the preference
 * object comes from it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.prefs.MwPref;

public class RecordSummaryItemView {
    private static final String TAG = RecordSummaryItemView.class.getSimpleName();

    private RecordSummaryNew recordSummaryNew;
    private RecordSummaryItemListener listener = null;
    private RelativeLayout parentLayout;
    private MwPref mwPref;
    private ViewHolder viewHolder;
    private Context mContext;

    /**
     * A recycled view must come from this class, since its tag is cast to ViewHolder and its root
     * to RelativeLayout.
     */
    public RecordSummaryItemView(Context context, View view, RecordSummaryNew summaryNew) {
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
        recordSummaryNew = summaryNew;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_record_summary_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        initViews();
    }

    public void setRecordSummaryItemListener(RecordSummaryItemListener callback) {
        listener = callback;
    }

    public View getView() {
        return parentLayout;
    }

    public interface RecordSummaryItemListener {
        public void onClick(RecordSummaryNew recordSummary);
    }

    /**
     * Runs only on the fresh-inflation path; recycled rows reuse the lookups cached in the holder.
     */
    void findViews() {
        if (null != parentLayout) {
            viewHolder.layoutSummaryItem = ((LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_item));
            viewHolder.imageViewSportMode = (ImageView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthIcon);
            viewHolder.layoutSummaryYear = (LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_summaryYear);
            viewHolder.textViewYearDate = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearDate);
            viewHolder.textViewYearValue= (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearValue);
            viewHolder.textViewYearTimes = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_yearTimes);
            viewHolder.layoutSummaryMonth = (LinearLayout) parentLayout.findViewById(R.id.itemRecordSummaryNew_summaryMonth);
            viewHolder.textViewMonthDate = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthDate);
            viewHolder.textViewMonthValue = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthValue);
            viewHolder.textViewMonthTimes = (MwTextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthTimes);
            viewHolder.imageViewArrow = (ImageView) parentLayout.findViewById(R.id.itemRecordSummaryNew_monthArrow);
        }
    }

    void initViews() {
        // Visibility and background are reset on every bind, because a recycled row may still
        // carry the hidden section or yellow background of its previous type.
        viewHolder.layoutSummaryYear.setVisibility(View.VISIBLE);
        viewHolder.layoutSummaryMonth.setVisibility(View.VISIBLE);
        viewHolder.layoutSummaryYear.setBackgroundColor(mContext.getResources().getColor(R.color.dark_green));

        int sportMode = mwPref.getUserSportMode();
        int summaryType = recordSummaryNew.getSummaryType();
        double distance = 0;
        int sportModeIconResId = 0;

        // Sport mode 1 selects bike distance and the bike icon. Any other value selects run
        // distance and leaves the resource id at 0, so the month icon is not changed.
        if (sportMode == 1) {
            sportModeIconResId = R.drawable._ic_bike_goal;
            distance = recordSummaryNew.getBikeDistance();
        } else {
            distance = recordSummaryNew.getRunDistance();
        }

        final int finalResId = sportModeIconResId;

        // All three cases format distance with %.1f in the default locale, so 12.345 shows as
        // 12.3, or 12,3 where the locale uses a comma. The workout count is shown as a plain
        // integer.
        switch (summaryType) {
            case RecordSummaryNew.TYPE_ALL:
                viewHolder.layoutSummaryMonth.setVisibility(View.GONE);
                viewHolder.layoutSummaryYear.setBackgroundColor(mContext.getResources().getColor(R.color.star_yellow));
                viewHolder.textViewYearDate.setText(mContext.getString(R.string.summary));
                viewHolder.textViewYearValue.setText(String.format("%.1f", distance));
                viewHolder.textViewYearTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));
                break;
            case RecordSummaryNew.TYPE_YEAR:
                viewHolder.layoutSummaryMonth.setVisibility(View.GONE);
                viewHolder.textViewYearDate.setText("" + recordSummaryNew.getYear());
                viewHolder.textViewYearValue.setText(String.format("%.1f", distance));
                viewHolder.textViewYearTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));
                break;
            // Placing default before TYPE_MONTH makes any unknown summary type render as a month
            // row.
            default:
            case RecordSummaryNew.TYPE_MONTH:
                viewHolder.layoutSummaryYear.setVisibility(View.GONE);
                viewHolder.textViewMonthDate.setText(getDateFormat(recordSummaryNew));
                viewHolder.textViewMonthValue.setText(String.format("%.1f", distance));
                viewHolder.textViewMonthTimes.setText(String.format("%d", recordSummaryNew.getSportCount()));
                if (finalResId > 0) {
                    // The icon is set through a runnable posted to the main looper, so it appears
                    // after the current bind returns rather than immediately.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.imageViewSportMode.setImageResource(finalResId);
                        }
                    });
                }
                break;
        }

        // The listener is read at tap time, so setting it after construction still works. The
        // summary passed is the one this bind captured.
        viewHolder.layoutSummaryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == listener)
                    return;

                listener.onClick(recordSummaryNew);
            }
        });
    }

    private String getDateFormat(RecordSummaryNew summary) {
        // The year_and_month format receives the year and the month exactly as getMonth returns
        // it.
        String date = String.format(mContext.getString(R.string.year_and_month), summary.getYear(), summary.getMonth());
        return date;
    }

    /**
     * Caches the row's child views; because it is stored as the view's tag, recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        LinearLayout layoutSummaryItem;
        ImageView imageViewSportMode;
        LinearLayout layoutSummaryYear;
        TextView textViewYearDate;
        MwTextView textViewYearValue;
        MwTextView textViewYearTimes;
        LinearLayout layoutSummaryMonth;
        TextView textViewMonthDate;
        MwTextView textViewMonthValue;
        MwTextView textViewMonthTimes;
        ImageView imageViewArrow;
    }
}
