/*
 * Shows a paged list of feedback reports in a ListView. Each page is fetched by a
 * GetFeedbackReportTask, which fills the inner adapter and reports back through onFinish.
 * onCreateView builds the list, three footer views (loading, no network, no data) and a scroll
 * listener, then starts the first fetch. Reaching the end of the list starts the next fetch, and
 * tapping a status footer restarts one through refreshFeedbackReports. The previousTotal and
 * loading fields, shared by the scroll listener, let a scroll-triggered request start only after
 * the list has grown. onFinish always drops the loading footer and may add a status footer.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.GetFeedbackReportTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.FeedbackItemView;

import java.util.ArrayList;

public class FeedbackHistoryFragment extends MWFragment implements GetFeedbackReportTask.TaskCallback {
    private static final String TAG = "FeedbackHistoryFragment";
    private static final Boolean DEBUG = Boolean.TRUE;

    /**
     * Footer views that show the list's state: loading, a no-network retry and a no-data retry.
     * They are added and removed as requests start and finish.
     */
    View mLoadingView, mNoNetworkView, mNoDataView;

    private ListView listViewHistory;
    private Context mContext;
    FeedbackReportAdapter feedbackReportAdapter;
    /**
     * previousTotal is the row count, footers included, recorded when the last page arrived.
     * loading stays true from the moment a fetch is requested until the count grows past
     * previousTotal + 1.
     */
    private int previousTotal = 0;
    private boolean loading = true;

    MwPref mwPref;
    View view;
    UserProfile _user;
    private GetFeedbackReportTask getFeedbackReportTask;

    public FeedbackHistoryFragment() {

    }

    public static FeedbackHistoryFragment newInstance() {
        FeedbackHistoryFragment fragment = new FeedbackHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "view" may still be attached to a previous view hierarchy,
        // so detach it before it is returned again

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {

            view = inflater.inflate(R.layout.frag_feedback_history, container, false);

            listViewHistory = (ListView) view.findViewById(R.id.listViewHistory);

            // This context is used by the footer inflater below and by every task created in
            // getFeedbackReport.
            mContext = listViewHistory.getContext();

        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        // A new view gets an empty adapter and a reset paging state, so the scroll gate starts
        // again from the first page.
        feedbackReportAdapter = new FeedbackReportAdapter();
        previousTotal = 0;
        loading = true;
        LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = factory.inflate(R.layout.item_loading, null);
        mNoNetworkView = factory.inflate(R.layout.item_no_network, null);
        mNoDataView = factory.inflate(R.layout.item_no_data, null);

        // All three footers are added before setAdapter so the list wraps its adapter for footers.
        // The two status footers are then removed, leaving only the loading footer until onFinish
        // runs.
        listViewHistory.addFooterView(mLoadingView);
        listViewHistory.addFooterView(mNoNetworkView);
        listViewHistory.addFooterView(mNoDataView);

        listViewHistory.setAdapter(feedbackReportAdapter);
        listViewHistory.removeFooterView(mNoNetworkView);
        listViewHistory.removeFooterView(mNoDataView);
        listViewHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: at the start only the loading footer is present, so the total is 1 and
                // 1 > 0 + 1 fails. If 10 reports arrive and onFinish drops the footer, the total
                // is 10 > 1, so loading becomes false and previousTotal becomes 10. If a later
                // fetch adds nothing but the no-data footer, the total is 11, which is not > 11,
                // so loading stays true and no further scroll fetches start.
                if (loading && totalItemCount > previousTotal + 1)
                {
                    loading = false;
                    previousTotal = totalItemCount;
                }

                // load the next page once the end of the list is visible
                if (!loading && (firstVisibleItem + visibleItemCount) == totalItemCount) {

                    // The loading footer makes the row count 11 in the example above. Setting
                    // loading back to true blocks repeat triggers while the end of the list stays
                    // visible.
                    listViewHistory.addFooterView(mLoadingView);

                    getFeedbackReport(feedbackReportAdapter);
                    loading =true;
                }

            }
        });

        getFeedbackReport(feedbackReportAdapter);

        // Both status footers are removed, whichever one is showing, before a new request. The
        // paging fields are left as they are.
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewHistory.removeFooterView(mNoNetworkView);
                listViewHistory.removeFooterView(mNoDataView);
                refreshFeedbackReports();
            }
        });

        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewHistory.removeFooterView(mNoNetworkView);
                listViewHistory.removeFooterView(mNoDataView);
                refreshFeedbackReports();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is an MWMainActivity. _user is read only when preferences
        // exist, and it is passed to every FeedbackItemView.
        MwPref _pref = ((MWMainActivity) getActivity()).getPref();
        mwPref = _pref;
        if(mwPref != null) {
            _user = _pref.getUserProfile();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the most recent task is cancelled, since getFeedbackReport replaces this field on
        // every call.
        if(getFeedbackReportTask != null) getFeedbackReportTask.cancel(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //Start MW related block and methods
    @Override
    public int msgId() {
        return 262162;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public void onResume(){
        // The fragment stays registered with the host activity only between onResume and onPause.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }
    //End MW related block and methods

    private void getFeedbackReport(FeedbackReportAdapter frAdapter) {

        // Every request builds a new task bound to the shared adapter, with this fragment as the
        // delegate that receives onFinish.
        getFeedbackReportTask = new GetFeedbackReportTask(mContext, frAdapter);
        getFeedbackReportTask.delegate = this;
        getFeedbackReportTask.execute();
    }

    /**
     * Shows the loading footer and requests again. It neither clears the adapter nor touches
     * loading or previousTotal.
     */
    public void refreshFeedbackReports() {
        listViewHistory.addFooterView(mLoadingView);

        getFeedbackReport(feedbackReportAdapter);
    }

    @Override
    public void onFinish(TaskResult result) {
        Log.d(TAG, "onFinish: " + result);
        // The loading footer goes for every result. Only NG_NO_NETWORK and OK_NO_DATA then add a
        // retry footer; any other result leaves the list as it is.
        listViewHistory.removeFooterView(mLoadingView);

        switch (result) {
            case NG_NO_NETWORK:
                listViewHistory.addFooterView(mNoNetworkView);
                break;
            case OK_NO_DATA:
                listViewHistory.addFooterView(mNoDataView);
                break;
            default:
                break;
        }

    }

    /**
     * Holds no list until the first add, so getCount returns 0 before any data arrives.
     */
    public class FeedbackReportAdapter extends BaseAdapter {

        private ArrayList<FeedbackReport> reports;

        public FeedbackReportAdapter() {
        }

        @Override
        public int getCount() {
            if(reports == null)
                return 0;
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            if(position >= 0 && position < reports.size()) {
                return reports.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FeedbackReport report = reports.get(position);

            FeedbackItemView itemView = new FeedbackItemView(convertView, parent, _user, report);
            // The dashed separator is hidden only under the final row.
            if(position == reports.size() - 1) { //last item
                itemView.hideDashedLine(true);
            }else{
                itemView.hideDashedLine(false);
            }

            return itemView.getView();
        }

        public void clear() {
            if(reports != null)
                reports.clear();
        }

        /**
         * The first call adopts the given list object itself, even when it is null. Later calls
         * append, and clear first when clearPrevious is set. Example: add(a, false) stores a;
         * add(b, true) empties a and then copies b's reports into it.
         */
        public void add(ArrayList<FeedbackReport> frs, boolean clearPrevious) {

            if (reports == null) { //first time, no previous data
                this.reports = frs;
            } else {
                if (clearPrevious)
                    reports.clear();
                if (frs != null)
                    this.reports.addAll(frs);
            }

        }

    }

}
