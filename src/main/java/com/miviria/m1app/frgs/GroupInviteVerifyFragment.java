package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubApplicants;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.GetClubApplicantTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.GroupVerifyItemView;

import java.util.ArrayList;

/**
 * Lists the people who applied to join a club, for accepting or refusing. Each row removes itself
 * once refused.
 */
public class GroupInviteVerifyFragment extends MWFragment implements GetClubApplicantTask.TaskCallback {
    private static final String TAG = "GroupInviteVerifyFragment";
    private static final Boolean DEBUG = true;

    private ListView listViewVerify;
    private LinearLayout layoutBack;
    private TextView textViewClubName;
    private ProgressBar loadBar;

    private Context mContext;
    private VerifyListAdapter verifyListAdapter;
    private Group mGroup;
    private String clubId = "";
    private View currentView;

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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public int msgId() {
        return 589833;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_invite_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragGroupInviteVerify_back);
        textViewClubName = (TextView) view.findViewById(R.id.fragGroupInviteVerify_name);
        listViewVerify = (ListView) view.findViewById(R.id.fragGroupInviteVerify_list);
        loadBar = (ProgressBar) view.findViewById(R.id.fragGroupInviteVerify_loadBar);
    }

    private void initViews() {

        // Needs a non-null mGroup. The no-argument newInstance leaves it null, so this line would
        // throw.
        clubId = mGroup.getClub_id();

        textViewClubName.setText(mGroup.getName());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        verifyListAdapter = new VerifyListAdapter();
        listViewVerify.setAdapter(verifyListAdapter);

        getClubApplicant();
    }

    //====================================
    //  Get Club Applicant Task
    //====================================
    private void getClubApplicant() {
        loadBar.setVisibility(View.VISIBLE);
        GetClubApplicantTask applicantTask = new GetClubApplicantTask(mContext, mGroup, verifyListAdapter);
        applicantTask.delegate = this;
        applicantTask.execute();
    }

    public class VerifyListAdapter extends BaseAdapter {

        private ArrayList<ClubApplicants> applicantsArrayList = null;

        /**
         * The first call keeps the given list itself rather than a copy, and it may be null. Later
         * calls clear it if asked, then append.
         */
        public void add(ArrayList<ClubApplicants> _data, boolean clear) {
            if(applicantsArrayList == null) {
                applicantsArrayList = _data;
            } else {
                if(clear) {
                    applicantsArrayList.clear();
                }
                if(_data != null) {
                    applicantsArrayList.addAll(_data);
                }
            }
        }

        public void clear() {
            if(applicantsArrayList != null) {
                applicantsArrayList.clear();
            }
        }

        @Override
        public int getCount() {
            return applicantsArrayList != null ? applicantsArrayList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Called only by getView for positions under getCount, so the list is non-null
            // whenever this runs.
            if(i >= 0 && i < applicantsArrayList.size()) {
                return applicantsArrayList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ClubApplicants clubApplicants = (ClubApplicants) getItem(i);
            // A new item view is built for every row, passing the recycled view along.
            GroupVerifyItemView groupVerifyItemView = new GroupVerifyItemView(mContext, view, clubId, clubApplicants);
            View resultView = groupVerifyItemView.getView();
            groupVerifyItemView.setVerifyDelegate(new GroupVerifyItemView.VerifyDelegate() {
                @Override
                public void verifyRefused(ClubApplicants applicants) {
                    // The refused applicant is removed from the shared list and the list is
                    // redrawn at once.
                    applicantsArrayList.remove(applicants);
                    notifyDataSetChanged();
                }
            });
            return resultView;
        }
    }

    public static Fragment newInstance(Group _group) {
        GroupInviteVerifyFragment fragment = new GroupInviteVerifyFragment();
        if(_group != null)
            fragment.mGroup =_group;
        return fragment;
    }

    public static Fragment newInstance() {
        GroupInviteVerifyFragment fragment = new GroupInviteVerifyFragment();
        return fragment;
    }

    //====================================
    //  Get Club Applicants Delegate
    //====================================
    @Override
    public void onFinish(ArrayList<ClubApplicants> arrayList) {
        // The adapter is filled by the task itself. Here only the spinner is hidden.
        loadBar.setVisibility(View.GONE);
    }


}
