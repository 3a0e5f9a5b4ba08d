/*
 * Feeds an endlessly looping RecyclerView banner slider from a list of SlideBanner items.
 * getItemCount reports a huge count, and onBindViewHolder maps each adapter position back onto the
 * list by remainder, so the same banners come round again as the user scrolls. Each bind shows an
 * optional colored status bar whose highlighted phrases are enlarged, loads the banner image
 * through the shared image loader, and sends the banner's click action as an app command when the
 * frame is tapped. The list given to the constructor, or first given to add, is held by reference
 * and changed in place by later add calls.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterSlideBanner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterSlideBanner";

    private Context mContext = null;
    private MwPref mwPref = null;
    private LayoutInflater mInflater;
    private ArrayList<SlideBanner> mList;
    int displayWidth;
    int marginX;


    public AdapterSlideBanner(Context context, ArrayList<SlideBanner> list){
        mContext = context;
        // The context must be an MWMainActivity, or this cast throws; the activity supplies the
        // preferences used for the display width.
        mwPref = ((MWMainActivity)mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
        mList = list;

        // Width is 60% of the display width converted to pixels, and marginX is a fifth of that,
        // both truncated to int: a converted width of 1080 gives displayWidth 648 and marginX 129.
        double sc = 0.6;
        displayWidth = (int)(sc * mwPref.convertDpToPixel(mwPref.getDisplayWidth()));
        marginX = (int)(displayWidth * 0.2);
    }

    /**
     * With no list held yet, the given list itself is adopted, even if null, which keeps the count
     * at zero. Otherwise refresh empties the held list before the new items are appended. Every
     * path redraws all rows.
     */
    public void add(ArrayList<SlideBanner> list, boolean refresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (refresh) mList.clear();
            if (list != null) mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_slider_banner, viewGroup, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BannerViewHolder){
            // The count is far larger than the list, so the remainder picks the real banner: with
            // 3 banners, position 7 gives 7 % 3 = 1, the second banner.
            int pos = position % mList.size();
            final SlideBanner s = mList.get(pos);

            SlideBanner.StatusJson statusJson = s.getStatusJson();
            String statusText = statusJson.getText();
            ArrayList<String> statusSubText = statusJson.getHighLights();

            BannerViewHolder view = (BannerViewHolder)viewHolder;
            // Rows are recycled, so the bar is hidden first and only shown again when this banner
            // has status text.
            view.layoutBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(statusText)) {

                view.layoutBar.setVisibility(View.VISIBLE);
                view.layoutBar.setBackgroundColor(statusJson.getText_bg());

                view.textView.setTextColor(statusJson.getText_color());
                view.textView.setText(statusText);

                // Each highlight is enlarged to 1.75 times the normal size; the spanned copy
                // replaces the plain text set just above.
                if (statusSubText != null && statusSubText.size() > 0) {
                    SpannableString spannableString = new SpannableString(statusText);
                    for (String subText : statusSubText) {
                        // Only the first occurrence of each highlight is enlarged, and a highlight
                        // not found in the text is skipped.
                        int start = statusText.indexOf(subText);
                        if (start < 0) continue;
                        spannableString.setSpan(new RelativeSizeSpan(1.75f),
                                start,
                                start + subText.length(),
                                0
                        );
                    }
                    view.textView.setText(spannableString);
                }
            }

            String imagePath = s.getImage();

            if (!TextUtils.isEmpty(imagePath)) {
                UtilsMgr.getImageLoader(mContext).displayImage(
                        imagePath, view.imageView, UtilsMgr.getDisplayOptions(), null);
            }

            // The listener is replaced on every bind so a recycled frame opens the banner it now
            // shows, not the one it showed before.
            view.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBanner(s);
                }
            });

        }
    }

    // Banners repeat endlessly so the slider can loop
    @Override
    public int getItemCount() {
        return (mList == null || mList.isEmpty()) ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Caches the frame, image, status bar and status text views of one item_slider_banner row so
     * binding does not look them up again.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{
        protected RelativeLayout layoutFrame;
        protected BezelImageView imageView;
        protected RelativeLayout layoutBar;
        protected TextView textView;

        public BannerViewHolder(View view){
            super(view);
            layoutFrame = (RelativeLayout)view.findViewById(R.id.itemSliderBanner);
            imageView = (BezelImageView)view.findViewById(R.id.itemSliderBanner_image);
            layoutBar = (RelativeLayout)view.findViewById(R.id.itemSliderBanner_statusBar);
            textView = (TextView)view.findViewById(R.id.itemSliderBanner_statusText);
        }
    }

    /**
     * The click action string is passed unchanged to UtilsMgr.sendMwAppCmd, which decides what the
     * tap does.
     */
    private void toBanner(SlideBanner s) {

        String click_action = s.getClick_action();
        UtilsMgr.sendMwAppCmd(mContext, click_action);
    }


}
