/*
 * Builds or reuses one chat-list row and fills it from a single MyMessage, following the adapter
 * convert-view pattern. A new row is inflated and its child views are cached in a ViewHolder
 * stored as the view's tag; a recycled row gets its holder back from that tag. The row has two
 * frames, one for the current user's messages and one for other people's. initViews hides both,
 * then shows one, chosen by comparing the message's user id with the uid kept in preferences, and
 * inside it shows either the text or the sticker image. Taps on images and avatars go to the
 * optional ImageClickListener, and getView hands the filled row to the caller.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.MyMessage;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

/**
 * Message list's row
 */

public class MessageViewNew {
    private static final String TAG = MessageViewNew.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private MyMessage message;
    /**
     * Null until onImageClickListener is called; every click handler reads this field at tap time,
     * so a listener set after construction still takes effect.
     */
    private ImageClickListener listener = null;

    // UI references
    private ViewHolder viewHolder;
    /**
     * Root of the row; findViews searches inside it and getView returns it.
     */
    private RelativeLayout parentLayout;

    /**
     * The context must be an MWMainActivity, since it is cast to reach the preferences. A non-null
     * convertView must be a RelativeLayout row built earlier by this class, because its tag is
     * read back as the ViewHolder instead of repeating the lookups.
     */
    public MessageViewNew(Context context, View convertView, final MyMessage message) {
        this.mContext = context;
        mwPref = ((MWMainActivity)context).getPref();
        this.message = message;
        if (convertView == null) {
            // 建立item view
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Inflated with no parent, so the row is not attached here; whoever calls getView
            // attaches it.
            View itemView = layoutInflater.inflate(R.layout.item_message_view, null);

            viewHolder = new ViewHolder();

            parentLayout = (RelativeLayout)itemView;

            findViews();

            // Storing the holder lets a later bind that receives this view as convertView skip
            // findViews.
            itemView.setTag(viewHolder);

        } else {
            viewHolder= (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout)convertView;
        }

        // Runs for new and recycled rows alike, so every visibility, text and click handler is set
        // again from the current message.
        initViews();
    }

    public void onImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before initViews on a freshly inflated row, since initViews dereferences every
     * holder field.
     */
    private void findViews() {
        // 他人的訊息
        viewHolder.layoutFramePersonal = (LinearLayout)parentLayout.findViewById(R.id.itemMessageView_framePersonal);
        viewHolder.layoutMessage = (LinearLayout)parentLayout.findViewById(R.id.itemMessageView_frameMessage);
        viewHolder.imageViewPhoto = (BezelImageView)parentLayout.findViewById(R.id.itemMessageView_photo);
        viewHolder.imageViewUserIcon = (BezelImageView) parentLayout.findViewById(R.id.itemMessageView_personalImage);
        viewHolder.textViewUserName = (TextView)parentLayout.findViewById(R.id.itemMessageView_profileName);
        viewHolder.textViewMessage = (TextView)parentLayout.findViewById(R.id.itemMessageView_message);
        viewHolder.textViewTimestamp = (TextView)parentLayout.findViewById(R.id.itemMessageView_timestamp);
        // 自己的訊息
        viewHolder.layoutFrameSelf = (LinearLayout)parentLayout.findViewById(R.id.itemMessageView_frameSelf);
        viewHolder.textViewTimestampSelf = (TextView)parentLayout.findViewById(R.id.itemMessageView_timestampSelf);
        viewHolder.layoutMessageSelf = (LinearLayout)parentLayout.findViewById(R.id.itemMessageView_frameMessageSelf);
        viewHolder.textViewMessageSelf= (TextView)parentLayout.findViewById(R.id.itemMessageView_messageSelf);
        viewHolder.imageViewPhotoSelf = (BezelImageView) parentLayout.findViewById(R.id.itemMessageView_photoSelf);
    }

    /**
     * Both frames start hidden because a recycled row may still show the frame used by its
     * previous message; only one is made visible below. Text that looks like a web URL becomes a
     * tappable link in either message view.
     */
    private void initViews() {
        // 預設隱藏layout
        viewHolder.layoutFramePersonal.setVisibility(View.GONE);
        viewHolder.layoutFrameSelf.setVisibility(View.GONE);

        viewHolder.textViewMessage.setAutoLinkMask(Linkify.WEB_URLS);
        viewHolder.textViewMessageSelf.setAutoLinkMask(Linkify.WEB_URLS);

        // initialize view
        String userImage = message.getUserImage();
        long timestamp = message.getCreateTime();
        // The sticker type selects an image; every other content type is shown as text. The
        // ownership check below needs the stored uid to parse as a long, because Long.parseLong
        // throws NumberFormatException otherwise, for example on a null or empty uid.
        int messageType = message.getContentType();

        // 訊息判別（主人/他人）
        if (message.getUserId() == Long.parseLong(mwPref.getUid())) {
            // 自己的訊息（隱藏他人訊息，載入自己訊息）
            viewHolder.layoutFrameSelf.setVisibility(View.VISIBLE);
            viewHolder.textViewTimestampSelf.setText(Consts.getDateFormatWithType(timestamp, 3));
            // Text and image are hidden first, so only the one chosen by the content type shows,
            // even on a recycled row.
            viewHolder.layoutMessageSelf.setVisibility(View.GONE);
            viewHolder.imageViewPhotoSelf.setVisibility(View.GONE);

            if (messageType != MyMessage.TYPE_STICKER) { // 文字
                viewHolder.layoutMessageSelf.setVisibility(View.VISIBLE);
                viewHolder.textViewMessageSelf.setText(message.getContent());
            } else { // 圖片
                final String path = message.getThumbnailPath();
                Log.e(TAG, "getThumbnailPath>> " + path);
                // A sticker the user sent may already exist as a local file and is then decoded
                // directly; otherwise the thumbnail path goes to the image loader, which fetches
                // and displays it asynchronously.
                if(GdFile.isFileExist(path)){
                    viewHolder.imageViewPhotoSelf.setVisibility(View.VISIBLE);
                    Drawable drawable = Consts.fileNewDrawable(path);
                    // When decoding returns null the view stays visible with whatever drawable it
                    // already had, and a long toast is shown.
                    if (drawable != null){
                        viewHolder.imageViewPhotoSelf.setImageDrawable(drawable);
                    }else{
                        Toast.makeText(mContext, "error! fileNewDrawable", Toast.LENGTH_LONG).show();
                    }
                } else {
                    viewHolder.imageViewPhotoSelf.setVisibility(View.VISIBLE);
                    UtilsMgr.getImageLoader(mContext).displayImage(
                            message.getThumbnailPath(),
                            viewHolder.imageViewPhotoSelf,
                            UtilsMgr.getDisplayOptions(),
                            null);
                }
                // In an own row only the sticker is clickable; setting the listener on each bind
                // makes it report this row's message.
                viewHolder.imageViewPhotoSelf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onImageClick(message);
                    }
                });
            }
        } else {
            // 他人的訊息（載入他人訊息，隱藏自己的訊息）
            viewHolder.layoutFramePersonal.setVisibility(View.VISIBLE);

            // The null check is redundant, because TextUtils.isEmpty already returns true for
            // null. If the user image is empty, the icon is cleared, so a recycled row does not
            // keep the avatar it last showed.
            if(userImage != null &&  !TextUtils.isEmpty(userImage)){
                // Loads the avatar asynchronously through the shared image loader with the common
                // display options.
                UtilsMgr.getImageLoader(mContext).displayImage(
                        userImage,
                        viewHolder.imageViewUserIcon,
                        UtilsMgr.getDisplayOptions(),
                        null);
                viewHolder.layoutMessage.setVisibility(View.GONE);
                viewHolder.imageViewPhoto.setVisibility(View.GONE);
            } else {
                UtilsMgr.getImageLoader(mContext).displayImage(null, viewHolder.imageViewUserIcon,
                        UtilsMgr.getDisplayOptions(), null);
            }
            // Tapping the avatar reports the sender through onClickMember rather than
            // onImageClick.
            viewHolder.imageViewUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onClickMember(message);
                }
            });

            String userName = message.getUserName();
            // Html.fromHtml turns markup and entities into plain text, e.g. a stored name
            // "A&amp;B" shows as "A&B"; a null or empty name becomes "", so a recycled row's old
            // name is overwritten.
            if(!TextUtils.isEmpty(userName)) userName = Html.fromHtml(userName).toString();
            else userName = "";
            viewHolder.textViewUserName.setText(userName);
            viewHolder.textViewTimestamp.setText(Consts.getDateFormatWithType(timestamp, 3));
            // Both content views are hidden here so the branch below shows only one of them.
            viewHolder.layoutMessage.setVisibility(View.GONE);
            viewHolder.imageViewPhoto.setVisibility(View.GONE);

            // 訊息顯示方式
            if (messageType != MyMessage.TYPE_STICKER) { // 文字
                viewHolder.layoutMessage.setVisibility(View.VISIBLE);
                viewHolder.textViewMessage.setText(message.getContent());
            } else { // 圖片
                // Unlike own stickers, other people's stickers always go through the image loader,
                // with no local file check.
                viewHolder.imageViewPhoto.setVisibility(View.VISIBLE);
                UtilsMgr.getImageLoader(mContext).displayImage(
                        message.getThumbnailPath(),
                        viewHolder.imageViewPhoto,
                        UtilsMgr.getDisplayOptions(),
                        null);
                viewHolder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onImageClick(message);
                    }
                });
            }
        }

    }

    /**
     * Returns the root row, whose tag holds the ViewHolder needed if the row is later passed back
     * in as convertView.
     */
    public View getView() {
        return parentLayout;
    }

    /**
     * Callbacks for taps in a row; each receives the MyMessage the row was last bound to.
     */
    public interface ImageClickListener {
        void onClickMember(MyMessage data);
        void onImageClick(MyMessage data);
    }

    /**
     * Caches the child views of one inflated row so a recycled row needs no findViewById calls;
     * the first group belongs to other people's frame, the second to the user's own frame.
     */
    class ViewHolder{
        // 他人
        LinearLayout layoutFramePersonal;
        LinearLayout layoutMessage;
        BezelImageView imageViewUserIcon;
        TextView textViewUserName;
        TextView textViewMessage;
        TextView textViewTimestamp;
        BezelImageView imageViewPhoto;
        // 自己
        LinearLayout layoutFrameSelf, layoutMessageSelf;
        TextView textViewTimestampSelf;
        TextView textViewMessageSelf;
        BezelImageView imageViewPhotoSelf;
    }

}
