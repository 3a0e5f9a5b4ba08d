/*
 * Lists recommended races with name, date and join count, and lets the user add a race to their
 * plan or remove it. Tapping a row opens DialogFragmentRecommendRace through the hosting
 * MWMainActivity. When the dialog reports a plan change, prepareUpdatePlan runs
 * UpdateRacePlanStatusTask. On success it writes the new plan item id into the RecommendRace and
 * redraws that row's plan area. A plan item id of "0" means the race has no plan. Any other id
 * makes the row show the planned race item's label in place of the plan label.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.DialogFragmentRecommendRace;
import com.miviria.m1app.frgs.utils.UpdateRacePlanStatusTask;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;

public class AdapterRecommendRaces extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterRecommendRaces.class.getSimpleName();

    /**
     * This list may start null. In that case the first add keeps the passed list itself rather
     * than copying into a new one.
     */
    private ArrayList<RecommendRace> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterRecommendRaces(Context context, ArrayList<RecommendRace> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * If no list is held yet, the records argument becomes the held list, even when it is null.
     * Otherwise isNew clears the rows, and non-null records are appended.
     */
    public void add(ArrayList<RecommendRace> records, boolean isNew) {
        if (mList == null) {
            mList = records;
        } else {
            if (isNew)
                mList.clear();
            if (records != null)
                mList.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recycle_recommend_race, parent, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder) {
            final RecommendRace race = mList.get(position);
            ListHolder listHolder = (ListHolder) holder;

            listHolder.textVieRaceName.setText(race.getName());
            listHolder.textViewDate.setText(Consts.getDateFormatWithType(race.getDateUtc(), 0));

            listHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(race, (ListHolder) holder);
                }
            });

            listHolder.textViewJoinNumber.setText(race.getJoinNumber() + "");

            // An id of "0" marks an unplanned race, which shows the plan label. Any other id is
            // looked up among the race's items to find the label to show.
            String planId = race.getPlanItemId();
            boolean isPlaned = !planId.equals("0");
            refreshPlanItem((ListHolder) holder, isPlaned, getPlanItemStr(planId, race));
        }
    }

    private void selectItem(final RecommendRace race, final ListHolder holder) {
        // The context must be an MWMainActivity, because its fragment manager hosts the dialog.
        // Any other Context fails this cast.
        FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        DialogFragmentRecommendRace dialog = new DialogFragmentRecommendRace();
        dialog.setupRace(mContext, race);
        // The dialog's result is forwarded together with this race and row holder, so that exactly
        // this row can be updated after the task finishes.
        dialog.setRacePlanListener(new DialogFragmentRecommendRace.RacePlanListener() {
            @Override
            public void onPlanUpdate(boolean isPlanned, String planId, String itemId, String itemStr) {
                prepareUpdatePlan(isPlanned, planId, itemId, itemStr, race, holder);
            }
        });
        dialog.show(fragmentTransaction, TAG);
    }

    /**
     * The task is built from the dialog's values and run at once. Nothing changes locally until
     * its callback reports success, so a failed update leaves the race and the row as they were.
     */
    private void prepareUpdatePlan(final boolean isPlanned, final String planId, final String itemId, String itemStr, final RecommendRace race, final ListHolder holder) {
        UpdateRacePlanStatusTask task = new UpdateRacePlanStatusTask(mContext, isPlanned, planId, itemId, itemStr);
        task.setTaskCallback(new UpdateRacePlanStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    if (isPlanned) {
                        Log.e(TAG, "setPlaned>> " + itemId);
                        // Storing the new item id on the race keeps later rebinds of this row in
                        // step with the plan.
                        race.setPlanItemId(itemId);
                    } else {
                        Log.e(TAG, "remove plan");
                        // Resetting the id to "0" makes later binds show the race as unplanned.
                        race.setPlanItemId("0");
                    }

                    // The label is rebuilt from itemId, the id the dialog reported, using the same
                    // lookup as at bind time.
                    refreshPlanItem(holder, isPlanned, getPlanItemStr(itemId, race));
                }
            }
        });
        task.execute();
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textVieRaceName;
        protected TextView textViewDate;
        protected TextView textViewJoinNumber;
        protected TextView textViewPlan;
        protected TextView textViewItem;
        public ListHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleRecommendRace_frame);
            textVieRaceName = (TextView) v.findViewById(R.id.itemRecycleRecommendRace_name);
            textViewDate = (TextView) v.findViewById(R.id.itemRecycleRecommendRace_date);
            textViewJoinNumber = (TextView) v.findViewById(R.id.itemRecycleRecommendRace_joinNumber);

            textViewPlan = (TextView) v.findViewById(R.id.itemRecycleRecommendRace_plan);
            textViewItem = (TextView) v.findViewById(R.id.itemRecycleRecommendRace_item);
        }
    }

    /**
     * Scans all of the race's items for those whose raceItemId equals planId. If several match,
     * the last one wins, and with no match the result is an empty string. An item with an empty
     * name is labelled with dist1 followed by km; for example, a dist1 of 21 gives 21km.
     */
    private String getPlanItemStr(String planId, RecommendRace race) {
        String itemStr = "";
        for (RecommendRace.RRItem item : race.getRrItems()) {
            if (item.raceItemId != null && item.raceItemId.equals(planId)) {
                itemStr = item.name;
                if (TextUtils.isEmpty(itemStr))
                    itemStr = item.dist1 + "km";
            }
        }

        return itemStr;
    }

    /**
     * Does the same item lookup as getPlanItemStr inline, then sets the same label visibility as
     * refreshPlanItem.
     */
    private void refreshItem(boolean isPlanned, String planItemId, RecommendRace race, ListHolder holder) {
        if (isPlanned) {
            String itemStr = "";
            for (RecommendRace.RRItem item : race.getRrItems()) {
                if (item.raceItemId != null && item.raceItemId.equals(planItemId)) {
                    itemStr = item.name;
                    if (TextUtils.isEmpty(itemStr))
                        itemStr = item.dist1 + "km";
                }
            }

            holder.textViewPlan.setVisibility(View.GONE);
            holder.textViewItem.setVisibility(View.VISIBLE);
            holder.textViewItem.setText(itemStr);
        } else {
            holder.textViewPlan.setVisibility(View.VISIBLE);
            holder.textViewItem.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two labels ends up visible. Planned shows the item label with itemStr.
     * Unplanned shows the plan label and hides the item label, leaving that label's old text
     * unchanged.
     */
    private void refreshPlanItem(ListHolder holder, boolean isPlanned, String itemStr) {
        if (isPlanned) {
            holder.textViewPlan.setVisibility(View.GONE);
            holder.textViewItem.setVisibility(View.VISIBLE);
            holder.textViewItem.setText(itemStr);
        } else {
            holder.textViewPlan.setVisibility(View.VISIBLE);
            holder.textViewItem.setVisibility(View.GONE);
        }
    }

}
