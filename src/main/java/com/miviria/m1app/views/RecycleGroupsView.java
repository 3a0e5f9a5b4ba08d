/*
 * Shows the user's groups in a horizontal list whose data arrives asynchronously. The adapter
 * starts empty so the list is usable at once. getGroup then runs a background task, and its
 * callback hands the result to the adapter. The list is hidden only when a successful result holds
 * zero groups.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.RecycleGroupAdapter;
import com.miviria.m1app.frgs.utils.GetMyClubTask;

import java.util.ArrayList;

public class RecycleGroupsView extends RelativeLayout {
    private Context mContext;
    private RecyclerView recyclerViewGroup;
    private RecycleGroupAdapter recycleGroupAdapter;

    public RecycleGroupsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_recycle_groups, this);
        mContext = context;

        findViews();
        initViews();
    }

    private void findViews() {
        recyclerViewGroup = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);

    }

    private void initViews() {

        recyclerViewGroup.setHasFixedSize(true);

        // The empty list lets the RecyclerView have an adapter before the task returns; the groups
        // are added later through add.
        recycleGroupAdapter = new RecycleGroupAdapter(mContext, new ArrayList<>());
        recyclerViewGroup.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewGroup.setAdapter(recycleGroupAdapter);

        // Loading starts from the constructor, so each new instance of this view fetches the
        // groups once.
        getGroup();
    }

    private void getGroup() {
        GetMyClubTask task = new GetMyClubTask(mContext);
        task.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<Group> groups) {
                if (result) {
                    recycleGroupAdapter.add(groups, true);

                    // Only a non-null, empty result hides the list. A failed result, or a null
                    // list, leaves it visible and empty.
                    if (groups != null && groups.size() == 0) {
                        recyclerViewGroup.setVisibility(GONE);
                    }
                }
            }
        });
        // The task takes no parameters, so an empty Void array is passed.
        task.execute(new Void[0]);

    }


}
