/*
 * Collects a one-to-five rating and a written comment for a race and submits them. Its arguments
 * carry race_name and race_id, plus race_rating_score and race_rating_comment when an existing
 * rating is being changed. When both of those keys are present, the form is prefilled, and after
 * submitting the fragment only pops the back stack. Five clickable rows each call refreshStars
 * with their score, which stores selectScore and lights one radio image. The finish button sends
 * AddRatingTask, then either pops back or saves the network state, starts TrUploaderTask and goes
 * back to MWMainActivity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.frgs.utils.AddRatingTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrUploaderTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class RatingFragment extends MWFragment {

    /**
     * Passed to TrUploaderTask to identify the caller.
     */
    private static final String TAG = "RatingFragment";
    private Context mContext;
    private MwPref _pref;


    private TextView title, finish;
    private RelativeLayout veryGood, good, average, bad, veryBad;
    private ImageView veryGoodImage, goodImage, averageImage, badImage, veryBadImage;
    private EditText desc;

    /**
     * Read once in onAttach; initViews and prepareUploadTraining rely on it, so the fragment must
     * be created through newInstance with a non-null bundle.
     */
    private Bundle arguments;

    String raceId;
    String raceName;
    int ratingScore;
    String ratingComment;

    /**
     * 0 means no score has been chosen yet, and finish refuses to submit while it stays 0.
     */
    private int selectScore = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        arguments = getArguments();
        // _pref comes from whichever of the two known host activities is attached; with any other
        // host it stays null.
        if (_pref == null) {
            FragmentActivity activity = getActivity();

            if (activity instanceof RecordEditActivity) {
                _pref = ((RecordEditActivity)activity).getPref();
            }

            if (activity instanceof MWMainActivity) {
                _pref = ((MWMainActivity)activity).getPref();
            }
        }
    }

    public static RatingFragment newInstance(Bundle bundle) {
        RatingFragment fragment = new RatingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.ratingFrag_title);
        finish = view.findViewById(R.id.ratingFrag_finish);

        veryGood = view.findViewById(R.id.ratingFrag_veryGood);
        good = view.findViewById(R.id.ratingFrag_good);
        average = view.findViewById(R.id.ratingFrag_average);
        bad = view.findViewById(R.id.ratingFrag_bad);
        veryBad = view.findViewById(R.id.ratingFrag_veryBad);

        veryGoodImage = view.findViewById(R.id.ratingFrag_veryGoodImage);
        goodImage = view.findViewById(R.id.ratingFrag_goodImage);
        averageImage = view.findViewById(R.id.ratingFrag_averageImage);
        badImage = view.findViewById(R.id.ratingFrag_badImage);
        veryBadImage = view.findViewById(R.id.ratingFrag_veryBadImage);

        desc = view.findViewById(R.id.ratingFrag_desc);
    }

    private void initViews() {
        raceName = arguments.getString("race_name");
        raceId = arguments.getString("race_id");
        title.setText(raceName);

        // Prefilling runs through refreshStars, which also sets selectScore, so an unchanged
        // prefilled score passes the check in finish.
        checkIfModifyRating();

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The comment is trimmed, so one made only of spaces counts as empty; the error is
                // shown on the comment field even when only the score is missing.
                if (selectScore == 0 || desc.getText().toString().trim().isEmpty()) { // Make sure that selectScore and desc have values.
                    desc.setError(getActivity().getString(R.string.please_give_score_and_comment));
                    return;
                }

                // The rating task starts before any navigation and runs on its own, separate from
                // the training upload.
                addRaceRating();

                prepareUploadTraining();
            }
        });

        veryGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(5);
            }
        });

        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(4);
            }
        });

        average.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(3);
            }
        });

        bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(2);
            }
        });

        veryBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(1);
            }
        });
    }

    private void addRaceRating() {
        AddRatingTask task = new AddRatingTask(getActivity(), raceId, selectScore, desc.getText().toString());
        task.execute();
    }

    // Upload training record data
    private void prepareUploadTraining() {
        // Editing an existing rating just returns to the previous screen; a new rating also saves
        // the network state, starts the training upload and restarts the main screen.
        if (arguments.containsKey("race_rating_score") && arguments.containsKey("race_rating_comment")) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // The connection state is saved in preferences before the upload task starts.
            updateConnectStatus();
            TrUploaderTask task = new TrUploaderTask(getActivity(), TAG);
            task.execute();
            // Opens a new MWMainActivity and finishes the current host activity.
            startActivity(new Intent(getActivity(), MWMainActivity.class));
            getActivity().finish();
        }
    }

    private void checkIfModifyRating() {
        if (arguments.containsKey("race_rating_score") && arguments.containsKey("race_rating_comment")) {
            ratingScore = arguments.getInt("race_rating_score");
            desc.setText(arguments.getString("race_rating_comment"));
            refreshStars(ratingScore);
        }
    }

    /**
     * The parameter shadows the field, so this.selectScore is what stores the choice. All five
     * images are reset first; a score outside 1 to 5 is still stored but lights none.
     */
    private void refreshStars(int selectScore) {
        this.selectScore = selectScore;

        veryGoodImage.setImageResource(R.drawable._ic_radio_off);
        goodImage.setImageResource(R.drawable._ic_radio_off);
        averageImage.setImageResource(R.drawable._ic_radio_off);
        badImage.setImageResource(R.drawable._ic_radio_off);
        veryBadImage.setImageResource(R.drawable._ic_radio_off);

        // 5 maps to very good and 1 to very bad; for example, a prefilled score of 4 lights
        // goodImage only.
        switch (selectScore) {
            case 5:
                veryGoodImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 4:
                goodImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 3:
                averageImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 2:
                badImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 1:
                veryBadImage.setImageResource(R.drawable._ic_radio_on);
                break;
        }
    }

    private void updateConnectStatus()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        boolean activeNetworkIsConnected = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
        _pref.setRecordFinishStatus(activeNetworkIsConnected);
    }
}
