/*
 * Shows one ranking list for a club and loads it with GetClubRankingTask, but only once the list
 * view exists and the page is visible in its pager. newInstance stores the club id, ranking type
 * and ranking date in the arguments bundle, which initViews and getRankingData read back. The task
 * receives this fragment as its delegate and the RankingAdapter that the list displays, and
 * onFinish hides the progress bar when it ends.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.RankingAdapter;
import com.miviria.m1app.frgs.utils.GetClubRankingTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;

public class GroupRankingListFragment extends MWFragment implements GetClubRankingTask.TaskCallback {
    private static final String TAG = "GroupRankingListFragment";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private RankingAdapter rankingAdapter;

    private ListView listView;
    private ProgressBar progressBar;

    /**
     * isVisible follows the pager's visibility hint and isPrepared becomes true once the views
     * exist; both must be true for a load.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;

    public GroupRankingListFragment() {
        // Required empty public constructor
    }

    /**
     * group must be non-null since its club id is read at once; all three values are stored as
     * Serializable and cast back on read, club_id to String and the other two unboxed to int.
     */
    public static GroupRankingListFragment newInstance(int rankingType, Group group, int rankingDate) {
        GroupRankingListFragment f = new GroupRankingListFragment();
        Bundle argus = new Bundle();
        argus.putSerializable("club_id", group.getClub_id());
        argus.putSerializable("rankingType", rankingType);
        argus.putSerializable("rankingDate", rankingDate);
        f.setArguments(argus);
        return f;
    }

    public static GroupRankingListFragment newInstance() {
        GroupRankingListFragment f = new GroupRankingListFragment();
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.groupRankingListFrag_loadBar);
        listView = (ListView) view.findViewById(R.id.groupRankingListFrag_list);
    }

    /**
     * The progress bar is shown before the first load attempt and is also handed to the adapter.
     * If the page was already marked visible before its view existed, this call is the one that
     * starts loading.
     */
    private void initViews() {
        int rankingType = (int) getArguments().getSerializable("rankingType");
        rankingAdapter = new RankingAdapter(mContext, progressBar, rankingType);
        listView.setAdapter(rankingAdapter);

        progressBar.setVisibility(View.VISIBLE);
        isPrepared = true;

        getRankingData();
    }

    /**
     * On OK only the progress bar changes; OK_NO_DATA is just logged, and NG and NG_NO_NETWORK
     * both show the same short toast.
     */
    @Override
    public void onFinish(TaskResult result) {
        progressBar.setVisibility(View.INVISIBLE);
        switch (result) {
            case OK_NO_DATA:
                Log.d(TAG, "OK_NO_DATA");
                break;
            case NG:
            case NG_NO_NETWORK:
                Toast.makeText(mContext, "NG_NO_NETWORK", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Moves the list so the row at the given position is selected.
     */
    public void onSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    /**
     * The pager can set this hint before onViewCreated; the flag is kept and getRankingData waits
     * for isPrepared. Each later return to visible passes the gate again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            isVisible = true;
            getRankingData();
        } else {
            isVisible = false;
        }
    }

    // Loads only once the views exist and the page is visible
    private void getRankingData() {
        if (isPrepared && isVisible) {
            String club_id = (String) getArguments().getSerializable("club_id");
            int rankingType = (int) getArguments().getSerializable("rankingType");
            int rankingDate = (int) getArguments().getSerializable("rankingDate");

            // A fresh task is built on every call, so a page that becomes visible again reloads
            // its data.
            GetClubRankingTask task =
                    new GetClubRankingTask(mContext, rankingAdapter, club_id, rankingType, rankingDate);
            task.delegate = this;
            task.execute();
        }
    }
}
