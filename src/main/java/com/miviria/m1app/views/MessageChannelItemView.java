/*
 * Builds or refreshes one row of the message channel list. The constructor either inflates a new
 * row and caches its child views in a ViewHolder stored as the row's tag, or takes the holder from
 * a recycled row. It then fills the row from the channel: pin icon, avatar, name with member
 * count, unread badge, last-message preview, and a tap handler that opens the channel. Each of
 * these is reset or overwritten, so a recycled row picks up the new channel's state.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.MyMessage;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class MessageChannelItemView {
    private static final String TAG = "MessageChannelItemView";

    private Context mContext;
    private MyMessageChannel messageChannel;

    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    class ViewHolder {
        LinearLayout layoutView;
        BezelImageView channelImage;
        MwTextView channelName;
        LinearLayout layoutUnread;
        TextView textViewUnreadCount;
        TextView textViewLastMessage;
        ImageView imageViewPinStatus;
    }

    public MessageChannelItemView(Context context, View row, MyMessageChannel messageChannel) {
        View view = row;
        mContext = context;
        this.messageChannel = messageChannel;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.item_message_channel, null);

            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;

            findViews();

            // A recycled row must carry this ViewHolder as its tag and have a RelativeLayout root,
            // or the casts in the else branch fail.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }

        initViews();
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.layoutView = (LinearLayout) parentLayout.findViewById(R.id.itemMessageChannel_item);
        viewHolder.channelImage = (BezelImageView) parentLayout.findViewById(R.id.itemMessageChannel_image);
        viewHolder.channelName = (MwTextView) parentLayout.findViewById(R.id.itemMessageChannel_name);
        viewHolder.layoutUnread = (LinearLayout) parentLayout.findViewById(R.id.itemMessageChannel_unreadFrame);
        viewHolder.textViewUnreadCount = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_unreadCount);
        viewHolder.textViewLastMessage = (TextView) parentLayout.findViewById(R.id.itemMessageChannel_lastMessage);
        viewHolder.imageViewPinStatus = (ImageView) parentLayout.findViewById(R.id.itemMessageChannel_pinStatus);
    }

    void initViews() {

        String channelImage, channelName;
        long channelUnread, memberCount;
        MyMessage lastMessage;

        int pinStatus = messageChannel.getPin();

        // The pin icon shows only for a pin value of exactly 1.
        viewHolder.imageViewPinStatus.setVisibility(View.GONE);
        if (pinStatus == 1)
            viewHolder.imageViewPinStatus.setVisibility(View.VISIBLE);

        channelImage = messageChannel.getChannelImage();
        // The placeholder is set first, so the row shows it when there is no image URL or while
        // the image is still loading.
        viewHolder.channelImage.setImageResource(R.drawable.person_image_empty);
        if (channelImage != null && !TextUtils.isEmpty(channelImage)) {
            UtilsMgr.getImageLoader(mContext).displayImage(channelImage, viewHolder.channelImage, UtilsMgr.getDisplayOptions(), null);
        }

        // Html.fromHtml turns markup and character entities in the stored name into plain text.
        channelName = Html.fromHtml(messageChannel.getChannelName()).toString();
        memberCount = messageChannel.getChannelMemberCount();
        // Group channels show their size, so a channel named Team with 3 members reads Team(3); a
        // count of 0 or 1 leaves the name alone.
        if (memberCount > 1)
            channelName = String.format("%s(%d)", channelName, memberCount);
        viewHolder.channelName.setText(channelName);

        viewHolder.layoutUnread.setVisibility(View.GONE);
        channelUnread = messageChannel.getChannelUnread();
        if (channelUnread > 0) {
            // The badge is capped, so 150 unread shows as 99; a count of zero or less keeps the
            // badge hidden.
            if (channelUnread > 99L)
                channelUnread = 99L;
            viewHolder.textViewUnreadCount.setText(""+channelUnread);
            viewHolder.layoutUnread.setVisibility(View.VISIBLE);
        }

        // The handler casts the row's context to MWMainActivity, so the row must be inflated from
        // that activity. A tap opens the MESSAGE_NEW fragment for this channel.
        viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) parentLayout.getContext()).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, messageChannel);
            }
        });

        viewHolder.textViewLastMessage.setVisibility(View.GONE);
        lastMessage = messageChannel.getLastMessage();
        if (lastMessage != null) {
            String lastMessageString = "";
            // For a sticker, the preview names the sender through a format string, but only if the
            // message has an image path. Otherwise the preview is empty, though still made
            // visible.
            if (lastMessage.getContentType() == MyMessage.TYPE_STICKER) {
                if (lastMessage.getImagePath() != null) {
                    lastMessageString = String.format(mContext.getString(R.string.item_someone_send_image), lastMessage.getUserName());
                }
            } else {
                // Other messages show their raw content, or an empty preview if the content is
                // null.
                if (lastMessage.getContent() != null)
                    lastMessageString = lastMessage.getContent();
            }
            viewHolder.textViewLastMessage.setText(lastMessageString);
            viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
        }

    }

}
