/*
 * Shows one friend-ranking list for a single period and loads it only when the page is both laid
 * out and visible. Two flags carry that state: isPrepared is set once initViews has attached the
 * adapter, and isVisible follows setUserVisibleHint. Both paths call getRankingData, which starts
 * a GetFriendRankingTaskNew that fills the RankingAdapter. Its callback hides the progress bar,
 * reports failures, and scrolls the list when asked.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.RankingAdapter;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.frgs.utils.GetFriendRankingTaskNew;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;

import java.util.ArrayList;

public class FriendRankingListFragment extends MWFragment {
    private final static String TAG = FriendRankingListFragment.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;

    private ListView listView;
    private RankingAdapter rankingAdapter;
    private ProgressBar progressBar;

    private boolean isVisible = false;
    private boolean isPrepared = false;

    /**
     * The three values are stored as Serializable, so the int codes are boxed to Integer and read
     * back with casts in initViews and getRankingData.
     */
    public static FriendRankingListFragment newInstance(int rankingType, int rankingDate ,String queryId) {
        FriendRankingListFragment friendRankingListFragment = new FriendRankingListFragment();
        Bundle args = new Bundle();
        args.putSerializable("rankingType", rankingType);
        args.putSerializable("rankingDate", rankingDate);
        args.putSerializable("queryId", queryId);
        friendRankingListFragment.setArguments(args);
        return friendRankingListFragment;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        progressBar = view.findViewById(R.id.groupRankingListFrag_loadBar);
        listView = view.findViewById(R.id.groupRankingListFrag_list);
    }

    private void initViews() {
        // Relies on the arguments bundle, which newInstance always sets.
        int rankingType = (Integer) getArguments().getSerializable("rankingType");
        rankingAdapter = new RankingAdapter(mContext, progressBar, rankingType);
        listView.setAdapter(rankingAdapter);
        progressBar.setVisibility(View.VISIBLE);
        // Marks the views as ready before trying to load. The load only goes ahead if the page is
        // already visible.
        isPrepared = true;
        getRankingData();
    }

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

    private void getRankingData() {
        int rankingDate = (Integer) getArguments().getSerializable("rankingDate");
        String queryId = (String) getArguments().getSerializable("queryId");
        // isPrepared guarantees the adapter and progress bar exist, and isVisible limits fetching
        // to the page on screen.
        if (isPrepared && isVisible) {
            GetFriendRankingTaskNew getFriendRankingTask = new GetFriendRankingTaskNew(mContext, rankingAdapter, rankingDate, queryId);

            getFriendRankingTask.setCallback(new GetFriendRankingTaskNew.TaskCallback() {
                @Override
                public void updateRankingUI(ArrayList<RankingItem> result) {

                }

                @Override
                public void onFinish(@NonNull TaskResult taskResult) {
                    // The progress bar is hidden for every result, success or not.
                    progressBar.setVisibility(View.GONE);

                    switch (taskResult) {
                        // NG falls through to NG_NO_NETWORK, so both show the same toast. Results
                        // not listed here show nothing.
                        case NG:
                        case NG_NO_NETWORK:
                            Toast.makeText(mContext, "NG_NO_NETWORK", Toast.LENGTH_SHORT).show();
                            break;
                        case OK_NO_DATA:
                            Log.d(TAG, "OK_NO_DATA");
                            break;

                    }
                }

                @Override
                public void onSelection(int pos) {
                    // The task can ask the list to jump to a given row.
                    listView.setSelection(pos);
                }

            });

            getFriendRankingTask.execute();
        }
    }
}
