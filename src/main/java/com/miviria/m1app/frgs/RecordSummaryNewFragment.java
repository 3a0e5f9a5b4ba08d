/*
 * Shows one user's activity summaries as a single list: an all-time row, then each year followed
 * by that year's month rows, all flattened from one fetched RecordSummaryNew. onCreateView
 * restores uid, name and personal flag from arguments, then preCheck falls back to the signed-in
 * profile, fetching it with GetUserInfoTask when preferences hold none. onViewCreated binds views,
 * sets the title and add button in initTab, and in initList builds the adapter and starts the
 * fetch, whose callback flattens the result into the adapter and hides the loading view. Tapping a
 * row opens an all-time, yearly or monthly detail screen chosen by the row's summary type.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.datas.RecordSummaryData;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.datas.RecordSummaryNewAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetEpsonSyncStatusTask;
import com.miviria.m1app.frgs.utils.GetRecordSummaryTask;
import com.miviria.m1app.frgs.utils.GetUserInfoTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordSummaryNewFragment extends MWFragment {

    private static final String TAG = "RecordSummaryNewFragment";
    private Context mContext;
    private TextView textViewTitle;
    private LinearLayout layoutAdd;
    private ListView listView;
    private LinearLayout layoutLoading;
    private MwPref mwPref;

    private RecordSummaryNewAdapter recordSummaryNewAdapter;
    /**
     * isPersonal false means the viewer's own summaries, with the add button and sync status
     * shown; true means another person's, titled with userName.
     */
    String userName;
    UserProfile userProfile;
    /**
     * -1 means no user chosen yet; preCheck replaces it.
     */
    long uid = -1;
    boolean isPersonal = true;

    public static RecordSummaryNewFragment newInstance(HomeFragment.Personal data) {
        RecordSummaryNewFragment fragment = new RecordSummaryNewFragment();
        if (data != null) {
            fragment.userProfile = data._user_profile;
            fragment.userName = data._personal_name;
            fragment.uid = data._personal_id;
            fragment.isPersonal = data._is_personal;
            // The id, name and flag also go into arguments so a recreated fragment gets them back
            // in onCreateView; userProfile is set only on the field.
            Bundle args = new Bundle();
            args.putLong("uid", data._personal_id);
            args.putString("userName", data._personal_name);
            args.putBoolean("isPersonal", data._is_personal);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static RecordSummaryNewFragment newInstance() {
        // Gives a fragment with uid -1, which preCheck later resolves to the signed-in user.
        Log.e(TAG, "see self summary");
        return new RecordSummaryNewFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Preferences are read here because preCheck, called from onCreateView, needs them before
        // any view exists; the context must be an MWMainActivity.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments override the fields set by newInstance; getLong would return 0 for a missing
        // key, but newInstance writes all three keys together.
        if (args != null) {
            uid = args.getLong("uid");
            userName = args.getString("userName");
            isPersonal = args.getBoolean("isPersonal");
        }
        preCheck();
        return inflater.inflate(R.layout.frag_record_summary_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        textViewTitle = (TextView) view.findViewById(R.id.fragRecordSummaryNew_title);
        layoutAdd = (LinearLayout) view.findViewById(R.id.fragRecordSummaryNew_add);
        listView = (ListView) view.findViewById(R.id.fragRecordSummaryNew_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragRecordSummaryNew_loading);

    }

    private void initViews() {
        // Stays visible until refreshList, called from the fetch callback, hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        initTab();
        initList();
    }

    private void checkEpsonStatus() {
        GetEpsonSyncStatusTask checkEpsonStatusTask = new GetEpsonSyncStatusTask(mContext);
        checkEpsonStatusTask.setupTaskCallback(new GetEpsonSyncStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean haveSyncData, long remoteMaxId) {
                // Only a result with sync data changes the title; otherwise the title set in
                // initTab stays.
                if (haveSyncData) {
                    refreshTitle("Epson", remoteMaxId);
                }
            }
        });
        checkEpsonStatusTask.execute();
    }

    private void refreshTitle(String brand, long remoteMaxId) {
        // E.g. remoteMaxId 5 fills the syncing-count string with the brand and 5; a value of 0 or
        // less restores the own-daily title.
        if (remoteMaxId > 0) {
            textViewTitle.setText(String.format(mContext.getString(R.string.item_syncing_count), brand, remoteMaxId));
        } else {
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        }

    }

    private void initList() {
        // Each call makes a new adapter, so running initList again after the profile arrives
        // replaces rows loaded for the earlier uid.
        recordSummaryNewAdapter = new RecordSummaryNewAdapter(mContext);
        listView.setAdapter(recordSummaryNewAdapter);
        loadSummary();
        // Row taps arrive with the tapped summary; prepareUserData copies the viewed user plus
        // that row's year, month, type and object.
        recordSummaryNewAdapter.setAdapterListener(new RecordSummaryNewAdapter.AdapterListener() {
            @Override
            public void onClick(RecordSummaryNew recordSummaryNew) {
                int summaryType = recordSummaryNew.getSummaryType();
                Data data = prepareUserData(recordSummaryNew);
                switch (summaryType) {
                    // Consts.NEW_SUMMARY_INFO picks which all-time screen opens; both receive the
                    // same Data.
                    case RecordSummaryNew.TYPE_ALL:
                        //show total summary details
                        if (Consts.NEW_SUMMARY_INFO) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_INFO, false, true, data);
                        } else {
                            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.BEST_DOCUMENTARY, false, true, data);
                        }
                        break;
                    // Year rows open the yearly screen with the row's year in data.
                    case RecordSummaryNew.TYPE_YEAR:
                        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_YEAR, false, true, data);
                        break;
                    // Month rows, and any other type, are repacked into RecordSummaryData for the
                    // month-select screen, using the fragment's user fields and the row values
                    // from data.
                    default:
                        // Unlike the branches above, this one checks the context type before
                        // casting.
                        if (mContext != null && mContext instanceof MWMainActivity) {
                            RecordSummaryData recordSummaryData = new RecordSummaryData();
                            recordSummaryData._personal_id = uid;
                            recordSummaryData._personal_name = userName;
                            recordSummaryData._is_personal = isPersonal;
                            recordSummaryData._user_profile = userProfile;
                            recordSummaryData.year = data.year;
                            recordSummaryData.month = data.month;
                            recordSummaryData.type = data.type;
                            recordSummaryData.recordSummary = data.recordSummary;
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT,false,true, recordSummaryData);
                        }
                        break;
                }
            }
        });
    }

    private Data prepareUserData(RecordSummaryNew recordSummaryNew) {
        Data data = new Data();
        data._personal_id = uid;
        data._personal_name = userName;
        data._is_personal = isPersonal;
        data._user_profile = userProfile;
        data.year = recordSummaryNew.getYear();
        data.month = recordSummaryNew.getMonth();
        data.type = recordSummaryNew.getSummaryType();
        data.recordSummary = recordSummaryNew;
        return data;
    }

    private void loadSummary() {
        // uid is passed as its decimal string, e.g. 42 becomes "42".
        GetRecordSummaryTask getRecordSummaryTask = new GetRecordSummaryTask(mContext, String.valueOf(uid));
        getRecordSummaryTask.setTaskCallback(new GetRecordSummaryTask.TaskCallback() {
            @Override
            public void onFinish(RecordSummaryNew recordSummaryNew) {
                refreshList(recordSummaryNew);
            }
        });
        getRecordSummaryTask.execute();
    }

    private void refreshList(RecordSummaryNew recordSummaryNew) {
        // Loading is hidden even when the result was null and nothing was added.
        parseSummaryNew(recordSummaryNew);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Flattens depth-first into display order. E.g. a total with two years, the first holding
     * three months and the second none, gives six rows: total, year one, its three months, year
     * two. Each object's summary type is set in place so the adapter and click handler can tell
     * rows apart; a null result adds nothing.
     */
    private void parseSummaryNew(RecordSummaryNew recordSummaryNew) {
        if (recordSummaryNew != null) {
            ArrayList<RecordSummaryNew> summaryList = new ArrayList<>();
            // summary types: 0 = total, 1 = year, 2 = month
            recordSummaryNew.setSummaryType(RecordSummaryNew.TYPE_ALL);
            summaryList.add(recordSummaryNew);
            //parse year list
            if (recordSummaryNew.getSummaryYears() != null && recordSummaryNew.getSummaryYears().size() > 0) {
                ArrayList<RecordSummaryNew.RecordSummaryYear> summaryYear = recordSummaryNew.getSummaryYears();
                for (RecordSummaryNew.RecordSummaryYear recordSummaryYear : summaryYear) {
                    recordSummaryYear.setSummaryType(RecordSummaryNew.TYPE_YEAR);
                    summaryList.add(recordSummaryYear);
                    //parse month list
                    if (recordSummaryYear.getSummaryMonth() != null && recordSummaryYear.getSummaryMonth().size() > 0) {
                        ArrayList<RecordSummaryNew> summaryMonth = recordSummaryYear.getSummaryMonth();
                        for (RecordSummaryNew recordSummaryNew1 : summaryMonth) {
                            recordSummaryNew1.setSummaryType(RecordSummaryNew.TYPE_MONTH);
                            summaryList.add(recordSummaryNew1);
                        }
                    }
                }
            }
            recordSummaryNewAdapter.add(summaryList, true);
        }


    }

    private void initTab() {
        // The own summary checks sync status and offers the add button; another person's summary
        // hides the button and uses their name in the title.
        if (!isPersonal) {
            checkEpsonStatus();
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's back handling runs before the editor activity is started.
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            layoutAdd.setVisibility(View.GONE);
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), userName));
        }
    }

    private void preCheck() {
        // Only a fragment without a chosen uid falls back; a stored profile resolves it at once,
        // otherwise the fields are filled later by the profile request.
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            if (up != null) {
                // Long.parseLong throws NumberFormatException if the stored uid is not a decimal
                // number.
                uid = Long.parseLong(up.uid);
                userName = up.name;
                isPersonal = false;
                userProfile = up;
            } else {
                requestUpdateProfile();
            }
        }
    }

    private void requestUpdateProfile() {
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(mContext);
        getUserInfoTask.setupTaskCallback(new GetUserInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                // On success the profile is read back from preferences, and initTab and initList
                // run again so the title, add button and list use the fetched user; on failure
                // nothing changes.
                if (isSuccess) {
                    UserProfile up = mwPref.getUserProfile();
                    uid = Long.parseLong(up.uid);
                    userName = up.name;
                    isPersonal = false;
                    userProfile = up;

                    initTab();
                    initList();
                }
            }
        });
        getUserInfoTask.execute();
    }

    @Override
    public int msgId() {
        return 598022;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Navigation payload built by prepareUserData for the all-time and yearly screens; it also
     * carries the tapped row object.
     */
    public class Data {
        String _personal_name;
        long _personal_id = -1;
        boolean _is_personal = true;
        int year, month, type;
        UserProfile _user_profile;
        RecordSummaryNew recordSummary;
    }
}
