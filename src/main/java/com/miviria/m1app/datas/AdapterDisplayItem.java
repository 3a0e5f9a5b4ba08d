/*
 * Lets the user pick which WatchSettingConfig.DisplayItem each display block shows. Every row gets
 * a spinner listing the labels of the displayItems passed in, preselected at the block's current
 * item. A pick writes the chosen item's enum ordinal back into the block through setBlockValue.
 * The blocks stay in the caller's list, which getItems returns with those edits.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class AdapterDisplayItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterDisplayItem.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<BlockDisplayItem> mList;
    /**
     * The choices offered by every spinner; their order fixes the spinner positions.
     */
    private ArrayList<WatchSettingConfig.DisplayItem> displayItems;
    /**
     * Labels parallel to displayItems, index for index, built once in the constructor.
     */
    private ArrayList<String> displayStrings = null;

    public AdapterDisplayItem(Context context, ArrayList<BlockDisplayItem> list, ArrayList<WatchSettingConfig.DisplayItem> displayItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        this.displayItems = displayItems;

        if (displayStrings == null) {
            displayStrings = new ArrayList<>();
        }
        String txtdisplayItem;
        for (WatchSettingConfig.DisplayItem item : displayItems) {
            // Each label is the string resource named exactly like item.toString(). With no such
            // resource, getIdentifier returns 0 and getString throws Resources.NotFoundException.
            txtdisplayItem = mContext.getString(mContext.getResources().getIdentifier(item.toString(), "string", mContext.getPackageName()));
            displayStrings.add(txtdisplayItem);
        }
    }

    /**
     * Returns the held list itself, carrying the values written by the spinners.
     */
    public ArrayList<BlockDisplayItem> getItems(){
        return mList;
    }

    /**
     * When no list is held, the given one is adopted; otherwise the held list is cleared on
     * request and the new entries are appended.
     */
    public void add(ArrayList<BlockDisplayItem> list, boolean cleandata) {
        if (mList == null) {
            mList = list;
        } else {
            if (cleandata) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_display_block, parent, false);
        return new ViewHolderDisplayBlock(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BlockDisplayItem displayItem = mList.get(position);
        // Only ViewHolderDisplayBlock is ever created, so this cast holds.
        ViewHolderDisplayBlock displayBlockHolder = (ViewHolderDisplayBlock) holder;

        displayBlockHolder.imageView.setImageResource(displayItem.getDisplayId());


        // A new ArrayAdapter is made on each bind, and all of them share displayStrings.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, displayStrings);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        displayBlockHolder.spinner.setAdapter(adapter);

        // The index is -1 when the block's item is not among displayItems.
        int index = getDisplayIndex(displayItem);
        displayBlockHolder.spinner.setSelection(index);


        // Replacing the listener on each bind ties a recycled spinner to the current block only.
        displayBlockHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int itemIndex = getSelectItemIndex(pos);
                displayItem.setBlockValue(itemIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private int getDisplayIndex(BlockDisplayItem displayItem) {
        int index;
        WatchSettingConfig.DisplayItem item = displayItem.getDisplayItem();
        index = displayItems.indexOf(item);
        return index;
    }

    /**
     * Maps a spinner position to an enum ordinal: the item at that position is looked up by its
     * toString name and its ordinal is returned. With displayItems [C, A] from an enum declared A,
     * B, C, position 0 gives 2. A toString that differs from the constant name makes valueOf throw
     * IllegalArgumentException.
     */
    private int getSelectItemIndex(int index) {
        return WatchSettingConfig.DisplayItem.valueOf(displayItems.get(index).toString()).ordinal();

    }

    class ViewHolderDisplayBlock extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected Spinner spinner;

        public ViewHolderDisplayBlock(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.itemDisplayBlock_image);
            spinner = (Spinner) itemView.findViewById(R.id.itemDisplayBlock_itemSpinner);
        }
    }


}
