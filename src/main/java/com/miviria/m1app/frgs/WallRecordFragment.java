/*
 * Shows a pull-to-refresh ListView of training records through a RecordView, with an optional
 * slide-banner header and, for the EVENT_SHARE type, a header action bar that opens the new-share
 * screen. Loading runs only once the view exists and the page is visible, so the two lifecycle
 * flags are set from onViewCreated and setUserVisibleHint and both paths call prepareRecordView.
 * Requests to choose or take a photo are passed to the WallRecordEvent listener after the record
 * and the item view are remembered. The host later calls prepareLeaveComment to give the comment
 * text and file to that remembered item view.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.SlideBanner;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetSliderBannersTask;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.EventRecordItemView;
import com.miviria.m1app.views.RecordItemView;
import com.miviria.m1app.views.RecordView;
import com.miviria.m1app.views.SlideBannerView;
import com.miviria.m1app.views.WallActionView;

import java.io.File;
import java.util.ArrayList;

public class WallRecordFragment extends Fragment {
    private static final String TAG = "WallRecordFragment";

    private MwPref mwPref;
    private ListView list;
    private RecordView recordView;
    private RecordItemView recordItemView;
    private EventRecordItemView eventRecordItemView;
    private Context mContext;
    private RecordView.RecordType recordType;
    /**
     * Record from the latest photo request; it is overwritten by each choosePhoto or takePicture
     * callback from either listener.
     */
    private TrainingRecord _tr;
    /**
     * True only while the page is visible to the user, set from setUserVisibleHint.
     */
    private boolean isVisible = false;
    /**
     * Becomes true in onViewCreated once list and swipeRefreshLayout are found; prepareRecordView
     * needs both.
     */
    private boolean isPrepared = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SlideBannerView slideBannerView = null;
    private WallActionView wallActionView = null;

    private WallRecordFragment wallRecordFragment;
    private WallRecordEvent wallRecordEvent = null;

    /**
     * Optional listener; while it is null, photo requests are remembered but go nowhere.
     */
    public void setupWallRecordEvent(WallRecordEvent event) {
        wallRecordEvent = event;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must be an MWMainActivity, or this cast throws.
        mwPref = ((MWMainActivity) mContext).getPref();
        // Kept so the anonymous listeners below can pass the fragment itself, because inside them
        // this refers to the listener.
        wallRecordFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wall_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        list = view.findViewById(R.id.wallRecordFrag_list);
        swipeRefreshLayout = view.findViewById(R.id.wallRecordFrag_swipeRefresh);
        // Set before the first prepareRecordView call so that a page already marked visible loads
        // at once.
        isPrepared = true;
        prepareRecordView();
        // A pull-to-refresh rebuilds the whole RecordView and fetches the banners again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                prepareRecordView();
            }
        });
    }

    /**
     * Both the arguments bundle and the field get the type. Only the bundle survives a fragment
     * being recreated, and prepareRecordView reads the bundle, so the fragment must be built here.
     */
    public static WallRecordFragment newInstance(RecordView.RecordType type) {
        WallRecordFragment wallRecordFragment = new WallRecordFragment();
        Bundle b = new Bundle();
        b.putSerializable("type", type);
        wallRecordFragment.setArguments(b);
        wallRecordFragment.recordType = type;
        return wallRecordFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists, so loading is left to onViewCreated in that
        // case through the isPrepared check.
        if (getUserVisibleHint()) {
            isVisible = true;
            prepareRecordView();
        } else {
            isVisible = false;
        }
    }

    private void prepareRecordView() {
        // Both conditions are needed: list is null before onViewCreated, and off-screen pages must
        // not load.
        if (isPrepared && isVisible) {
            showSlideBanner();
            // Each call builds a fresh RecordView bound to the same list and starts a new banner
            // fetch.
            recordView = new RecordView(((MWMainActivity) mContext).getPref(), list, (RecordView.RecordType) getArguments().getSerializable("type"), -1, new RecordView.Event() {
                @Override
                public void doAction(RecordView.EventType eventType) {
                    // not using
                }

                @Override
                public void choosePhoto(TrainingRecord record, RecordItemView view) {
                    // Only the field for the view type in use is set. A value remembered from an
                    // earlier request through the other listener is kept.
                    recordItemView = view;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord record, RecordItemView view) {
                    recordItemView = view;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }

                @Override
                public void doFBShare(Training training) {}
            });

            // The spinner is stopped right after the RecordView is built, without waiting for the
            // banner task.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Event-type rows report through this second listener, which remembers an
            // EventRecordItemView in place of a RecordItemView.
            recordView.setupViewListener(new RecordView.RecordViewListener() {
                @Override
                public void choosePhoto(TrainingRecord record, EventRecordItemView view) {
                    eventRecordItemView = view;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord record, EventRecordItemView view) {
                    eventRecordItemView = view;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }
            });
        }
    }

    private void addNewTopBar() {
        // Throws if the fragment has no arguments, so it must come from newInstance.
        if (getArguments().getSerializable("type") == RecordView.RecordType.EVENT_SHARE) {
            // One WallActionView is built per fragment and reused on later refreshes, so its
            // listener is set only once.
            if (wallActionView == null) {
                wallActionView = new WallActionView(mContext, null);
                wallActionView.setActionListener(new WallActionView.WallActionListener() {
                    @Override
                    public void onClickAction(@NonNull WallActionView.WallAction action) {
                        switch (action) {
                            case ACTION_NEW_SHARE:
                                prepareShare();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            // Each refresh reaches this point, so the bar is added only if no existing header is a
            // WallActionView. For each header position the adapter returns the header view itself,
            // wherever the list is scrolled.
            int count = list.getHeaderViewsCount();
            boolean isAdded = false;
            if (count > 0) {
                for (int i=0; i<count; i++) {
                    if (list.getAdapter().getView(i, null, list) instanceof WallActionView) {
                        isAdded = true;
                        break;
                    }
                }
            }
            // Without this check, each refresh would add another copy of the same bar.
            if (!isAdded) {
                list.addHeaderView(wallActionView);
            }
        }
    }

    private void prepareShare() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NEW_SHARE, false, true, null);
    }

    /**
     * The task is asynchronous. Headers are added in its callback, so they appear after the list
     * has been set up.
     */
    private void showSlideBanner() {
        GetSliderBannersTask task = new GetSliderBannersTask(mContext);
        task.setTaskCallback(new GetSliderBannersTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<SlideBanner> slideBanners) {
                if (isSuccess) {
                    displayBanners(slideBanners);
                }
                // Runs even when the fetch fails. After a successful first load the banner header
                // comes before the action bar, because displayBanners runs first.
                addNewTopBar();
            }
        });
        task.execute();
    }

    private void displayBanners(ArrayList<SlideBanner> slideBanners) {
        // A null or empty result leaves the list without a banner.
        if (slideBanners != null && slideBanners.size() > 0) {
            int count = list.getHeaderViewsCount();
            boolean isAdded = false;
            if (count > 0) {
                for (int i=0; i<count; i++) {
                    if (list.getAdapter().getView(i, null, list) instanceof SlideBannerView) {
                        isAdded = true;
                        break;
                    }
                }
            }
            // An existing banner header is kept as it is, so banners fetched on a later refresh do
            // not replace the ones already shown.
            if (!isAdded) {
                slideBannerView = new SlideBannerView(mContext, null, slideBanners);
                list.addHeaderView(slideBannerView);
            }
        }
    }

    /**
     * Each remembered item view that is non-null receives the content and file. If requests came
     * through both listeners, both views get it.
     */
    public void prepareLeaveComment(String content, File file) {
        if (recordItemView != null) {
            recordItemView.prepareLeaveComment(content, file);
        }

        if (eventRecordItemView != null) {
            eventRecordItemView.prepareLeaveComment(content, file);
        }
    }

    /**
     * The fragment is passed back so the host can later call prepareLeaveComment on the same
     * instance.
     */
    public interface WallRecordEvent {
        void choosePhoto(WallRecordFragment wallRecordFragment);
        void takePicture(WallRecordFragment wallRecordFragment);
    }
}
