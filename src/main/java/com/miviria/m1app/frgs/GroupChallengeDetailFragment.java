/*
 * Shows one challenge: its name, a description header, and the list of users who finished it. It
 * is given either a ready ChallengeInfo or only an id; with only an id, GetChallengeInfoTask loads
 * the info first. initChallenge then fills the header and adapter and starts
 * GetFinishChallengersTask. When that task finishes, the list scrolls toward the current user's
 * row.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.datas.ChallengerAdapter;
import com.miviria.m1app.frgs.utils.GetChallengeInfoTask;
import com.miviria.m1app.frgs.utils.GetFinishChallengersTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.HeaderViewDescription;

import java.util.ArrayList;

public class GroupChallengeDetailFragment  extends MWFragment{
    private static final String TAG = "GroupChallengeDetailFragment";
    private static final Boolean DEBUG = Boolean.TRUE;

    private TextView challengeName;
    private ListView listView;
    private ProgressBar progressBar;

    private MwPref mwPref;
    private Context mContext;

    /**
     * Whichever newInstance overload is used, its value is kept only in these fields and not in an
     * arguments Bundle.
     */
    private ChallengeInfo challengeInfo = null;
    private String challengeId;

    private ChallengerAdapter challengerAdapter;
    private HeaderViewDescription headerViewDescription;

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

    public static GroupChallengeDetailFragment newInstance() {
        GroupChallengeDetailFragment instance = new GroupChallengeDetailFragment();

        return instance;
    }

    public static GroupChallengeDetailFragment newInstance(ChallengeInfo challengeInfo) {
        GroupChallengeDetailFragment instance = new GroupChallengeDetailFragment();

        // A null challengeInfo leaves both fields null, so initViews loads nothing and the screen
        // stays empty.
        if (challengeInfo != null) {
            instance.challengeInfo = challengeInfo;
        }

        return instance;
    }

    public static GroupChallengeDetailFragment newInstance(String id) {
        GroupChallengeDetailFragment instance = new GroupChallengeDetailFragment();

        if (id != null && id != "") {
            instance.challengeId = id;
        }

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_challenge_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        challengeName = view.findViewById(R.id.fragChallengeDetail_name);
        progressBar = view.findViewById(R.id.fragChallengeDetail_progressBar);
        listView = view.findViewById(R.id.fragChallengeDetail_list);
    }

    private void initViews() {
        // A ready ChallengeInfo takes priority. Otherwise the id is fetched and initChallenge runs
        // later from the task callback.
        if (challengeInfo != null) {
            initChallenge(challengeInfo);
        } else if (challengeId != null && challengeId != "") {
            getChallengeInfo(challengeId);
        }

    }

    private void initChallenge(ChallengeInfo challengeData) {
        if(challengeData != null) {
            // The id is taken from the data, so a given or fetched ChallengeInfo alone is enough
            // to drive the finisher query below.
            challengeId = String.valueOf(challengeData.getChallengeId());
            challengeName.setText(challengeData.getChallengeName());
            String description = challengeData.getDescription();
            // Without a description, the header shows the localized "date" label with start and
            // end times formatted by Consts (format type 0).
            if (TextUtils.isEmpty(description) || description == "") {
                description = mContext.getString(R.string.date) + String.format(": %1$s ~ %2$s", Consts.getDateFormatWithType(challengeData.getStartTime(), 0), Consts.getDateFormatWithType(challengeData.getEndTime(), 0));
            }

            // The header is added before setAdapter is called on the next lines.
            headerViewDescription = new HeaderViewDescription(mContext, null, description);
            listView.addHeaderView(headerViewDescription);

            challengerAdapter = new ChallengerAdapter(mContext, challengeData);
            listView.setAdapter(challengerAdapter);
        }

        if (challengeId != null && challengeId != "") {
            getChallengeDetail(challengeId);
        }
    }

    private void getChallengeInfo(String challengeId) {

        GetChallengeInfoTask getChallengeInfoTask = new GetChallengeInfoTask(mContext, challengeId);
        getChallengeInfoTask.setTaskCallback(new GetChallengeInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ChallengeInfo challengeInfo) {
                // On failure or a null result nothing is shown, and the finisher query is never
                // started.
                if (isSuccess && challengeInfo != null) {
                    GroupChallengeDetailFragment.this.challengeInfo = challengeInfo;
                    initChallenge(challengeInfo);
                }
            }
        });
        getChallengeInfoTask.execute();
    }

    private void getChallengeDetail(String challengeId) {
        progressBar.setVisibility(View.VISIBLE);

        GetFinishChallengersTask getFinishChallengersTask = new GetFinishChallengersTask(mContext, challengeId);
        getFinishChallengersTask.setTaskCallback(new GetFinishChallengersTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeUser> challengers) {
                // The adapter was created in initChallenge before this task started, so it exists
                // when the callback runs.
                challengerAdapter.add(challengers, true);
                checkSelfIndex(challengers);

                progressBar.setVisibility(View.GONE);
            }
        });
        getFinishChallengersTask.execute();
    }

    // scroll so the current user's row is visible, with a few rows above it where possible
    private void checkSelfIndex(ArrayList<ChallengeUser> challengers) {
        // If the current user is not in the list, the index stays 0 and the list shows its top.
        // For example, a user at index 10 of 20 gives 6, a user at index 3 gives 0, and a user who
        // is last gives their own index.
        int usersIndex = 0;
        for (int i = 0; i < challengers.size(); i++) {
            // The stored uid must be a decimal string; it is parsed on every pass and compared to
            // each user id.
            if (challengers.get(i).getUserId() == Long.parseLong(mwPref.getUid())) {
                if (i == (challengers.size() - 1)) {
                    usersIndex = i;
                } else if ((i - 4) <= 0) {
                    usersIndex = 0;
                } else {
                    usersIndex = i - 4;
                }
                break;
            }
        }

        // setSelection runs only once an adapter is attached, which initChallenge does before the
        // finisher query starts.
        if (listView.getAdapter() != null) {
            listView.setSelection(usersIndex);
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 589845;
    }
}
