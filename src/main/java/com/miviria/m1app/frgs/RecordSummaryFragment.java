/*
 * Shows a list of monthly activity summaries for one user, each row giving distance, session count
 * and month, and opens a per-month detail screen when a row is tapped. newInstance sets whose
 * summaries to show, and with no data the fragment falls back in onCreateView to the signed-in
 * profile from preferences. onCreateView starts a GetRecordSummary fetch that fills the inner
 * adapter, whose add hides the loading layout. onViewCreated binds the views, shows the add-record
 * button only on the signed-in user's own list, and sets the title. The host must be
 * MWMainActivity, since several methods cast the context or activity to it.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.datas.RecordSummary;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRecordSummary;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

public class RecordSummaryFragment extends Fragment {

    private Context mContext;
    private LinearLayout loadingLayout;
    private ListView list;
    private TextView addRecord;
    private RecordSummaryAdapter mAdapter;
    private TextView textViewTitle;

    /**
     * When false the title shows the viewer's own daily label; when true it shows the named
     * person's label.
     */
    boolean _is_personal_psf = false;
    /**
     * -1 means no person was chosen, and onCreateView then replaces it with the signed-in user's
     * id.
     */
    long _personal_id = -1;
    String _personal_name;
    /**
     * Static, so the last value written by onCreateView or newInstance is shared by every instance
     * of this fragment.
     */
    static UserProfile _user;
    private UserProfile mUserProfile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter is created before the view exists so the fetch below can be handed it; its
        // rows arrive later through add.
        mAdapter = new RecordSummaryAdapter();
        // Only a fragment made without person data reaches this branch; Long.parseLong throws
        // NumberFormatException if the stored uid is not a decimal number.
        if (_personal_id == -1) {
            UserProfile up = ((MWMainActivity) mContext).getPref().getUserProfile();
            _personal_id = Long.parseLong(up.uid);
            _personal_name = up.name;
            _is_personal_psf = false;
            _user = up;
            mUserProfile = up;
        }

        // Runs on every view creation, so coming back to this fragment fetches the summaries again
        // into a fresh adapter.
        new GetRecordSummary(mContext, _personal_id, mAdapter).execute();
        return inflater.inflate(R.layout.frag_record_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewTitle = (TextView) view.findViewById(R.id.recordSummaryFrag_title);
        addRecord = (TextView) view.findViewById(R.id.recordSummaryFrag_addRecord);
        loadingLayout = (LinearLayout) view.findViewById(R.id.recordSummaryFrag_loadingLayout);
        list = (ListView) view.findViewById(R.id.recordSummaryFrag_list);

        // Hidden by default and shown only when the stored profile's uid equals the id being
        // viewed, so another person's list never offers adding a record.
        addRecord.setVisibility(View.GONE);
        if(mUserProfile.uid != null && Long.parseLong(mUserProfile.uid)==_personal_id) {
            addRecord.setVisibility(View.VISIBLE);
            addRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's back handling runs before the editor activity is started.
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        }

        list.setAdapter(mAdapter);

        // The title follows _is_personal_psf, not the uid comparison used for the add button
        // above.
        if(!_is_personal_psf)
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        else
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), _personal_name));
    }

    public static RecordSummaryFragment newInstance() {
        return new RecordSummaryFragment();
    }

    /**
     * A null data gives the same fragment as the no-argument newInstance, which later loads the
     * signed-in user. Otherwise the person's name, id and flag are copied onto plain fields of the
     * instance and are not saved in arguments.
     */
    public static RecordSummaryFragment newInstance(HomeFragment.Personal data) {
        RecordSummaryFragment fragment = new RecordSummaryFragment();
        if(data!=null) {
            fragment._personal_name = data._personal_name;
            fragment._personal_id = data._personal_id;
            fragment._is_personal_psf = data._is_personal;
            _user = data._user_profile;
            fragment.mUserProfile = data._user_profile;
        }
        return fragment;
    }

    /**
     * Backs the ListView with month summaries; its list stays null until the first add, and
     * getCount treats null as empty.
     */
    public class RecordSummaryAdapter extends BaseAdapter {

        private ArrayList<RecordSummary> list;

        @Override
        public int getCount() {
            if (list != null)
                return list.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so an item's id is tied to where it sits in the
            // list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given; its children are looked up
            // once and kept in a ViewHolder tag so recycled rows skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_record_summary, null);
                holder = new ViewHolder();
                holder.recordSummaryItem = (RelativeLayout) view.findViewById(R.id.recordSummaryItem);
                holder.image = (ImageView) view.findViewById(R.id.recordSummaryItem_image);
                holder.runDist = (TextView) view.findViewById(R.id.recordSummaryItem_runDist);
                holder.monthOfYear = (TextView) view.findViewById(R.id.recordSummaryItem_monthOfYear);
                holder.sportCount = (TextView) view.findViewById(R.id.recordSummaryItem_sportCount);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The month string is split on "-", piece 0 parsed as year and piece 1 as month; a
            // value without "-" has no piece 1, so the parse below throws
            // ArrayIndexOutOfBoundsException.
            final String[] yearAndMonth = list.get(i).getMonthOfYear().split("-");
            final ViewHolder holderF = holder;
            // Set again on every bind so the listener captures this row's year and month, not
            // those of the item the recycled view showed before.
            holder.recordSummaryItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Press feedback: light gray while down, restored to the default
                            // background on up or cancel.
                            holderF.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                            break;
                        }
                        case MotionEvent.ACTION_UP: {

                            // Builds navigation data with the viewed person and the tapped row's
                            // year and month, then asks the activity to replace this fragment with
                            // the month-select screen.
                            if (mContext != null && mContext instanceof MWMainActivity) {
                                Data data = new Data();
                                data._personal_id = _personal_id;
                                data._personal_name = _personal_name;
                                data._is_personal = _is_personal_psf;
                                data._user_profile = mUserProfile;
                                data.year = Integer.parseInt(yearAndMonth[0]);
                                data.month = Integer.parseInt(yearAndMonth[1]);
                                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT,false,true,data);
                            }
                            holderF.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            holderF.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));
                            break;
                        }
                    }
                    // Returning true consumes every touch event, so this listener is the only path
                    // by which a row tap is handled.
                    return true;
                }
            });
            holder.runDist.setTypeface(UtilsMgr.getDinTf(getActivity()));
            // One decimal in the default locale, e.g. 12.34 shows as "12.3"; some locales print a
            // comma instead of a point.
            holder.runDist.setText(String.format("%.1f", list.get(i).getRunDist()));
            holder.monthOfYear.setText(String.format(getString(R.string.year_and_month), Integer.parseInt(yearAndMonth[0]), Integer.parseInt(yearAndMonth[1])));
            holder.sportCount.setText(String.valueOf(list.get(i).getSportCount()));
            return view;
        }

        public class ViewHolder {
            RelativeLayout recordSummaryItem;
            ImageView image;
            TextView runDist, monthOfYear, sportCount;
        }

        /**
         * The first call adopts the given list object itself rather than copying it; later calls
         * append, and a null list is then ignored. The loading layout is hidden on every call,
         * even when nothing is added.
         */
        public void add(ArrayList<RecordSummary> list) {
            loadingLayout.setVisibility(View.GONE);
            if (this.list == null) {
                this.list = list;
            } else {
                if (list != null)
                    this.list.addAll(list);
            }
        }
    }

    /**
     * Inner, non-static payload passed to the month-select screen; the -1 id and true flag apply
     * when a field is left unset.
     */
    public class Data
    {
        String _personal_name;
        long _personal_id = -1 ;
        boolean _is_personal = true;
        int year , month ;
        UserProfile _user_profile;
    }
}
