/*
 * Shows a list of groups in a RecyclerView, followed by two extra entries, one to manage groups
 * and one to create a group. These extra entries are Group objects with club id "-1" or "-2".
 * getItemViewType picks the config layout for them, and onBindViewHolder gives them an icon and a
 * click target. Ordinary groups get a logo, a name, an optional border and a click that opens the
 * group's detail fragment with its club id. Callers feed data through add(), which rebuilds the
 * trailing config entries on every call.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class RecycleGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder uses the same value
     * to choose a layout and holder class.
     */
    private final static int VIEW_TYPE_NORMAL = 0;
    private final static int VIEW_TYPE_CONFIG = 1;

    private Context mContext;
    /**
     * Stays null when the constructor is given null, until add() creates it; getItemCount reports
     * 0 in that case.
     */
    private ArrayList<Group> dataList;

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected BezelImageView imageView;
        protected TextView textViewName;
        protected LinearLayout layoutFrame;
        /**
         * Shown only when the group's level is CLUB_HAVE_INVITED.
         */
        private ImageView imageViewBorder;

        public ItemRowHolder(View itemView) {

            super(itemView);

            imageView = (BezelImageView) itemView.findViewById(R.id.itemRecycleGroup_image);
            textViewName = (TextView) itemView.findViewById(R.id.itemRecycleCard_name);
            layoutFrame = (LinearLayout)itemView.findViewById(R.id.itemRecycleGroup_frame);
            imageViewBorder = (ImageView) itemView.findViewById(R.id.itemRecycleGroup_border);
        }
    }

    /**
     * Holds the icon and label of a manage or create entry.
     */
    public class ConfigViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textView;
        protected LinearLayout layoutFrame;

        public ConfigViewHolder(View itemView){
            super(itemView);

            imageView = itemView.findViewById(R.id.itemRecycleGroupConfig_image);
            textView = itemView.findViewById(R.id.itemRecycleGroupConfig_text);
            layoutFrame = itemView.findViewById(R.id.itemRecycleGroupConfig_frame);

        }
    }

    public RecycleGroupAdapter(Context context, ArrayList<Group> dataList){
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        Group group = dataList.get(position);
        String clubId = group.getClub_id();
        String flag = clubId;

        // "-1" and "-2" mark the manage and create entries appended by createConfigItem()
        if (flag.equals("-1") || flag.equals("-2")) {
            return VIEW_TYPE_CONFIG;
        }

        return VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == VIEW_TYPE_CONFIG) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_group_config, null);
            ConfigViewHolder vh = new ConfigViewHolder(v);

            return vh;
        }else{
            v = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_group, null);
            ItemRowHolder vh = new ItemRowHolder(v);

            return vh;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Group group = dataList.get(position);

        final String clubId = group.getClub_id();
        String club_logo = group.getClub_logo();

        // The holder class follows from the view type, so a config holder always belongs to a "-1"
        // or "-2" entry.
        if(holder instanceof ConfigViewHolder){
            ConfigViewHolder configViewHolder = (ConfigViewHolder)holder;
            // "-2" (create) gets the add icon; any other config entry, which is "-1" (manage),
            // gets the setup icon.
            int resId = clubId.equals("-2") ? R.drawable.ic_add_green : R.drawable.ic_setup_new;

            configViewHolder.imageView.setImageResource(resId);
            configViewHolder.textView.setText(group.getName());
            configViewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragUtils.FragID fragID = FragUtils.FragID.GROUP_LIST;
                    // Manage opens the group list and create opens the group creation screen;
                    // neither passes an argument.
                    fragID = (clubId.equals("-2")) ? FragUtils.FragID.GROUP_CREATE : fragID;
                    ((MWMainActivity) mContext).replaceFragment(fragID, false, true, null);
                }
            });


        }else {
            ItemRowHolder itemRowHolder = (ItemRowHolder)holder;

            final int level = group.getLevel_in_club();

            // The border is hidden first because holders are reused: a row recycled from an
            // invited group would otherwise keep showing it.
            itemRowHolder.imageViewBorder.setVisibility(View.INVISIBLE);
            if(level == Group.CLUB_HAVE_INVITED){
                itemRowHolder.imageViewBorder.setVisibility(View.VISIBLE);
            }

            // No image is loaded for a missing logo; the previous one is cleared so a recycled row
            // does not show another group's logo.
            if(club_logo != null && !TextUtils.isEmpty(club_logo))
                UtilsMgr.getImageLoader(mContext).displayImage(club_logo, itemRowHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            else
                itemRowHolder.imageView.setImageDrawable(null);

            itemRowHolder.textViewName.setText(group.getName());

            // Passes the captured club id as the argument of the group detail fragment.
            itemRowHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true, clubId);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return (dataList!= null? dataList.size(): 0);
    }

    /**
     * With refresh set, the list is replaced by the new groups; without it, the new groups are
     * added after the existing ones. In both cases the manage and create entries end up last.
     */
    public void add(ArrayList<Group> arrayList, boolean refresh) {

        if(dataList == null)
            dataList = new ArrayList<Group>();

        // Without refresh, the previous manage and create entries are removed so they are only
        // kept at the end of the list.
        if (refresh) dataList.clear();
        // The loop runs backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            String id = dataList.get(i).getClub_id();
            if ("-1".equals(id) || "-2".equals(id)) dataList.remove(i);
        }

        ArrayList<Group> confItem = createConfigItem();
        // The config entries are added to the caller's own list before it is copied in. For
        // example, with A, B, -1, -2 present, add([C], false) leaves A, B, C, -1, -2, and the
        // caller's list becomes C, -1, -2.
        arrayList.addAll(confItem);

        dataList.addAll(arrayList);

        // The whole list is rebound, since entries may have been removed, cleared and appended in
        // one call.
        notifyDataSetChanged();
    }

    /**
     * Builds two new Group objects that have only a club id and a localized name set. Their other
     * fields keep the Group defaults, and the normal row path is never used for them.
     */
    private ArrayList<Group> createConfigItem(){

        ArrayList<Group> list = new ArrayList<>();
        Group g1 = new Group();
        g1.setClub_id("-1");
        g1.setName(mContext.getString(R.string.item_manage));
        list.add(g1);

        Group g2 = new Group();
        g2.setClub_id("-2");
        g2.setName(mContext.getString(R.string.item_create_group));
        list.add(g2);

        return list;
    }
}
