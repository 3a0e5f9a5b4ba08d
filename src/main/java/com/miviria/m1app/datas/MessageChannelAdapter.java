/*
 * Binds a list of message channels to RecyclerView rows. Each row shows a pin icon, the channel
 * image, the name with its member count, an unread badge and a preview of the last message. The
 * adapter holds the caller's list by reference, and `add` may adopt the passed list outright.
 * Tapping a row asks the hosting `MWMainActivity` to open the `MESSAGE_NEW` fragment for that
 * channel. Every bind resets each optional view to its default state first, because holders are
 * recycled across positions.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class MessageChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MessageChannelAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * May be null, in which case `getItemCount` reports 0 rows. The list is shared with whoever
     * passed it in, not copied.
     */
    private ArrayList<MyMessageChannel> mList;
    private LayoutInflater mInflater;

    public MessageChannelAdapter(Context context, ArrayList<MyMessageChannel> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With no list held yet, the passed list itself is adopted, so later changes the caller makes
     * to it show through. Otherwise `clear` empties the current list before the new items are
     * appended, and a null `list` appends nothing. The whole view is refreshed in every case.
     */
    public void add(ArrayList<MyMessageChannel> list, boolean clear) {
        if (mList == null) {
            mList = list;
        } else {
            if (clear) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling a notify method, so the rows on screen are redrawn only
     * after a later notify call such as `add`.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `attachToRoot` is false because RecyclerView attaches the row itself.
        View itemView = mInflater.inflate(R.layout.item_message_channel, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // `position` comes from RecyclerView and lies below `getItemCount()`, so `mList` is
        // non-null here.
        final MyMessageChannel messageChannel = mList.get(position);

        int pin = messageChannel.getPin();

        ViewHolder viewHolder = (ViewHolder) holder;

        // A recycled holder may still show the pin of an earlier channel, so the icon is hidden
        // first and shown only when `pin` is exactly 1.
        viewHolder.imageViewPinStatus.setVisibility(View.GONE);

        if (pin == 1) {
            viewHolder.imageViewPinStatus.setVisibility(View.VISIBLE);
        }

        String imageUrl = messageChannel.getChannelImage();
        // The placeholder goes in first so that an empty or missing URL, or a slow load, never
        // leaves the previous channel's image in place.
        viewHolder.channelImage.setImageResource(R.drawable.person_image_empty);
        if (null != imageUrl && (!TextUtils.isEmpty(imageUrl))) {
            UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, viewHolder.channelImage, UtilsMgr.getDisplayOptions(), null);
        }

        // Strips HTML markup and entities from the stored name before display.
        String channelName = Html.fromHtml(messageChannel.getChannelName()).toString();
        long memberCount = messageChannel.getChannelMemberCount();

        // For example, name "Team" with 5 members shows "Team(5)", while the default count of 1
        // shows just "Team".
        if (memberCount > 1) {
            channelName = String.format("%s(%d)", channelName, memberCount);
        }
        viewHolder.channelName.setText(channelName);
        viewHolder.layoutUnread.setVisibility(View.GONE);
        // `memberCount` is reused here to hold the unread count.
        memberCount = messageChannel.getChannelUnread();
        if (memberCount > 0) {
            // The badge is capped at two digits: 150 unread shows "99", and a count of 0 or less
            // keeps the badge hidden.
            if (memberCount > 99) {
                memberCount = 99;
            }
            viewHolder.textViewUnreadCount.setText("" + memberCount);
            viewHolder.layoutUnread.setVisibility(View.VISIBLE);
        }
        // The click handler casts `mContext`, so the adapter must be built with an
        // `MWMainActivity` as its context or the click throws `ClassCastException`.
        viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, messageChannel);
            }
        });
        // The preview stays hidden when the channel has no last message.
        viewHolder.textViewLastMessage.setVisibility(View.GONE);
        MyMessage lastMessage = messageChannel.getLastMessage();
        if (lastMessage != null) {
            int contentType = lastMessage.getContentType();
            String lastContent = "";

            // For stickers, the preview is the formatted "sent an image" string with the sender
            // name, but only when an image path exists; otherwise the preview is visible but
            // empty. Other types show the content text, or "" when it is null.
            if (contentType == MyMessage.TYPE_STICKER) {
                Gson gson = new Gson();
                // Dumps the whole message as JSON to the error log on every sticker bind.
                Log.e(TAG, "    >> " + gson.toJson(lastMessage));
                Log.e(TAG, "lastMessage.getUserName()>> " + lastMessage.getUserName());
                if(lastMessage.getImagePath() != null)
                    lastContent = String.format(mContext.getString(R.string.item_someone_send_image), lastMessage.getUserName());
            } else if (lastMessage.getContent() != null) {
                lastContent = lastMessage.getContent();
            }
            viewHolder.textViewLastMessage.setText(lastContent);
            viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so a channel's id changes whenever rows shift.
        return position;
    }

    /**
     * Looks up the row's child views once, by id, from the inflated `item_message_channel` layout.
     * Each cast must match the view type declared in that layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutView;
        protected ImageView imageViewPinStatus;
        protected BezelImageView channelImage;
        protected MwTextView channelName;
        protected LinearLayout layoutUnread;
        protected TextView textViewUnreadCount;
        protected TextView textViewLastMessage;

        public ViewHolder(View view) {
            super(view);
            layoutView = (LinearLayout) view.findViewById(R.id.itemMessageChannel_item);
            channelImage = (BezelImageView) view.findViewById(R.id.itemMessageChannel_image);
            channelName = (MwTextView) view.findViewById(R.id.itemMessageChannel_name);
            layoutUnread = (LinearLayout) view.findViewById(R.id.itemMessageChannel_unreadFrame);
            textViewUnreadCount = (TextView) view.findViewById(R.id.itemMessageChannel_unreadCount);
            textViewLastMessage = (TextView) view.findViewById(R.id.itemMessageChannel_lastMessage);
            imageViewPinStatus = (ImageView) view.findViewById(R.id.itemMessageChannel_pinStatus);
        }
    }
}
