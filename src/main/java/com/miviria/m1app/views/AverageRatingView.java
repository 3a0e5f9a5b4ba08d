/*
 * Builds a rating summary header for one Race. The constructor inflates the layout, looks up its
 * child views, then fills them once from the race's average score, rater count and per-star
 * counts. The five CustomRatingBar rows share one scale, the largest star count, so each bar is
 * drawn relative to the most common rating. An add row appears when the race lacks a record or a
 * rating, and a click on it goes to an optional RatingViewListener that can be set after
 * construction. The Race is read only in the constructor, so later changes to it do not show.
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
import com.miviria.m1app.views.utils.CustomRatingBar;

import java.util.ArrayList;
import java.util.Collections;

public class AverageRatingView extends RelativeLayout{

    //region | Variable |

    private Context mContext;
    /**
     * Null until setupRatingViewListener is called, and clicks on the add row are ignored while it
     * is null, so the listener can be attached after the view is built.
     */
    private RatingViewListener listener;

    private Race mRace;

    private TextView textViewAverageStars;
    private TextView textViewRaters;
    private RatingBar ratingBar;
    private CustomRatingBar customRatingBar5;
    private CustomRatingBar customRatingBar4;
    private CustomRatingBar customRatingBar3;
    private CustomRatingBar customRatingBar2;
    private CustomRatingBar customRatingBar1;
    private LinearLayout layoutAddNew;

    //endregion

    //region | Function |

    public AverageRatingView(Context context, AttributeSet attrs, Race race){
        super(context, attrs);

        inflate(getContext(), R.layout.view_rating_header, AverageRatingView.this);

        listener = null;

        mContext = context;

        mRace = race;

        // findViews must run before initViews, because initViews writes into the fields that
        // findViews assigns.
        findViews();

        initViews();
    }

    public void setupRatingViewListener(RatingViewListener listener){
        this.listener = listener;
    }

    private void findViews(){
        textViewAverageStars = (TextView) findViewById(R.id.viewRatingHeader_averageStars);
        textViewRaters = (TextView) findViewById(R.id.viewRatingHeader_raters);
        ratingBar = (RatingBar) findViewById(R.id.viewRatingHeader_rating);
        customRatingBar5 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress5);
        customRatingBar4 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress4);
        customRatingBar3 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress3);
        customRatingBar2 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress2);
        customRatingBar1 = (CustomRatingBar) findViewById(R.id.viewRatingHeader_progress1);
        layoutAddNew = (LinearLayout) findViewById(R.id.viewRatingHeader_addNew);
    }

    private void initViews(){

        initProgress();

        float avgScore = mRace.getAvgScore();

        ratingBar.setRating(avgScore);
        // Concatenation with an empty string turns the float into text directly, e.g. 4.5f shows
        // as "4.5" and 4f as "4.0".
        textViewAverageStars.setText("" + avgScore);
        textViewRaters.setText(String.format(mContext.getString(R.string.item_number_of_people), mRace.getTotalRatingCount()));

        checkHasRecordOrRating();

    }

    private void initProgress(){

        ArrayList<Integer> progressList = new ArrayList<>();

        progressList.add(mRace.getRating5Count());
        progressList.add(mRace.getRating4Count());
        progressList.add(mRace.getRating3Count());
        progressList.add(mRace.getRating2Count());
        progressList.add(mRace.getRating1Count());

        // The list always has five entries, so max never sees an empty list. Example: counts 10,
        // 4, 2, 0, 1 give 10, and each bar below gets its own count measured against that 10.
        int highestProgress = Collections.max(progressList);

        customRatingBar5.setupRatingInfo(5, highestProgress, mRace.getRating5Count());
        customRatingBar4.setupRatingInfo(4, highestProgress, mRace.getRating4Count());
        customRatingBar3.setupRatingInfo(3, highestProgress, mRace.getRating3Count());
        customRatingBar2.setupRatingInfo(2, highestProgress, mRace.getRating2Count());
        customRatingBar1.setupRatingInfo(1, highestProgress, mRace.getRating1Count());

    }

    private void checkHasRecordOrRating(){

        // Hidden by default and shown only when either flag is 0.
        layoutAddNew.setVisibility(View.GONE);

        // The flags are captured as finals when the view is built, so the click handler acts on
        // these values and not on later Race state.
        final long hasRecord = mRace.getHasRecord();
        final long hasRating = mRace.getHasRating();

        if (hasRecord == 0 || hasRating == 0){

            layoutAddNew.setVisibility(View.VISIBLE);

            layoutAddNew.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null){
                        // A missing record takes precedence: with both flags at 0, a click calls
                        // only addRecord.
                        if (hasRecord == 0){
                            listener.addRecord();
                        }else if (hasRating == 0){
                            listener.addRating();
                        }
                    }
                }
            });

        }

    }

    /**
     * Callbacks for the add row. When a listener is set, each click calls exactly one of them,
     * chosen by the race's record and rating flags.
     */
    public interface RatingViewListener{
        void addRecord();
        void addRating();
    }

    //endregion
}
