/*
 * Shows the ratings of one race under a header that carries its average rating, and loads more
 * pages as the list is scrolled to its end. A fragment made from a Race binds its views at once.
 * One made from a race id first fetches the race with GetRaceByIdTask and binds the views in the
 * callback. initViews sets the race name, adds the header, attaches a RaceRatingAdapter and starts
 * the first GetRatingListTask, and every result reaches the adapter through refreshList. Actions
 * from the header and the adapter open the rating form, or the new-record screen after a message
 * dialog, through MWMainActivity.replaceFragment.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.datas.RaceRatingAdapter;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.frgs.utils.GetRatingListTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.AverageRatingView;

import java.util.ArrayList;

public class RaceRatingFragmentNew extends MWFragment {

    private static final String TAG = RaceRatingFragmentNew.class.getSimpleName();

    /**
     * Empty means no id was given, and then onViewCreated fetches nothing.
     */
    private String raceId = "";
    /**
     * Row count, header included, recorded the last time the list grew; it stays at zero until the
     * first page arrives. It drives both the paging offset and the flag that refreshList passes to
     * the adapter.
     */
    private int previousTotal = 0;
    /**
     * Starts true so that no scroll event requests a page before the first load has grown the
     * list.
     */
    private boolean loading = true;

    private Context mContext;
    private AverageRatingView averageRatingView;
    private Race mRace;

    private TextView textViewRaceName;
    private ListView listView;
    private ProgressBar progressLoad;
    private ProgressBar progressReload;

    private RaceRatingAdapter ratingAdapter;

    public RaceRatingFragmentNew() {}

    public static RaceRatingFragmentNew newInstance(String raceId) {
        RaceRatingFragmentNew fragment = new RaceRatingFragmentNew();

        // A null or empty id leaves the fragment without arguments; the views then stay unbound
        // and an error is logged.
        if( raceId != null && !raceId.isEmpty() ) {
            fragment.raceId = raceId;
            Bundle args = new Bundle();
            args.putString("race_id", raceId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    public static RaceRatingFragmentNew newInstance(Race mRace) {
        RaceRatingFragmentNew fragment =  new RaceRatingFragmentNew();

        if( mRace != null ) {
            // The Race object is kept only in the field, and the arguments hold just its id. If
            // the system recreates the fragment, mRace is null again and onViewCreated fetches the
            // race by that id.
            fragment.mRace = mRace;
            Bundle args = new Bundle();
            args.putString("race_id", mRace.getId());
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_race_rating_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read only when no Race object was supplied; a missing key yields the empty
        // string.
        if( mRace == null && getArguments() != null ) {
            raceId = getArguments().getString("race_id", "");
        }

        // Created with only a race id: fetch the race in the background and build the views when it comes
        if( mRace == null && !raceId.isEmpty() ) {
            GetRaceByIdTask getRaceByIdTask = new GetRaceByIdTask(mContext, raceId);
            getRaceByIdTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
                @Override
                public void onFinish(Race race) {
                    mRace = race;
                    // A null race from the lookup logs an error and leaves the views unbound.
                    if( mRace == null ) {
                        Log.e(TAG, "Race not available for id " + raceId);
                        return;
                    }

                    findViews(view);
                    initViews();
                }
            });
            getRaceByIdTask.execute();
            return;
        }

        if( mRace == null ) {
            Log.e(TAG, "Race not available for id " + raceId);
            return;
        }

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewRaceName = (TextView) view.findViewById(R.id.fragRaceRatingNew_raceName);
        listView = (ListView) view.findViewById(R.id.fragRaceRatingNew_list);
        progressLoad = (ProgressBar) view.findViewById(R.id.fragRaceRatingNew_loadBar);
        progressReload = (ProgressBar) view.findViewById(R.id.fragRaceRatingNew_reloadBar);
    }

    private void initViews() {
        textViewRaceName.setText(mRace.getName());
        // The header is added before the adapter is set below, which ListView requires on older
        // platform versions.
        initAverageRatingHeader();

        ratingAdapter = new RaceRatingAdapter(mContext);
        ratingAdapter.setupRatingAdapterListener(new RaceRatingAdapter.RatingAdapterListener() {
            @Override
            public void onRatingModify(RaceRating raceRating) {
                // The top back-stack entry is popped before the rating form replaces this
                // fragment, with the chosen rating's score and comment filled in.
                getActivity().getSupportFragmentManager().popBackStack();
                prepareModifyRating(raceRating);
            }
        });
        listView.setAdapter(ratingAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging unlocks once the list has grown by more than one row past previousTotal.
                // Example: the header alone gives 1, which is not above 0 + 1; after a page of 10
                // the count is 11, so loading clears and previousTotal becomes 11. A later page
                // that adds one row (12, not above 12) leaves loading set, so no further page is
                // requested.
                if( loading ) {
                    if( totalItemCount > previousTotal+1 ) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Reaching the last row locks loading until the next page grows the list, and the
                // small progress bar is shown meanwhile.
                if( !loading && (firstVisibleItem + visibleItemCount == totalItemCount) ) {
                    loading = true;
                    progressReload.setVisibility(View.VISIBLE);
                    loadRatingList();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        });

        // The first page is fetched with the full progress bar shown; later pages come from the
        // scroll listener.
        progressLoad.setVisibility(View.VISIBLE);
        loadRatingList();
    }

    private void prepareAddRating() {
        Log.d(TAG, "prepareAddRating");

        Bundle bundle = new Bundle();
        bundle.putString("race_name", mRace.getName());
        bundle.putString("race_id", mRace.getId());
        // A new rating starts at score 0 with an empty comment, and prepareModifyRating fills the
        // same keys from an existing rating.
        bundle.putInt("race_rating_score", 0);
        bundle.putString("race_rating_comment", "");

        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
    }

    private void prepareModifyRating(RaceRating raceRating) {

        Bundle bundle = new Bundle();
        bundle.putString("race_name", mRace.getName());
        bundle.putString("race_id", mRace.getId());
        bundle.putInt("race_rating_score", raceRating.getScore());
        bundle.putString("race_rating_comment", raceRating.getComment());

        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
    }

    private void shallAddRecordDialog() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        // Shown from the header's add-record action. Once the message is read, the top back-stack
        // entry is popped and the new-record screen opens for this race.
        dialogFragmentMessage.setDisplayContent(mContext.getString(R.string.item_shall_add_record_before_add_rating));
        dialogFragmentMessage.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
            @Override
            public void messageReadDone() {
                getActivity().getSupportFragmentManager().popBackStack();
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RACE_RECORD_NEW, false, true, mRace);
            }
        });
        dialogFragmentMessage.show(ft, TAG);
    }

    private void initAverageRatingHeader() {

        averageRatingView = new AverageRatingView(mContext, null, mRace);
        listView.addHeaderView(averageRatingView);
        averageRatingView.setupRatingViewListener(new AverageRatingView.RatingViewListener() {
            @Override
            public void addRecord() {
                shallAddRecordDialog();
            }

            @Override
            public void addRating() {
                getActivity().getSupportFragmentManager().popBackStack();
                prepareAddRating();
            }
        });
    }

    private void loadRatingList() {

        // previousTotal includes the header row. The offset sent is therefore the item count,
        // header excluded.
        int offset = previousTotal > 0 ? previousTotal - listView.getHeaderViewsCount() : 0;
        // Example: the header plus 10 ratings make previousTotal 11, so the request starts at
        // offset 10.
        GetRatingListTask getRatingListTask = new GetRatingListTask(mContext, mRace.getId(), offset);
        getRatingListTask.setTaskCallback(new GetRatingListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<RaceRating> ratings) {
                refreshList(ratings);
            }
        });
        getRatingListTask.execute();
    }

    private void refreshList(ArrayList<RaceRating> ratings) {

        // While previousTotal is still 0 the page is passed with true; pages after the list has
        // grown are passed with false.
        if( previousTotal > 0 ) {
            ratingAdapter.add(ratings, false);
        } else {
            ratingAdapter.add(ratings, true);
        }

        // Both bars are hidden on every result, whether it is the first page or a later one.
        progressLoad.setVisibility(View.GONE);
        progressReload.setVisibility(View.GONE);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598036;
    }
}
