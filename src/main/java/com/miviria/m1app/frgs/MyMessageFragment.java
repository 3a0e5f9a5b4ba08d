/*
 * Shows one message channel as a chat screen, built by newInstance with a channel. It pages the
 * history through MessageGetTask, sends text or picture files through MessageAddTask, offers a
 * member popup for group channels, and shows a full-size image that a swipe can dismiss. onAttach
 * captures the host context, preferences and keyboard service. onViewCreated then finds the views,
 * and initViews wires the listeners, requests the first page and, for groups, loads the members.
 * The scroll listener requests older pages near the top. The shared flags isTaskRun, isLoadOld and
 * isAppendOn decide where the loading view goes and whether a result is inserted above, replaces
 * the list or is appended below.
 */
package com.miviria.m1app.frgs;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.datas.MessageAdapter;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.datas.MyMessage;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.ClubGetMembersTask;
import com.miviria.m1app.frgs.utils.DeleteMessageTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetClubInfoForMsgTask;
import com.miviria.m1app.frgs.utils.GetFriendInfoForMsgTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.MessageAddTask;
import com.miviria.m1app.frgs.utils.MessageGetTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.ios.GdFile;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.HorizontalListViewMembers;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.io.File;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Chat screen for a single channel, hosted by MWMainActivity. It also receives friend or club info
 * results through the two TaskCallback interfaces, which are used to fill in the title when the
 * channel arrives without a name.
 */
public class MyMessageFragment extends MWFragment implements GetFriendInfoForMsgTask.TaskCallback, GetClubInfoForMsgTask.TaskCallback{

    public static final String TAG = MyMessageFragment.class.getSimpleName();
    /**
     * Upper bound on how many messages one fetch asks for. It also decides the list position
     * chosen after a fresh load in refreshList.
     */
    private static final int UNREAD_MAX = 200;
    /**
     * Lower bound on the fetch size. It is also the minimum list length before a scroll past 30
     * percent lets the next near-top scroll fetch older messages again.
     */
    private static final int UNREAD_MIN = 30;
    private MyMessageChannel messageChannel;

    private RelativeLayout  layoutTopBar;
    private ImageView imageViewBack;
    private TextView textViewUnread;
    private TextView textViewGroupName;
    private StickyListHeadersListView listView;
    private ImageButton imageButtonAdd;
    private EditText editTextMessage;
    private TextView textViewConfirm;
    private RadioGroup radioFunctions;
    private RadioButton radioChoosePhoto;
    private RadioButton radioTakePicture;
    View mLoadingView;
    private View currentView;
    private InputMethodManager inputMethodManager;
    private PopupWindow popupWindow = null;
    private HorizontalListViewMembers horizontalListViewMembers;
    private RelativeLayout layoutImageFrame;
    private ImageView imageViewHide;
    private BezelImageView imageViewSource;
    /**
     * Static, so its value is shared by every instance. It is true from displaySourceImage until
     * the image frame is hidden through imageViewHide or hideSourceImage.
     */
    public static boolean isDisplaySourceImage = false;
    private TextView textViewDelete;
    private MallProduct mallProduct;
    private String orderId;

    /**
     * Both fetch-window bounds are Unix times in seconds, matching the createTime values that
     * addMessage writes and prepareGetMessages reads.
     */
    private long timeStart = 0;
    private long timeEnd = 0;

    private Context mContext;
    private MwPref mwPref;
    private MessageAdapter messageAdapter;
    /**
     * The channel's unread count captured when the fragment was created. It sizes the first fetch,
     * picks the scroll position after it and is subtracted from the badge totals.
     */
    private int unreadCount = 0;
    /**
     * True while the pending fetch is for messages older than the first item. In that case the
     * loading view goes to the header and the result is inserted instead of replacing the list.
     */
    private boolean isLoadOld = false;
    /**
     * Stops the scroll listener from firing another older-message fetch on every scroll event near
     * the top. It is cleared once the user scrolls past 30 percent of a long enough list.
     */
    private boolean hasLoadEver = false;
    /**
     * Guard that allows only one MessageGetTask at a time. It is set in getMessages and cleared in
     * its callback.
     */
    private boolean isTaskRun = false;
    /**
     * True while the next fetch or list update should add messages after the last item instead of
     * loading older ones or replacing the list. appendList resets it.
     */
    private boolean isAppendOn = false;

    /**
     * Copies the unread count, product and order id out of the channel, then zeroes the channel's
     * own unread counter so the messages now being opened are no longer counted there. A null
     * channel gives a fragment with no channel, which onViewCreated cannot display.
     */
    public static MyMessageFragment newInstance(MyMessageChannel messageChannel){
        MyMessageFragment fragment = new MyMessageFragment();
        if(messageChannel != null){
            fragment.messageChannel = messageChannel;
            fragment.unreadCount = (int)messageChannel.getChannelUnread();

            if(messageChannel.getMallProduct() != null) {
                fragment.mallProduct = messageChannel.getMallProduct();
            }
            if(messageChannel.getOrderId() != null){
                fragment.orderId = messageChannel.getOrderId();
            }

            messageChannel.setChannelUnread(0);
        }
        return fragment;
    }

    public static MyMessageFragment newInstance() {
        MyMessageFragment fragment = new MyMessageFragment();
        return fragment;
    }

    public MyMessageFragment(){}

    /**
     * Broadcasts the app-wide unread total minus this channel's unread count under the action
     * PREF_UNREAD_MESSAGE, with the same string as the extra key. With 12 unread overall and 5 in
     * this channel, the broadcast carries 7.
     */
    private void refreshBadgeViewNumber(){
        int count = MwPref.unreadMessageCount - unreadCount;

        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", count);
        mContext.sendBroadcast(intent);

    }

    /**
     * Registers with the host activity while visible, presumably so the activity can route
     * messages to msgDispatch or checkRoomForUpdateNew. onPause undoes this.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    /**
     * Also closes the soft keyboard using the root view's window token, which was saved in
     * onViewCreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);

        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    @Override
    public int msgId() {
        return 589831;
    }

    /**
     * The context is cast to MWMainActivity, so attaching to any other host throws
     * ClassCastException. The preference object and keyboard service obtained here are used by the
     * later view setup.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity)context).getPref();
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_messages, container , false);
    }

    /**
     * The root view is stored first because later keyboard calls need its window token. When the
     * channel has an empty name, getInfo looks it up, and the result arrives in onFinish.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);
        initViews();

        // getChannelName must not be null here, or isEmpty throws.
        if(messageChannel.getChannelName().isEmpty()){
            getInfo();
        }
    }

    /**
     * The loading view is inflated without a parent because it is added to and removed from the
     * list as a header or footer on demand.
     */
    private void findViews(View view) {
        layoutTopBar = (RelativeLayout) view.findViewById(R.id.fragGroupMessages_topBar);
        imageViewBack = (ImageView) view.findViewById(R.id.fragGroupMessages_back);
        textViewUnread = (TextView) view.findViewById(R.id.fragGroupMessages_unreadCount);
        textViewGroupName = (TextView) view.findViewById(R.id.fragGroupMessages_groupName);
        listView = (StickyListHeadersListView) view.findViewById(R.id.fragGroupMessages_list);
        imageButtonAdd = (ImageButton) view.findViewById(R.id.fragGroupMessages_add);
        editTextMessage = (EditText) view.findViewById(R.id.fragGroupMessages_message);
        textViewConfirm = (TextView) view.findViewById(R.id.fragGroupMessages_confirm);
        radioFunctions = (RadioGroup) view.findViewById(R.id.fragGroupMessages_radioGroup);
        radioChoosePhoto = (RadioButton) view.findViewById(R.id.fragGroupMessages_choosePhoto);
        radioTakePicture = (RadioButton) view.findViewById(R.id.fragGroupMessages_takePicture);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.view_small_loading, null);

        layoutImageFrame = (RelativeLayout) view.findViewById(R.id.fragGroupMessages_imageFrame);
        imageViewHide = (ImageView) view.findViewById(R.id.fragGroupMessages_imageHide);
        imageViewSource = (BezelImageView) view.findViewById(R.id.fragGroupMessages_imageSource);
        textViewDelete = (TextView) view.findViewById(R.id.fragGroupMessages_delete);
    }

    /**
     * Wires every control, starts the first message fetch and fills the title and badge. For a
     * shop FAQ channel it also pre-fills the input box. It runs once per view creation, after
     * findViews.
     */
    private void initViews() {
        if(messageChannel != null){
            // The delete-all action is offered only for channel type 0 (the type getInfo treats as
            // a friend) and only when the target is not the single id excluded here.
            if(messageChannel.getChannelType() == 0 && messageChannel.getTargetId() != 307204L){
                textViewDelete.setVisibility(View.VISIBLE);
                textViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
            }
        }

        // The badge shown in the top bar leaves out this channel's unread messages. When the
        // result is zero or negative, the label keeps its layout text.
        long count = MwPref.getBadgeNumber() - unreadCount;

        if(count > 0) {
            textViewUnread.setText(count + "");
        }

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).getSupportFragmentManager().popBackStack();
            }
        });

        layoutImageFrame.setVisibility(View.GONE);
        radioFunctions.setVisibility(View.GONE);

        // Group channels show the member count after the name. For example, "Club" with 5 members
        // becomes "Club(5)", while a count of 1 or less leaves the name unchanged.
        String name = messageChannel.getChannelName();
        long channelMemberCount = messageChannel.getChannelMemberCount();
        if(channelMemberCount > 1){
            name = String.format("%s(%d)", name, channelMemberCount);
        }

        textViewGroupName.setText(name);

        // Blank input sends nothing, but the function bar is closed either way. isAppendOn is set
        // before sending so that the locally added message goes after the last item.
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editTextMessage.getText().toString();
                if(!TextUtils.isEmpty(content)) {
                    isAppendOn = true;
                    editTextMessage.setText("");
                    addMessage(content, null);
                }

                hideFunctionBar();
            }
        });
        // The add button's selected state mirrors whether the photo options are open. Opening them
        // first hides the soft keyboard so the two do not overlap.
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = imageButtonAdd.isSelected();
                if(isSelected){
                    radioFunctions.setVisibility(View.GONE);
                }else{
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    radioFunctions.setVisibility(View.VISIBLE);
                }
                imageButtonAdd.setSelected(!isSelected);
            }
        });

        radioChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).sendChoosePhotoIntent();
            }
        });

        radioTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // A footer is added before setAdapter so the list wraps the adapter and can accept header
        // and footer views later. It is removed at once so it is not shown before a fetch starts.
        messageAdapter = new MessageAdapter(mContext);
        listView.addFooterView(mLoadingView);
        listView.setAdapter(messageAdapter);
        listView.removeFooterView(mLoadingView);

        //捲動到底部時自動跟隨新訊息，接近頂部時載入較舊的訊息。
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // At rest with the last item visible, the list follows new items. Any other state
            // stops the automatic scrolling. For example, with 50 items, the first visible at 40
            // and 10 children, the list is at the bottom and switches to ALWAYS_SCROLL.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                int adapterCount = messageAdapter.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (adapterCount == (first + count))) {
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                }
            }

            // Within the first three positions, and only once per arm, this fetches older messages
            // through prepareGetMessages. The guard is re-armed when at least 30 items exist and
            // more than 30 percent lie above the view. For example, first item 20 of 60 gives 33
            // percent, which re-arms it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if((firstVisibleItem < 3) && !hasLoadEver) {
                    hasLoadEver = true;
                    prepareGetMessages();
                }

                if(totalItemCount > 0) {
                    int percent = (firstVisibleItem * 100) / totalItemCount;
                    if((totalItemCount >= UNREAD_MIN) && (percent > 30)) {
                        hasLoadEver = false;
                    }
                }
            }
        });

        messageAdapter.onMessageClickListener(new MessageAdapter.MessageAdapterListener() {
            @Override
            public void onMemberClick(MyMessage myMessage) {
                preparePersonal(myMessage);
            }

            @Override
            public void onImageClick(MyMessage myMessage) {
                displaySourceImage(myMessage);
            }
        });

        // Short unread runs start in follow mode so the newest messages stay in view. Longer runs
        // keep the list where refreshList places it.
        if (unreadCount < 7) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        // First fetch. The adapter is still empty, so it loads the newest page up to now and
        // refreshList replaces the list.
        prepareGetMessages();

        // For groups, the members are fetched now for the popup. Tapping the title shows the popup
        // only after that fetch has succeeded and built it.
        if(channelMemberCount > 1){
            getChannelMembers();

            textViewGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popupWindow != null) {
                        popupWindow.showAsDropDown(v, 0, 10);
                    }
                }
            });
        }

        refreshBadgeViewNumber();

        // The swipe listener and translation calls need View translation properties, so on older
        // API levels the image frame has no swipe handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutImageFrame.setOnTouchListener(new SwipeImageTouchListener(imageViewSource));
        }

        // When both a product and an order are present, the order text replaces the product text.
        // Either one puts the FAQ header and a separator line in the input, moves the cursor to
        // the end and forces the keyboard open.
        String fAQMessage = "";
        if(mallProduct != null){
            fAQMessage = "詢問商品: " + mallProduct.getName();
        }

        if (orderId != null) {
            fAQMessage = "訂單: " + orderId;
        }

        if(mallProduct != null || orderId != null){
            editTextMessage.requestFocus();
            String s = "[商城FAQ] " + fAQMessage + "\n----------------------\n";
            editTextMessage.setText(s);
            editTextMessage.setSelection(editTextMessage.getText().length());

            inputMethodManager.showSoftInput(editTextMessage, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Opens the sender's dashboard by wrapping the message author's id, name and image in a Like,
     * as the member popup does.
     */
    private void preparePersonal(MyMessage myMessage){
        Like like = new Like();
        like.setId(String.valueOf(myMessage.getUserId()));
        like.setName(myMessage.getUserName());
        like.setImgUrl(myMessage.getUserImage());

        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);

    }

    /**
     * Resets any translation left by an earlier swipe before showing the next image, so the image
     * does not open already shifted.
     */
    private void displaySourceImage(MyMessage myMessage){
        isDisplaySourceImage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageViewSource.setTranslationY(0);
        }

        // Local files are decoded directly. Other paths go to the image loader. A file that exists
        // but cannot be decoded gives a null drawable, and then no image is set.
        if(GdFile.isFileExist(myMessage.getImagePath())){
            layoutImageFrame.setVisibility(View.VISIBLE);
            BitmapDrawable b = (BitmapDrawable) BitmapDrawable.createFromPath(myMessage.getImagePath());
            if ((imageViewSource != null) && (b != null) && (b.getBitmap() != null) && (!b.getBitmap().isRecycled())) {
                imageViewSource.setImageBitmap(b.getBitmap());
            }
        } else{
            layoutImageFrame.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(myMessage.getImagePath(), imageViewSource, UtilsMgr.getDisplayOptions(), null);
        }

        imageViewHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDisplaySourceImage = false;
                layoutImageFrame.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Public way for other code to close the full-size image and clear the shared flag.
     */
    public void hideSourceImage(){
        isDisplaySourceImage = false;
        layoutImageFrame.setVisibility(View.GONE);
    }

    /**
     * Loads the club's members using the channel target id as a string. On failure the popup is
     * never built and title taps do nothing.
     */
    private void getChannelMembers(){
        ClubGetMembersTask task = new ClubGetMembersTask(mContext, String.valueOf(messageChannel.getTargetId()));
        task.setTaskCallback(new ClubGetMembersTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MwUserInfo> mwList) {
                if(result){
                    prepareMemberList(mwList);
                }
            }
        });

        task.execute();
    }

    /**
     * Builds the horizontal member strip and its popup. A tap on a member opens that member's
     * dashboard, and any tap, even with a null member, closes the popup.
     */
    private void prepareMemberList(ArrayList<MwUserInfo> members){
        horizontalListViewMembers = new HorizontalListViewMembers(mContext, null, members);
        initPopupWindow(horizontalListViewMembers);

        horizontalListViewMembers.setupHorizontalViewClickListener(new HorizontalListViewMembers.HorizontalViewClickListener() {
            @Override
            public void onClick(MwUserInfo mwUserInfo) {
                if(mwUserInfo != null){
                    Like like = new Like();
                    like.setId(mwUserInfo.getUserId());
                    like.setName(mwUserInfo.getUserName());
                    like.setImgUrl(mwUserInfo.getUserIconPath());

                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
                }

                popupWindow.dismiss();
            }
        });
    }

    /**
     * The popup is focusable and dismisses on outside touches. A background drawable is set
     * because PopupWindow needs one to react to outside touches and the back key on older platform
     * versions.
     */
    private void initPopupWindow(HorizontalListViewMembers horizontalListViewMembers){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, layoutTopBar.getId());
        horizontalListViewMembers.setLayoutParams(params);

        popupWindow = new PopupWindow(horizontalListViewMembers, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // DO NOTHING
            }
        });
    }

    private void takePicture(){
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
    }

    /**
     * Works out the time window and size of the next fetch. With an empty adapter, it loads from
     * time 0 to now. In append mode, it loads from the last item's time to now. Otherwise it loads
     * older items up to the first item's time.
     */
    private void prepareGetMessages(){
        int itemCount = (messageAdapter != null) ? messageAdapter.getCount() : 0;

        isLoadOld = false;
        timeStart = 0;
        timeEnd = System.currentTimeMillis() / 1000;

        if(itemCount > 0) {
            if(isAppendOn){
                timeStart = messageAdapter.getItem(itemCount - 1).getCreateTime();
            }else {
                isLoadOld = true;
                timeEnd = messageAdapter.getItem(0).getCreateTime();
            }
        }

        // The page size is the unread count plus 10, capped at UNREAD_MAX and raised to at least
        // UNREAD_MIN. For example, 5 unread gives 30, 100 gives 110 and 250 gives 200.
        long count = unreadCount;

        if(unreadCount <= UNREAD_MAX){
            count = count + 10;
        }else{
            count = UNREAD_MAX;
        }

        if(count < UNREAD_MIN){
            count = UNREAD_MIN;
        }

        getMessages(timeStart, timeEnd, count);
    }

    /**
     * Only one fetch runs at a time, and extra calls return without queuing. The loading view goes
     * on top for older pages and at the bottom otherwise. The isLoadOld and isAppendOn values
     * current when the callback runs choose how the result is merged.
     */
    private void getMessages(final long start, final long end, final long count){
        if(isTaskRun){
            return;
        }

        isTaskRun = true;
        if(isLoadOld){
            listView.addHeaderView(mLoadingView);
        }else{
            listView.addFooterView(mLoadingView);
        }

        MessageGetTask messageGetTask = new MessageGetTask(mContext, messageChannel.getTargetId(), messageChannel.getChannelType(), start, end, count);
        messageGetTask.setMessageGetCallback(new MessageGetTask.MessageGetCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MyMessage> mwMyMessages) {
                // isTaskRun is cleared even when the fetch fails, so later scrolls can retry. On
                // failure the loading view is removed.
                isTaskRun = false;
                if(result){
                    if(isLoadOld){
                        insertList(mwMyMessages);
                    }else if(!isAppendOn){
                        refreshList(mwMyMessages);
                    }else{
                        appendList(mwMyMessages);
                    }
                }else{
                    listView.removeHeaderView(mLoadingView);
                    listView.removeFooterView(mLoadingView);
                }
            }
        });

        messageGetTask.execute();
    }

    /**
     * Shows the message locally through appendMessage before the send task runs, so it appears at
     * once. Type 0 is text, and type 1 is used when a regular file is given, with its path as both
     * image and thumbnail. The uid must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    private void addMessage(String text, File file){
        final MyMessage myMessage = new MyMessage();
        myMessage.setUserId(Long.parseLong(mwPref.getUid()));
        myMessage.setUserName(mwPref.getUserProfile().name);
        myMessage.setContent(text);

        int type = 0;
        if((file != null) && file.isFile()){
            type = 1;
            myMessage.setImagePath(file.getAbsolutePath());
            myMessage.setThumbnailPath(file.getAbsolutePath());
        }

        myMessage.setContentType(type);
        myMessage.setCreateTime(System.currentTimeMillis()/1000);

        appendMessage(myMessage);
        prepareAddMessage(type, text, file);
    }

    /**
     * Sends the message in the background. The callback ignores the result, so the locally shown
     * message stays whether or not the send succeeds.
     */
    private void prepareAddMessage(int type, String text, File file){
        MessageAddTask messageAddTask = new MessageAddTask(mContext, messageChannel.getTargetId(), messageChannel.getChannelType(), type, text, file);
        messageAddTask.setMessageAddCallback(new MessageAddTask.MessageAddCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MyMessage> mwMyMessages) {
            }
        });
        messageAddTask.execute();
    }

    /**
     * Older messages are handed to insert, and the selection moves to the last of them. For
     * example, 20 fetched messages select position 19. An empty result only removes the loading
     * header.
     */
    private void insertList(ArrayList<MyMessage> messages){
        listView.removeHeaderView(mLoadingView);

        if(messages != null && messages.size() > 0){
            int len = messages.size();

            messageAdapter.insert(messages);

            listView.setSelection(len-1);
        }
    }

    /**
     * The footer is removed only when one exists and the adapter is set, since removing a footer
     * from a list without an adapter is not allowed. Append mode always ends here, even when
     * nothing is appended.
     */
    private void appendList(ArrayList<MyMessage> appending){
        if(listView.getFooterViewsCount() > 0 && listView.getAdapter() != null) {
            listView.removeFooterView(mLoadingView);
        }

        if(appending != null && appending.size() > 0){
            messageAdapter.append(appending);
        }

        this.isAppendOn = false;
    }

    /**
     * Hands the first page to add(messages, true) and scrolls so the unread messages begin in
     * view. For example, with 40 messages and 12 unread, the selection is position 28. With
     * UNREAD_MAX or more unread, the selection is fixed at 10.
     */
    private void refreshList(ArrayList<MyMessage> messages){
        if(listView.getFooterViewsCount() > 0 && listView.getAdapter() != null) {
            listView.removeFooterView(mLoadingView);
        }

        if(messages != null && messages.size() > 0){
            int len = messages.size();

            messageAdapter.add(messages, true);

            int position = 0;
            if(unreadCount < UNREAD_MAX){
                position = len - unreadCount;
            }else{
                position = 10;
            }

            listView.setSelection(position);
        }
    }

    private void hideFunctionBar(){
        imageButtonAdd.setSelected(false);
        radioFunctions.setVisibility(View.GONE);
    }

    private void postFile(File file){
        addMessage(null, file);
    }

    /**
     * Entry point for picked or captured picture files. The file is sent with no text, and the
     * photo options bar is closed.
     */
    public void postFileMessage(File file){
        postFile(file);
        hideFunctionBar();
    }

    /**
     * Appends the channel's last message only when the update is for the channel shown here. An
     * update for another channel is ignored.
     */
    public void checkRoomForUpdateNew(MyMessageChannel messageChannel){
        if(messageChannel.getTargetId() == this.messageChannel.getTargetId()){

            ArrayList<MyMessage> list = new ArrayList<>();
            list.add(messageChannel.getLastMessage());

            this.isAppendOn = true;
            appendList(list);

        }
    }

    private void appendMessage(MyMessage myMessage){
        ArrayList<MyMessage> list = new ArrayList<>();
        list.add(myMessage);

        this.isAppendOn = true;
        appendList(list);
    }

    /**
     * Channel type 0 is looked up as a friend, and any other type as a club. Both answer through
     * onFinish.
     */
    private void getInfo(){

        if(messageChannel.getChannelType() == 0){
            getFriendInfo();
        }else{
            getClubInfo();
        }
    }

    /**
     * Asks for confirmation in a dialog titled with the delete-all string, and starts deletion
     * only when the user confirms.
     */
    private void confirmDelete(){
        String title = mContext.getResources().getString(R.string.delete_all_message);
        FragmentTransaction transaction = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent(title, null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean result) {
                if(result){
                    prepareDeleteMessage();
                }
            }
        });
        dialogFragment.show(transaction, TAG);
    }

    /**
     * Deletes this channel's messages by target id and leaves the screen on success. On failure
     * nothing changes.
     */
    private void prepareDeleteMessage(){
        DeleteMessageTask deleteMessageTask = new DeleteMessageTask(mContext, messageChannel.getTargetId());
        deleteMessageTask.setTaskCallback(new DeleteMessageTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                if(result){
                    ((MWMainActivity)mContext).getSupportFragmentManager().popBackStack();
                }
            }
        });
        deleteMessageTask.execute();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void getFriendInfo(){
        GetFriendInfoForMsgTask task = new GetFriendInfoForMsgTask(mContext, messageChannel.getTargetId());
        task.callback = this;
        task.execute();

    }
    private void getClubInfo(){
        GetClubInfoForMsgTask task = new GetClubInfoForMsgTask(mContext, messageChannel.getTargetId());
        task.callback = this;
        task.execute();

    }

    /**
     * Fills the title from friend or club info. The member count must parse as a number, or
     * Long.valueOf throws NumberFormatException. For example, name "Club" with count "3" shows
     * "Club(3)". The member fetch and title tap run whatever the count.
     */
    @Override
    public void onFinish(String name, String memberCount) {
        textViewGroupName.setText(name);
        if(Long.valueOf(memberCount) > 1){
            name += "(" + memberCount+ ")";
            textViewGroupName.setText(name);
        }

        getChannelMembers();

        textViewGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.showAsDropDown(v, 0, 10);
                }
            }
        });

    }

    /**
     * Lets the user drag the full-size image vertically and decides on release where it settles.
     * Every down, up, cancel and move event is consumed.
     */
    private class SwipeImageTouchListener implements View.OnTouchListener {
        private final BezelImageView swipeView;
        private float startY;
        private boolean tracking = false;

        public SwipeImageTouchListener(BezelImageView swipeView) {
            this.swipeView = swipeView;
        }

        /**
         * Dragging starts only when the touch lands inside the image's hit rectangle, but the
         * start Y is recorded for every press. The translation equals the finger's offset from
         * that start.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final Rect hr = new Rect();
                    swipeView.getHitRect(hr);
                    if (hr.contains((int) event.getX(), (int) event.getY())) {
                        tracking = true;
                    }
                    startY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    animateSwipeView(v.getHeight());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (tracking) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            swipeView.setTranslationY(event.getY() - startY);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Releasing more than a quarter of the frame height away sends the image fully off in that
         * direction, and anything less returns it to 0. For example, with height 800 the quarter
         * is 200: an offset of -250 targets -800, and 150 targets 0. The frame is hidden once the
         * animation starts, whatever the target.
         */
        private void animateSwipeView(int viewHeight) {
            final int unit = viewHeight / 4;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final float currentY = swipeView.getTranslationY();
                final float targetY;
                if (currentY < -unit) {
                    targetY = -viewHeight;
                } else if (currentY > unit) {
                    targetY = viewHeight;
                } else {
                    targetY = 0;
                }
                final ObjectAnimator oa = ObjectAnimator.ofFloat(swipeView, "translationY", currentY, targetY);
                oa.setDuration(200L);
                oa.start();
                layoutImageFrame.setVisibility(View.GONE);
            }
        }
    }
}
