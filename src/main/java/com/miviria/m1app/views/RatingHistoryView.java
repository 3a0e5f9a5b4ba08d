/*
 * A RelativeLayout that inflates one rating-history row and fills its year, star rating and score
 * description from a single PastScoreHistory at construction. Taps on the frame are forwarded with
 * that history to an optional listener.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;

public class RatingHistoryView extends RelativeLayout {
    private LinearLayout layoutFrame;
    private TextView textViewYear;
    private RatingBar ratingBar;
    private TextView textViewRatingDescription;

    private Context mContext;

    private RatingHistoryListener listener = null;

    public interface RatingHistoryListener {
        void onClick(Race.PastScoreHistory pastScoreHistory);
    }

    /**
     * The click handler reads this field at tap time, so the listener can be set after
     * construction; while it is null, taps are ignored.
     */
    public void setupListener(RatingHistoryListener callback) {
        listener = callback;
    }

    private Race.PastScoreHistory pastScoreHistory;

    /**
     * The history must be non-null and hold a PastScore, because initViews reads it right away.
     * The layout is inflated into this view before findViews, so the lookups find its children.
     */
    public RatingHistoryView(Context context, AttributeSet attrs, Race.PastScoreHistory pastScoreHistory) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_rating_history, this);
        mContext = context;
        this.pastScoreHistory = pastScoreHistory;

        findViews();
        initViews();
    }

    private void findViews() {
        layoutFrame = (LinearLayout) findViewById(R.id.viewRatingHistory_frame);
        textViewYear = (TextView) findViewById(R.id.viewRatingHistory_year);
        ratingBar = (RatingBar) findViewById(R.id.viewRatingHistory_rating);
        textViewRatingDescription = (TextView) findViewById(R.id.viewRatingHistory_scoreDescription);
    }

    private void initViews() {
        final Race.PastScore pastScore = pastScoreHistory.getPastScore();

        textViewYear.setText(pastScore.getYear());
        ratingBar.setRating(pastScore.getScore());
        // The item_score_description format receives the score first and the count second.
        textViewRatingDescription.setText(String.format(mContext.getString(R.string.item_score_description), pastScore.getScore(), pastScore.getCount()));
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == listener)
                    return;

                listener.onClick(pastScoreHistory);
            }
        });
    }
}
