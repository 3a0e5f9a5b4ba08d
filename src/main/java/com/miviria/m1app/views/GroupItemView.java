/*
 * Builds or reuses one list row for a Group. On first use it inflates the item layout, looks up
 * its child views once into a ViewHolder and stores that holder as the row's tag; a recycled row
 * hands back that tag instead. Either way the constructor then fills the row from the group (logo,
 * decoded name, member count, total distance) and installs a touch listener. That listener greys
 * the row while pressed and, on release, asks the hosting activity to open the group's detail
 * screen. The section header starts hidden on every bind, and callers show it afterwards through
 * sectionHeader.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class GroupItemView {
    private static final String TAG = GroupItemView.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private View viewLayout;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;
    private Group mGroup;

    /**
     * A non-null convertView must be a RelativeLayout whose tag is a ViewHolder set by the null
     * branch here, or the casts below throw ClassCastException.
     */
    public GroupItemView(Context context, View convertView, Group group) {
        mContext = context;
        mGroup = group;

        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root the inflater returns the layout's own root view without attaching
            // it to any parent.
            viewLayout = inflater.inflate(R.layout.item_mwgroup, null);
            // configure view holder
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) viewLayout;
            findViews();
            // Keeping the holder in the tag lets a later call that passes this row as convertView
            // skip every findViewById lookup.
            viewLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    /**
     * Returns either the freshly inflated root or the recycled convertView, now bound to this
     * group.
     */
    public View getView() {
        return parentLayout;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without searching the view tree
     * again.
     */
    class ViewHolder {
        LinearLayout layoutMwGroupItem;
        BezelImageView bezelImageViewGroup;
        MwTextView textViewGroupName;
        MwTextView textViewNumbers;
        MwTextView textViewMileage;
        LinearLayout layoutHeader;
    }

    private void findViews() {
        // find view, and save in view holder
        viewHolder.layoutMwGroupItem = (LinearLayout) parentLayout.findViewById(R.id.mwGroupItem);
        viewHolder.bezelImageViewGroup = (BezelImageView) parentLayout.findViewById(R.id.mwGroupItem_logo);
        viewHolder.textViewGroupName = (MwTextView) parentLayout.findViewById(R.id.mwGroupItem_name);
        viewHolder.textViewNumbers = (MwTextView) parentLayout.findViewById(R.id.mwGroupItem_members);
        viewHolder.textViewMileage = (MwTextView) parentLayout.findViewById(R.id.mwGroupItem_mileage);
        viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.mwGroupItem_header) ;
    }

    private void initViews() {
        // Reset on every bind so a recycled row that showed a header does not keep it;
        // sectionHeader has to run after the constructor to show it.
        viewHolder.layoutHeader.setVisibility(View.GONE);

        // Set Group Logo
        String logoUrl = mGroup.getClub_logo();
        // Any non-empty URL goes to the shared image loader; a null or empty URL shows the bundled
        // placeholder instead.
        if (logoUrl != null && !TextUtils.isEmpty(logoUrl) && !(logoUrl.equals(""))) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(logoUrl, viewHolder.bezelImageViewGroup, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.bezelImageViewGroup.setImageResource(R.drawable.group_empty_image);
        }
        // Set Group Name
        viewHolder.textViewGroupName.setText(Html.fromHtml(mGroup.getName()).toString());
        viewHolder.textViewGroupName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext())); // Set Font

        // Set Number of Members
        int numOfMembers = mGroup.getClub_member_num();
        // The integer count is the only argument substituted into the localized format string.
        viewHolder.textViewNumbers.setText(String.format(mContext.getString(R.string.mwgroup_number_of_members), numOfMembers));

        // Set Total Mileage
        int totalMileage = mGroup.getClub_total_distance();
        // The distance is held as an int, so it is shown without decimals.
        viewHolder.textViewMileage.setText(String.format(mContext.getString(R.string.mwgroup_total_mileage), totalMileage));

        viewHolder.layoutMwGroupItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the whole gesture, so the row keeps receiving events
                // through release. The finger's position is not checked, so a release after moving
                // off the row still navigates.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.layoutMwGroupItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true,
                                mGroup.getClub_id());
                        // Restores the resting white background that the press changed.
                        viewHolder.layoutMwGroupItem.setBackgroundColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        viewHolder.layoutMwGroupItem.setBackgroundColor(Color.WHITE);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows or hides the section header of this item.
     *
     * @param section true to show the header
     */
    public void sectionHeader(boolean section) {
        // Only toggles visibility. Because initViews hides the header on every bind, the header is
        // shown only if this is called after construction.
        if (section)
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        else
            viewHolder.layoutHeader.setVisibility(View.GONE);
    }

}
