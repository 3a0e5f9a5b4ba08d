/*
 * Turns one feed record, a TrainingRecord, into a list row and wires up what happens when the row
 * is tapped. The constructor either inflates a new row or reuses the row passed in. It caches the
 * row's child views in a ViewHolder stored as the row's tag, then calls initViews. initViews reads
 * eventType and the record's eventJson, shows the one content block for that type (medal, rating,
 * race plan, report, web or photo content) and hides the others. The constructor also limits how
 * often a per-feed read task runs, using a timestamp kept in a local cache. Taps on like, comment,
 * photo, race and report controls go to background tasks, to the host's EventActionListener, or to
 * fragments opened through MWMainActivity; most of those paths cast the row's context to that
 * activity.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.contents.EventFeedRead;
import com.miviria.m1app.contents.MyCacheProviderUtilsImpl;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.LikeInfo;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.AddEventCommentTask;
import com.miviria.m1app.frgs.utils.AddEventCommentTaskNew;
import com.miviria.m1app.frgs.utils.AddEventFeedReadTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceByIdTask;
import com.miviria.m1app.frgs.utils.SetEventLikeTask;
import com.miviria.m1app.frgs.utils.SetEventLikeV2Task;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Not a View itself: each instance wraps the row returned by getView and holds the record it was
 * built for. Binding happens entirely in the constructor, so a new instance is created for every
 * bind, and its click handlers close over that record and its fields.
 */
public class EventRecordItemView {

    private static final String TAG = "EventRecordItemView";
    /**
     * Root of the row. The constructor casts the inflated or reused view to RelativeLayout, so
     * item_event_record must have a RelativeLayout as its root. Its context is also used for image
     * loading, string lookup and fragment navigation.
     */
    private RelativeLayout parentLayout;
    /**
     * Cache of the row's child views. It travels with the row as its tag, so every later instance
     * that reuses the same row gets the same holder instead of looking the views up again.
     */
    private ViewHolder viewHolder;
    /**
     * Always the same object as this. It exists because inside the anonymous listeners this means
     * the listener, and EventActionListener needs the item view itself.
     */
    private EventRecordItemView itemView;
    /**
     * Record shown by the row. Most branches of initViews read eventJson and _owner without null
     * checks, so both must be set for the event types those branches handle.
     */
    private TrainingRecord trainingRecord;
    /**
     * The acting user's id, name and icon URL. They are not shown by this class; they are passed
     * unchanged to SetEventLikeTask and SetEventLikeV2Task when a like is sent.
     */
    private long userId;
    private String userName, userIconUrl;
    /**
     * Scale animation loaded in initViews. prepareSetLike plays it on the like control just before
     * a like task starts.
     */
    private Animation animScale;
    /**
     * When true, content types 30 and 31 keep the full description, always use 17sp text, and
     * leave the description without a tap handler. When false, long descriptions are cut and short
     * ones are enlarged.
     */
    private boolean displaySingle;
    /**
     * Built by initMoreAction during initViews and shown by the moreAction icon's click handler.
     * It exists before that handler can run.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Context of the parent list. It is stored before initViews runs because initMoreAction, the
     * image loader and most branches use it.
     */
    private Context context;

    /**
     * Binds the row in one pass: get the row and its holder, copy the arguments into fields, fill
     * the views, then run the read throttle. The fields are assigned before initViews because it
     * reads all of them. parent must be non-null, since both the inflater and the stored context
     * come from it.
     */
    public EventRecordItemView(ViewGroup parent, TrainingRecord trainingRecord, View convertView, long userId, String userName, String userIconUrl, boolean displaySingle) {
        // A null convertView means there is no row to reuse. A new row is inflated and its
        // children are looked up once; the holder is stored as the tag so later binds of this row
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_record, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) convertView;
            findViews();
            convertView.setTag(viewHolder);
        } else {
            // A reused row must carry the ViewHolder set when it was first inflated. A view
            // inflated elsewhere would have a different or null tag, and this cast would fail or
            // the holder would be null.
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }
        itemView = this;
        this.trainingRecord = trainingRecord;
        this.displaySingle = displaySingle;
        this.userId = userId;
        this.userName = userName;
        this.userIconUrl = userIconUrl;
        this.context = parent.getContext();
        // Must follow the field assignments above, since initViews reads trainingRecord,
        // displaySingle, context and the user fields through the listeners it installs.
        initViews();

        //read event feed
        if (this.trainingRecord != null
                && this.trainingRecord._id != null
                && !this.trainingRecord._id.equals("0")
                && this.trainingRecord.recordType != 3) {
            // Long.valueOf requires _id to be a decimal string; anything else throws
            // NumberFormatException here. The literal "0" and records of recordType 3 were
            // excluded just above, so they never reach the cache or the task.
            final Long eventFeedId = Long.valueOf(this.trainingRecord._id);
            // Looks up the last time this feed id was logged in the local cache. A null result
            // means the id has never been logged on this device.
            MyCacheProviderUtilsImpl dbUtil = new MyCacheProviderUtilsImpl(context);
            EventFeedRead qr = dbUtil.queryEventFeed(eventFeedId);
            if (qr != null) {
                // Seconds since the epoch, the same unit that updateEventFeedRead writes below, so
                // the two values can be subtracted directly.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
                // Example: logged at 1,000,000 s and now at 1,000,700 s gives a difference of 700,
                // which is more than 600, so the task runs again and the stored time becomes
                // 1,000,700. At 1,000,300 s the difference is 300 and nothing happens.
                if ((currentTime - qr.getLogTime()) > 600) { // if > 10 min == 600 sec, update
                    // The task is only started here. The cache timestamp is rewritten right after,
                    // without waiting for the task or checking its outcome.
                    new AddEventFeedReadTask(context, eventFeedId).execute();
                    dbUtil.updateEventFeedRead(eventFeedId, Calendar.getInstance().getTimeInMillis() / 1000);
                }
            } else {
                // First time this id is seen: the task runs unconditionally and the current time
                // is stored, so rebinding within the next ten minutes does not start it again.
                new AddEventFeedReadTask(context, eventFeedId).execute();
                dbUtil.updateEventFeedRead(eventFeedId, Calendar.getInstance().getTimeInMillis() / 1000);
            }
        }
    }

    /**
     * Callbacks for the two photo actions of the action bar. The row does not handle these itself;
     * the host implements them and receives both the record and this item view.
     */
    public interface EventActionListener {
        void takePicture(TrainingRecord record, EventRecordItemView view);

        void choosePhoto(TrainingRecord record, EventRecordItemView view);
    }

    /**
     * Optional. While it is null, choose-photo and take-picture taps do nothing. It is read at tap
     * time, not at bind time.
     */
    private EventActionListener listener = null;

    /**
     * Can be called any time after construction, because the listener is only read when an action
     * fires. Passing null turns the photo actions off again.
     */
    public void setupActionListener(EventActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the row to hand back to the list: either the view just inflated or the convertView
     * that was passed in, now filled for this record.
     */
    public View getView() {
        return this.parentLayout;
    }

    /**
     * Called only for a newly inflated row. It fills every holder field from the row's layout. If
     * an id is missing from the layout, its field stays null and the first use in initViews
     * throws.
     */
    private void findViews() {

        // findViewById is generic here, so each result is cast to the declared holder field type.
        // The view type in the layout must match the field, or a ClassCastException follows.
        viewHolder.moreAction = parentLayout.findViewById(R.id.event_moreAction);
        viewHolder.eventRecordItem = parentLayout.findViewById(R.id.eventRecordItem);
        viewHolder.user_layout = parentLayout.findViewById(R.id.user_layout);
        viewHolder.userPic = parentLayout.findViewById(R.id.user_pic);
        viewHolder.medalBg = parentLayout.findViewById(R.id.eventRecordItem_medalBg);
        viewHolder.currentEvent = parentLayout.findViewById(R.id.event_text);
        viewHolder.subText = parentLayout.findViewById(R.id.event_subtext);
        viewHolder.actionView = parentLayout.findViewById(R.id.eventRecordItem_actionView);
        viewHolder.ratingLayout = parentLayout.findViewById(R.id.ratingLayout);
        viewHolder.ratingBg = parentLayout.findViewById(R.id.ratingBg);
        viewHolder.ratingName = parentLayout.findViewById(R.id.ratingName);
        viewHolder.ratingTitleImage = parentLayout.findViewById(R.id.ratingTitleImage);
        viewHolder.ratingScoreLayout = parentLayout.findViewById(R.id.ratingScoreLayout);
        viewHolder.longestTimeMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_longestTimeMedalLayout);
        viewHolder.longestTimeMedal = parentLayout.findViewById(R.id.eventRecordItem_longestTimeMedal);
        viewHolder.longestTimeMedalDate = parentLayout.findViewById(R.id.eventRecordItem_longestTimeMedalDate);
        viewHolder.longestTimeMedalDuration = parentLayout.findViewById(R.id.eventRecordItem_longestTimeMedalDuration);
        viewHolder.longestDistanceMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_longestDistanceMedalLayout);
        viewHolder.longestDistanceMedal = parentLayout.findViewById(R.id.eventRecordItem_longestDistanceMedal);
        viewHolder.longestDistanceMedalDate = parentLayout.findViewById(R.id.eventRecordItem_longestDistanceMedalDate);
        viewHolder.longestDistanceMedalDistance = parentLayout.findViewById(R.id.eventRecordItem_longestDistanceMedalDistance);
        viewHolder.longestDistanceMedalUnit = parentLayout.findViewById(R.id.eventRecordItem_longestDistanceMedalUnit);
        viewHolder.fastestMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_fastestMedalLayout);
        viewHolder.fastestMedal = parentLayout.findViewById(R.id.eventRecordItem_fastestMedal);
        viewHolder.fastestMedalText = parentLayout.findViewById(R.id.eventRecordItem_fastestMedalText);
        viewHolder.fastestMedalDate = parentLayout.findViewById(R.id.eventRecordItem_fastestMedalDate);
        viewHolder.fastestMedalDuration = parentLayout.findViewById(R.id.eventRecordItem_fastestMedalDuration);
        viewHolder.goalMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_goalMedalLayout);
        viewHolder.goalMedal = parentLayout.findViewById(R.id.eventRecordItem_goalMedal);
        viewHolder.commentMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_commentMedalLayout);
        viewHolder.commentMedal = parentLayout.findViewById(R.id.eventRecordItem_commentMedal);
        viewHolder.commentMedalCount = parentLayout.findViewById(R.id.eventRecordItem_commentMedalCount);
        viewHolder.likeMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_likeMedalLayout);
        viewHolder.likeMedal = parentLayout.findViewById(R.id.eventRecordItem_likeMedal);
        viewHolder.likeMedalCount = parentLayout.findViewById(R.id.eventRecordItem_likeMedalCount);
        viewHolder.runMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_runMedalLayout);
        viewHolder.runMedal = parentLayout.findViewById(R.id.eventRecordItem_runMedal);
        viewHolder.runMedalCount = parentLayout.findViewById(R.id.eventRecordItem_runMedalCount);
        viewHolder.bikeMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_bikeMedalLayout);
        viewHolder.bikeMedal = parentLayout.findViewById(R.id.eventRecordItem_bikeMedal);
        viewHolder.swimMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_swimMedalLayout);
        viewHolder.swimMedal = parentLayout.findViewById(R.id.eventRecordItem_swimMedal);
        viewHolder.compMarathonMedalLayout = parentLayout.findViewById(R.id.eventRecordItem_compMarathonMedalLayout);
        viewHolder.compMarathonMedal = parentLayout.findViewById(R.id.eventRecordItem_compMarathonMedal);
        viewHolder.compMarathonMedalText = parentLayout.findViewById(R.id.eventRecordItem_compMarathonMedalText);
        viewHolder.weekReportLayout = parentLayout.findViewById(R.id.eventRecordItem_weekReportLayout);
        viewHolder.weekReportStatus = parentLayout.findViewById(R.id.eventRecordItem_weekReportStatus);
        viewHolder.racePlanLayout = parentLayout.findViewById(R.id.eventRecordItem_racePlanLayout);
        viewHolder.racePlanName = parentLayout.findViewById(R.id.eventRecordItem_racePlanName);
        viewHolder.accumulateLayout = parentLayout.findViewById(R.id.eventRecordItem_accumulateLayout);
        viewHolder.accumulateDistance = parentLayout.findViewById(R.id.eventRecordItem_accumulateDistance);
        viewHolder.genericLayout = parentLayout.findViewById(R.id.eventRecordItem_genericLayout);
        viewHolder.genericWebText = parentLayout.findViewById(R.id.eventRecordItem_genericWebText);
        viewHolder.genericWeb = parentLayout.findViewById(R.id.eventRecordItem_genericWeb);
        viewHolder.genericContentLayout = parentLayout.findViewById(R.id.eventRecordItem_genericContentLayout);
        viewHolder.genericContentText = parentLayout.findViewById(R.id.eventRecordItem_genericContentText);
        viewHolder.genericContentImage = parentLayout.findViewById(R.id.eventRecordItem_genericContentImage);
        viewHolder.picLayout = parentLayout.findViewById(R.id.eventRecordItem_picLayout);
        viewHolder.pic1 = parentLayout.findViewById(R.id.eventRecordItem_pic1);
        viewHolder.pic2Layout = parentLayout.findViewById(R.id.eventRecordItem_pic2Layout);
        viewHolder.pic2 = parentLayout.findViewById(R.id.eventRecordItem_pic2);
        viewHolder.pic3Layout = parentLayout.findViewById(R.id.eventRecordItem_pic3Layout);
        viewHolder.pic3 = parentLayout.findViewById(R.id.eventRecordItem_pic3);
        viewHolder.morePic = parentLayout.findViewById(R.id.eventRecordItem_morePic);
    }

    /**
     * Fills the row for trainingRecord. Steps common to all types run first: background color,
     * avatar, the more sheet, the header tap, and default visibility and action flags. Next, the
     * switch on eventType shows one content block and hides the rest. Last, the like and comment
     * bar is bound and its actions are routed to the handlers below.
     */
    private void initViews() {
        // bg_color must be an object with integer R, G and B values, each in 0..255. The
        // background is set only when all three are present and non-null; for example
        // {R:255,G:240,B:220} gives Color.rgb(255,240,220). Otherwise this step leaves the
        // background as it is.
        if (trainingRecord.eventJson != null && !trainingRecord.eventJson.isNull("bg_color")) {
            JSONObject colorJson = trainingRecord.eventJson.optJSONObject("bg_color");
            if (!colorJson.isNull("R") && !colorJson.isNull("G") && !colorJson.isNull("B"))
                viewHolder.eventRecordItem.setBackgroundColor(Color.rgb(colorJson.optInt("R"), colorJson.optInt("G"), colorJson.optInt("B")));
        }
        // Loaded again on every bind. It is consumed only by prepareSetLike, which starts it on
        // the like view.
        animScale = AnimationUtils.loadAnimation(parentLayout.getContext(), R.anim.anim_scale);
        // The avatar loads only when the owner has a non-empty photo_img. The image loader fetches
        // it asynchronously into userPic using the shared display options from UtilsMgr.
        if (trainingRecord._owner != null
                && trainingRecord._owner.photo_img != null
                && !TextUtils.isEmpty(trainingRecord._owner.photo_img)) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(trainingRecord._owner.photo_img, viewHolder.userPic, UtilsMgr.getDisplayOptions(), null);
        }
        // Must come before the click listener below, because that listener calls show() on the
        // dialog created here.
        initMoreAction();
        viewHolder.moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.show();
            }
        });
        // Tapping the header opens the creator's dashboard. A Like object carries the creator id
        // read from eventJson (0 when absent, because of optLong) converted to a string, plus the
        // owner's name and photo from _owner. Nothing happens when eventJson is null.
        viewHolder.user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trainingRecord.eventJson != null) {
                    Like like = new Like();
                    like.setId(String.valueOf(trainingRecord.eventJson.optLong("creator")));
                    like.setName(trainingRecord._owner.name);
                    like.setImgUrl(trainingRecord._owner.photo_img);
                    ((MWMainActivity) parentLayout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
                }
            }
        });
        String currentEvent;
        // total is read here only when eventJson has a non-null total. The count branches (types
        // 11 to 19) read it again directly, so this value matters only for types that never
        // overwrite it.
        double total = 0;
        if (trainingRecord.eventJson != null && !trainingRecord.eventJson.isNull("total"))
            total = trainingRecord.eventJson.optDouble("total");

        // Reset before the switch. Types 29 to 31 hide the medal background and change the action
        // flags, and the row may be a reused one that last showed such a record.
        viewHolder.medalBg.setVisibility(View.VISIBLE);
        viewHolder.actionView.setLikeLayoutEnable(true);
        viewHolder.actionView.setCommentLayoutEnable(true);
        // The more control is off by default. Only types 29 to 31 can turn it back on, through a
        // positive showMore flag.
        viewHolder.actionView.setMoreLayoutEnable(false);

        // Each handled branch hides every other content layout before showing its own, because a
        // reused row keeps whichever layout an earlier record made visible. Event types not listed
        // fall to default, which changes no layouts.
        switch (this.trainingRecord.eventType) {
            // The race-plan block shows the race name and opens race details through prepareRace.
            // The medal background uses pb_bg_7, which no other branch uses.
            case 3: // race plan
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_7);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.racePlanLayout.setVisibility(View.VISIBLE);
                viewHolder.racePlanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // eventJson is used without a null check throughout this branch. rid is
                        // read as a string here and goes through a background lookup before any
                        // navigation.
                        prepareRace(trainingRecord.eventJson.optString("rid"));
                    }
                });
                viewHolder.racePlanName.setText(trainingRecord.eventJson.optString("race_name"));
                // set texts
                viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_race_plan)
                        , trainingRecord._owner.name, trainingRecord.eventJson.optString("race_name")
                        , trainingRecord.eventJson.optInt("race_distance")));
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Race rating reuses the rating layout with the race background. It hides the title
            // image and, like the race plan, opens race details when tapped.
            case 4: // race rating
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_6);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                viewHolder.ratingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepareRace(trainingRecord.eventJson.optString("rid"));
                    }
                });
                viewHolder.ratingName.setText(trainingRecord.eventJson.optString("race_name"));
                viewHolder.ratingBg.setImageResource(R.drawable._ic_event_race_rating_bg);
                viewHolder.ratingTitleImage.setVisibility(View.GONE);
                // Cleared first so stars from an earlier bind of this row do not pile up. One star
                // image is added per score point: a score of 4 gives four stars, and a missing or
                // non-numeric score gives 0 and no stars.
                viewHolder.ratingScoreLayout.removeAllViews();
                for (int i = 0; i < trainingRecord.eventJson.optInt("score"); i++) {
                    ImageView rateImage = new ImageView(context);
                    rateImage.setImageResource(R.drawable._ic_event_race_rating_star);
                    viewHolder.ratingScoreLayout.addView(rateImage);
                }
                // set texts
                viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_rating)
                        , trainingRecord._owner.name, trainingRecord.eventJson.optString("race_name")));
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Shoe rating shares the rating layout with race rating. It shows the shoe name, uses
            // the shoe background, shows the title image that race rating hides, and sets no tap
            // handler on the layout.
            case 5: // shoe rating

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_6);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                // shoe_name fills both the layout label and the second argument of the
                // eventRecord_rating headline, in the same way race_name does for race ratings.
                viewHolder.ratingName.setText(trainingRecord.eventJson.optString("shoe_name"));
                viewHolder.ratingBg.setImageResource(R.drawable._ic_event_shoe_rating_bg);
                viewHolder.ratingTitleImage.setVisibility(View.VISIBLE);
                viewHolder.ratingScoreLayout.removeAllViews();
                for (int i = 0; i < trainingRecord.eventJson.optInt("score"); i++) {
                    ImageView rateImage = new ImageView(context);
                    rateImage.setImageResource(R.drawable._ic_event_race_rating_star);
                    viewHolder.ratingScoreLayout.addView(rateImage);
                }
                // set texts
                viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_rating)
                        , trainingRecord._owner.name, trainingRecord.eventJson.optString("shoe_name")));
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Types 6 to 9 share the composite medal block and differ only in the medal image and
            // the localized phrase. Types 8 and 9 also format an ordinal number into the phrase.
            case 6: // first marathon finished
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_5);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.compMarathonMedalLayout.setVisibility(View.VISIBLE);
                // Opens the RECORD fragment with rid read as an int, giving 0 when it is absent.
                // The race branches instead pass rid as a string to prepareRace.
                viewHolder.compMarathonMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.compMarathonMedal.setImageResource(R.drawable._ic_event_comp_5);
                viewHolder.compMarathonMedalText.setText(context.getString(R.string.eventRecord_finish_first_marathon));
                // set texts
                currentEvent = trainingRecord._owner.name + context.getString(R.string.eventRecord_finish_first_marathon);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Same layout as type 6, with the comp_4 medal image and the first-half-marathon
            // phrase.
            case 7: // first half marathon finished
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_5);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.compMarathonMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.compMarathonMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.compMarathonMedal.setImageResource(R.drawable._ic_event_comp_4);
                viewHolder.compMarathonMedalText.setText(context.getString(R.string.eventRecord_finish_first_hm));
                // set texts
                currentEvent = trainingRecord._owner.name + context.getString(R.string.eventRecord_finish_first_hm);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // n-th marathon: the count comes from eventJson "number" and is formatted into both
            // the medal caption and the headline.
            case 8: // n-th marathon finished
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_5);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.compMarathonMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.compMarathonMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.compMarathonMedal.setImageResource(R.drawable._ic_event_comp_2);
                // number is read with optString, so a JSON number such as 3 is formatted as "3". A
                // missing number gives an empty string in both the caption and the headline.
                viewHolder.compMarathonMedalText.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_finish_number_marathon), trainingRecord.eventJson.optString("number")));
                // set texts
                currentEvent = trainingRecord._owner.name + String.format(context.getString(R.string.eventRecord_finish_number_marathon), trainingRecord.eventJson.optString("number"));
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // n-th half marathon: the same steps as type 8, using the comp_3 image and the
            // half-marathon string.
            case 9: // n-th half marathon finished
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_5);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.compMarathonMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.compMarathonMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.compMarathonMedal.setImageResource(R.drawable._ic_event_comp_3);
                viewHolder.compMarathonMedalText.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_finish_number_hm), trainingRecord.eventJson.optString("number")));
                // set texts
                currentEvent = trainingRecord._owner.name + String.format(context.getString(R.string.eventRecord_finish_number_hm), trainingRecord.eventJson.optString("number"));
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            case 11: // total run
                // Read again here without the null check made earlier, so eventJson must exist for
                // this type. A missing total gives NaN from optDouble, which %.0f prints as "NaN".
                total = trainingRecord.eventJson.optDouble("total");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_4);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.runMedalLayout.setVisibility(View.VISIBLE);
                // %.0f rounds half up, so 1499.5 prints "1500" and 1499.4 prints "1499".
                viewHolder.runMedalCount.setText(String.format("%.0f", total));
                viewHolder.runMedal.setImageResource(R.drawable._ic_run_level_1);
                // Medal tiers by total: above 3000 is level 3, above 1500 is level 2, otherwise
                // the level 1 image set just before stays. Example: 2000 gives level 2 with white
                // count text, while exactly 1500 stays level 1.
                if (total > 3000) {
                    viewHolder.runMedal.setImageResource(R.drawable._ic_run_level_3);
                    viewHolder.runMedalCount.setTextColor(Color.WHITE);
                } else if (total > 1500) {
                    viewHolder.runMedal.setImageResource(R.drawable._ic_run_level_2);
                    viewHolder.runMedalCount.setTextColor(Color.WHITE);
                }
                // set texts
                currentEvent = String.format(parentLayout.getContext().getString(R.string.eventRecord_totalRun),
                        trainingRecord._owner.name, total);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Total bike: the bike medal has no count view, so total appears only in the headline
            // text.
            case 12: // total bike
                total = trainingRecord.eventJson.optDouble("total");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_4);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.bikeMedalLayout.setVisibility(View.VISIBLE);
                // set texts
                currentEvent = String.format(parentLayout.getContext().getString(R.string.eventRecord_totalBike),
                        trainingRecord._owner.name, total);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Total swim: handled like total bike, with its own medal layout and the
            // eventRecord_totalSwim string.
            case 13: // total swim
                total = trainingRecord.eventJson.optDouble("total");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_4);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.swimMedalLayout.setVisibility(View.VISIBLE);
                // set texts
                currentEvent = String.format(parentLayout.getContext().getString(R.string.eventRecord_totalSwim),
                        trainingRecord._owner.name, total);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            case 14: // total likes
            // Types 14 and 18 share this branch and display identically, using the like-medal
            // layout and the pb_bg_1 background.
            case 18:
                total = trainingRecord.eventJson.optDouble("total");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_1);
                // hide all childs first
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.likeMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.likeMedalCount.setTypeface(UtilsMgr.getDinTf(context));
                viewHolder.likeMedalCount.setText(String.format("%.0f", total));
                viewHolder.likeMedal.setImageResource(R.drawable._ic_like_level_1);
                // Tiers: above 10000 is level 3, above 6000 is level 2, otherwise level 1.
                // Example: a total of 6000 stays level 1, while 6001 becomes level 2 with white
                // text.
                if (total > 10000) {
                    viewHolder.likeMedal.setImageResource(R.drawable._ic_like_level_3);
                    viewHolder.likeMedalCount.setTextColor(Color.WHITE);
                } else if (total > 6000) {
                    viewHolder.likeMedal.setImageResource(R.drawable._ic_like_level_2);
                    viewHolder.likeMedalCount.setTextColor(Color.WHITE);
                }
                // set texts
                currentEvent = String.format(parentLayout.getContext().getString(R.string.eventRecord_totalLike),
                        trainingRecord._owner.name, total);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Goal reached: only the goal medal layout is shown. The headline is picked by
            // goal_type, and subText visibility is not changed in this branch.
            case 17: // goal reached
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_5);
                // hide all childs first
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.goalMedalLayout.setVisibility(View.VISIBLE);
                // goal_type is compared as a string. optString turns a JSON number 2 into "2", so
                // both the string and the integer form match.
                switch (trainingRecord.eventJson.optString("goal_type")) {
                    case "1": //run
                        // goal_value is passed as a double into the run, bike or swim string; a
                        // missing value gives NaN.
                        viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_finish_goal_run)
                                , trainingRecord._owner.name, trainingRecord.eventJson.optDouble("goal_value")));
                        break;
                    case "2": //bike
                        viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_finish_goal_bike)
                                , trainingRecord._owner.name, trainingRecord.eventJson.optDouble("goal_value")));
                        break;
                    case "3": //swim
                        viewHolder.currentEvent.setText(String.format(parentLayout.getContext().getString(R.string.eventRecord_finish_goal_swim)
                                , trainingRecord._owner.name, trainingRecord.eventJson.optDouble("goal_value")));
                        break;
                    default:
                        break;
                }
                break;

            // Total comments: the count is shown in DIN type on the comment medal, whose image
            // depends on the total.
            case 19: // total comments
                total = trainingRecord.eventJson.optDouble("total");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_3);
                // hide all childs first
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.commentMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.commentMedalCount.setTypeface(UtilsMgr.getDinTf(context));
                viewHolder.commentMedalCount.setText(String.format("%.0f", total));
                viewHolder.commentMedal.setImageResource(R.drawable._ic_comment_level_1);
                // Tiers: above 1000 is level 3, above 200 is level 2, otherwise level 1. Example:
                // 350 comments gives level 2 with white count text; exactly 200 stays level 1.
                if (total > 1000) {
                    viewHolder.commentMedal.setImageResource(R.drawable._ic_comment_level_3);
                    viewHolder.commentMedalCount.setTextColor(Color.WHITE);
                } else if (total > 200) {
                    viewHolder.commentMedal.setImageResource(R.drawable._ic_comment_level_2);
                    viewHolder.commentMedalCount.setTextColor(Color.WHITE);
                }
                // set texts
                currentEvent = String.format(parentLayout.getContext().getString(R.string.eventRecord_totalComment),
                        trainingRecord._owner.name, total);
                viewHolder.currentEvent.setText(currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            case 20: // week report
                // workout_days defaults to 0 when absent, which selects the level 3 report image
                // below.
                int week_workout = trainingRecord.eventJson.optInt("workout_days");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_1);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.weekReportLayout.setVisibility(View.VISIBLE);
                // Mapping: 0 or 1 days (and any negative value) gives report level 3, exactly 2
                // gives level 2, and 3 or more gives level 1. Example: 4 workout days shows
                // ic_report_level_1.
                if (week_workout <= 1)
                    viewHolder.weekReportStatus.setImageResource(R.drawable.ic_report_level_3);
                else if (week_workout == 2)
                    viewHolder.weekReportStatus.setImageResource(R.drawable.ic_report_level_2);
                else
                    viewHolder.weekReportStatus.setImageResource(R.drawable.ic_report_level_1);
                // set texts
                viewHolder.actionView.setLikeLayoutEnable(false);
                // Week reports take no comments, and no likes as set just above; both override the
                // defaults enabled before the switch.
                viewHolder.actionView.setCommentLayoutEnable(false);
                viewHolder.currentEvent.setText(parentLayout.getContext().getString(R.string.eventRecord_weekReport));
                viewHolder.subText.setVisibility(View.GONE);
                break;

            case 21: // fastest 5K/10K/21K/42K
            case 22:
            case 23:
            case 24:
                // All four fastest-distance types share one branch. The badge, caption and
                // headline phrase are chosen by event_num, not by eventType.
                int fastest_distance = trainingRecord.eventJson.optInt("distance");
                int fastest_duration = trainingRecord.eventJson.optInt("duration");
                int fastest_event = trainingRecord.eventJson.optInt("event_num");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_2);
                // hide all childs first
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.fastestMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.fastestMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.fastestMedalDuration.setTypeface(UtilsMgr.getDinTf(context));
                // duration goes through Consts.strTime for display; a missing duration reads as 0.
                viewHolder.fastestMedalDuration.setText(Consts.strTime(fastest_duration));
                // event_num: 5xxx week, 6xxx month, 7xxx year, 8xxx all; xxx0..xxx3 = 5K/10K/21K/42K
                switch (fastest_event) {
                    // Week variants hide the date line. Month variants use the bronze badge and a
                    // month name, year variants use silver and the year, and all-time variants use
                    // gold with no date.
                    case MwEvent.FASTEST_5K_WEEK:
                        currentEvent = context.getString(R.string.fastest_5k_week);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_5k));
                        break;

                    case MwEvent.FASTEST_10K_WEEK:
                        currentEvent = context.getString(R.string.fastest_10k_week);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_10k));
                        break;

                    case MwEvent.FASTEST_21K_WEEK:
                        currentEvent = context.getString(R.string.fastest_21k_week);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_21k));
                        break;

                    case MwEvent.FASTEST_42K_WEEK:
                        currentEvent = context.getString(R.string.fastest_42k_week);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_42k));
                        break;

                    case MwEvent.FASTEST_5K_MONTH:
                        currentEvent = context.getString(R.string.fastest_5k_month);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        // month must be 1 to 12. It indexes the zero-based month names from
                        // DateFormatSymbols in the default locale, so month 3 selects index 2,
                        // "March" in English. A missing month reads as 0, and index -1 throws
                        // ArrayIndexOutOfBoundsException.
                        viewHolder.fastestMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_5k));
                        break;

                    case MwEvent.FASTEST_10K_MONTH:
                        currentEvent = context.getString(R.string.fastest_10k_month);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_10k));
                        break;

                    case MwEvent.FASTEST_21K_MONTH:
                        currentEvent = context.getString(R.string.fastest_21k_month);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_21k));
                        break;

                    case MwEvent.FASTEST_42K_MONTH:
                        currentEvent = context.getString(R.string.fastest_42k_month);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_42k));
                        break;

                    case MwEvent.FASTEST_5K_YEAR:
                        currentEvent = context.getString(R.string.fastest_5k_year);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        // year is printed with String.valueOf, so no grouping separator appears. A
                        // missing year prints "0".
                        viewHolder.fastestMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_5k));
                        break;

                    case MwEvent.FASTEST_10K_YEAR:
                        currentEvent = context.getString(R.string.fastest_10k_year);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_10k));
                        break;

                    case MwEvent.FASTEST_21K_YEAR:
                        currentEvent = context.getString(R.string.fastest_21k_year);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_21k));
                        break;

                    case MwEvent.FASTEST_42K_YEAR:
                        currentEvent = context.getString(R.string.fastest_42k_year);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.fastestMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.fastestMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_42k));
                        break;

                    case MwEvent.FASTEST_5K_ALL:
                        currentEvent = context.getString(R.string.fastest_5k_all);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_5k));
                        break;

                    case MwEvent.FASTEST_10K_ALL:
                        currentEvent = context.getString(R.string.fastest_10k_all);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_10k));
                        break;

                    case MwEvent.FASTEST_21K_ALL:
                        currentEvent = context.getString(R.string.fastest_21k_all);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_21k));
                        break;

                    case MwEvent.FASTEST_42K_ALL:
                        currentEvent = context.getString(R.string.fastest_42k_all);
                        viewHolder.fastestMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.fastestMedalDate.setVisibility(View.GONE);
                        viewHolder.fastestMedalText.setText(context.getString(R.string.fastest_42k));
                        break;

                    // An unknown event_num leaves the phrase empty, so the headline is just the
                    // owner name.
                    default:
                        currentEvent = "";
                        break;
                }
                viewHolder.currentEvent.setText(trainingRecord._owner.name + currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Longest distance: the value is read as an int and the period comes from event_num,
            // with the same week/month/year/all badge scheme as the fastest medals.
            case 25: // longest distance
                int longest_distance_distance = trainingRecord.eventJson.optInt("distance");
                int longest_distance_event = trainingRecord.eventJson.optInt("event_num");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_2);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.longestDistanceMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.longestDistanceMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.longestDistanceMedalDistance.setTypeface(UtilsMgr.getDinTf(context));
                // Formatted by Consts.strDistance with the arguments 1 and null. The unit view
                // below only gets its typeface here; its text is not set in this class.
                viewHolder.longestDistanceMedalDistance.setText(Consts.strDistance(longest_distance_distance, 1, null));
                viewHolder.longestDistanceMedalUnit.setTypeface(UtilsMgr.getDinTf(context));

                // set texts
                switch (longest_distance_event) {
                    case MwEvent.LONGEST_DISTANCE_WEEK: // week
                        currentEvent = context.getString(R.string.longest_distance_week);
                        viewHolder.longestDistanceMedalDate.setVisibility(View.GONE);
                        break;

                    case MwEvent.LONGEST_DISTANCE_MONTH: // month
                        currentEvent = context.getString(R.string.longest_distance_month);
                        viewHolder.longestDistanceMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.longestDistanceMedalDate.setVisibility(View.VISIBLE);
                        // Same 1 to 12 rule for month as the fastest-medal branch; the month name
                        // comes from the default locale.
                        viewHolder.longestDistanceMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        break;

                    case MwEvent.LONGEST_DISTANCE_YEAR: // year
                        currentEvent = context.getString(R.string.longest_distance_year);
                        viewHolder.longestDistanceMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.longestDistanceMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.longestDistanceMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        break;

                    case MwEvent.LONGEST_DISTANCE_ALL: // all time
                        currentEvent = context.getString(R.string.longest_distance_all);
                        viewHolder.longestDistanceMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.longestDistanceMedalDate.setVisibility(View.GONE);
                        break;

                    // Unmatched event_num values leave the phrase empty and keep whatever badge
                    // image the view already had.
                    default:
                        currentEvent = "";
                        break;
                }
                viewHolder.currentEvent.setText(trainingRecord._owner.name + currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Longest duration follows the same period scheme as longest distance, but shows a
            // formatted time instead of a distance.
            case 26: // longest duration
                int longest_time_duration = trainingRecord.eventJson.optInt("duration");
                int longest_time_event = trainingRecord.eventJson.optInt("event_num");

                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_2);
                // hide all childs first
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.longestTimeMedalLayout.setVisibility(View.VISIBLE);
                viewHolder.longestTimeMedalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD, true, true, trainingRecord.eventJson.optInt("rid"));
                    }
                });
                viewHolder.longestTimeMedalDuration.setTypeface(UtilsMgr.getDinTf(context));
                // Uses Consts.strTime, the same formatting as the fastest-medal duration, with 0
                // when duration is missing.
                viewHolder.longestTimeMedalDuration.setText(Consts.strTime(longest_time_duration));

                // set texts
                switch (longest_time_event) {
                    case MwEvent.LONGEST_TIME_WEEK: // week
                        currentEvent = context.getString(R.string.longest_time_week);
                        viewHolder.longestTimeMedalDate.setVisibility(View.GONE);
                        break;

                    case MwEvent.LONGEST_TIME_MONTH: // month
                        currentEvent = context.getString(R.string.longest_time_month);
                        viewHolder.longestTimeMedal.setImageResource(R.drawable._ic_small_badge_bronze);
                        viewHolder.longestTimeMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.longestTimeMedalDate.setText(new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1]);
                        break;

                    case MwEvent.LONGEST_TIME_YEAR: // year
                        currentEvent = context.getString(R.string.longest_time_year);
                        viewHolder.longestTimeMedal.setImageResource(R.drawable._ic_small_badge_silver);
                        viewHolder.longestTimeMedalDate.setVisibility(View.VISIBLE);
                        viewHolder.longestTimeMedalDate.setText(String.valueOf(trainingRecord.eventJson.optInt("year")));
                        break;

                    case MwEvent.LONGEST_TIME_ALL: // all time
                        currentEvent = context.getString(R.string.longest_time_all);
                        viewHolder.longestTimeMedal.setImageResource(R.drawable._ic_small_badge_gold);
                        viewHolder.longestTimeMedalDate.setVisibility(View.GONE);
                        break;

                    default:
                        currentEvent = "";
                        break;
                }
                viewHolder.currentEvent.setText(trainingRecord._owner.name + currentEvent);
                viewHolder.subText.setVisibility(View.GONE);
                break;

            // Monthly accumulated distance: distance_achieve is shown as an int (0 when absent).
            // subText visibility is not changed in this branch.
            case 28: // accumulated distance of the month
                viewHolder.medalBg.setImageResource(R.drawable._ic_break_pb_bg_4);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.accumulateLayout.setVisibility(View.VISIBLE);
                viewHolder.accumulateDistance.setTypeface(UtilsMgr.getDinTf(context));
                viewHolder.accumulateDistance.setText(String.valueOf(trainingRecord.eventJson.optInt("distance_achieve")));
                // set texts
                currentEvent = trainingRecord._owner.name + " " + new DateFormatSymbols().getMonths()[trainingRecord.eventJson.optInt("month") - 1] + context.getString(R.string.run_accumulate);
                viewHolder.currentEvent.setText(currentEvent);
                break;

            // Generic web content hides the medal background, shows the web block, and takes its
            // header, title, subtitle, description, URL and action flags from eventJson.
            case 29: // generic web content
                viewHolder.medalBg.setVisibility(View.GONE);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericContentLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.genericLayout.setVisibility(View.VISIBLE);
                // set generic layout visibility according to json
                viewHolder.user_layout.setVisibility(View.VISIBLE);
                // The header is hidden only when showHeader is present and equal to 0. If it is
                // absent or has any other value, the header stays visible; showHeader 2, for
                // example, still shows it.
                if (!trainingRecord.eventJson.isNull("showHeader")) {
                    if (trainingRecord.eventJson.optInt("showHeader") == 0)
                        viewHolder.user_layout.setVisibility(View.GONE);
                }
                // set texts
                viewHolder.currentEvent.setTextColor(context.getResources().getColor(R.color.dark_green));
                viewHolder.currentEvent.setText(trainingRecord.eventJson.optString("title"));
                viewHolder.subText.setVisibility(View.VISIBLE);

                // The subtitle becomes "sub_title upload-time" when sub_title is non-empty;
                // otherwise it is just the upload time derived from create_time.
                if (!trainingRecord.eventJson.optString("sub_title").isEmpty())
                    viewHolder.subText.setText(trainingRecord.eventJson.optString("sub_title") + " " + UtilsMgr.getUploadTimeString(context, trainingRecord.eventJson.optLong("create_time")));
                else
                    viewHolder.subText.setText(UtilsMgr.getUploadTimeString(context, trainingRecord.eventJson.optLong("create_time")));

                // The description line is shown only for a non-empty description and hidden
                // otherwise, so a reused row does not keep an old description.
                if (trainingRecord.eventJson.optString("description") != null && !trainingRecord.eventJson.optString("description").isEmpty()) {
                    viewHolder.genericWebText.setText(trainingRecord.eventJson.optString("description"));
                    viewHolder.genericWebText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.genericWebText.setVisibility(View.GONE);
                }

                // A plain WebViewClient makes link navigation stay inside this WebView instead of
                // being handed to another app.
                viewHolder.genericWeb.setWebViewClient(new WebViewClient());
                viewHolder.genericWeb.loadUrl(trainingRecord.eventJson.optString("url"));
                viewHolder.genericWeb.getSettings().setJavaScriptEnabled(true);
                // Each action starts off and is turned on only by a positive flag. A missing flag
                // reads as 0, so {showLike:1} alone enables likes and nothing else.
                viewHolder.actionView.setLikeLayoutEnable(false);
                if (trainingRecord.eventJson.optInt("showLike") > 0)
                    viewHolder.actionView.setLikeLayoutEnable(true);
                viewHolder.actionView.setCommentLayoutEnable(false);
                if (trainingRecord.eventJson.optInt("showComment") > 0)
                    viewHolder.actionView.setCommentLayoutEnable(true);
                viewHolder.actionView.setMoreLayoutEnable(false);
                if (trainingRecord.eventJson.optInt("showMore") > 0) {
                    // moreLabel becomes the more control's text; it is an empty string when
                    // absent.
                    viewHolder.actionView.setMoreLabel(trainingRecord.eventJson.optString("moreLabel"));
                    viewHolder.actionView.setMoreLayoutEnable(true);
                }
                break;

            // Types 30 and 31 share this branch: title, subtitle, an optional description that may
            // be truncated, up to three photo thumbnails, and opt-in action flags.
            case 30: // generic text and photo content
            case 31:
                viewHolder.medalBg.setVisibility(View.GONE);
                // hide all childs first
                viewHolder.fastestMedalLayout.setVisibility(View.GONE);
                viewHolder.longestDistanceMedalLayout.setVisibility(View.GONE);
                viewHolder.goalMedalLayout.setVisibility(View.GONE);
                viewHolder.commentMedalLayout.setVisibility(View.GONE);
                viewHolder.likeMedalLayout.setVisibility(View.GONE);
                viewHolder.longestTimeMedalLayout.setVisibility(View.GONE);
                viewHolder.runMedalLayout.setVisibility(View.GONE);
                viewHolder.bikeMedalLayout.setVisibility(View.GONE);
                viewHolder.swimMedalLayout.setVisibility(View.GONE);
                viewHolder.compMarathonMedalLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.GONE);
                viewHolder.weekReportLayout.setVisibility(View.GONE);
                viewHolder.racePlanLayout.setVisibility(View.GONE);
                viewHolder.accumulateLayout.setVisibility(View.GONE);
                viewHolder.genericLayout.setVisibility(View.GONE);
                // show this child
                viewHolder.genericContentLayout.setVisibility(View.VISIBLE);
                // set generic layout visibility according to json
                viewHolder.user_layout.setVisibility(View.VISIBLE);
                if (!trainingRecord.eventJson.isNull("showHeader")) {
                    if (trainingRecord.eventJson.optInt("showHeader") == 0)
                        viewHolder.user_layout.setVisibility(View.GONE);
                }
                // set texts
                viewHolder.currentEvent.setTextColor(context.getResources().getColor(R.color.dark_green));
                viewHolder.currentEvent.setText(trainingRecord.eventJson.optString("title"));
                viewHolder.subText.setVisibility(View.VISIBLE);

                if (!trainingRecord.eventJson.optString("sub_title").isEmpty())
                    viewHolder.subText.setText(trainingRecord.eventJson.optString("sub_title") + " " + UtilsMgr.getUploadTimeString(context, trainingRecord.eventJson.optLong("create_time")));
                else
                    viewHolder.subText.setText(UtilsMgr.getUploadTimeString(context, trainingRecord.eventJson.optLong("create_time")));

                if (trainingRecord.eventJson.optString("description") != null && !trainingRecord.eventJson.optString("description").isEmpty()) {
                    String description = trainingRecord.eventJson.optString("description");

                    boolean tooLong = false;
                    // In list mode a long description is cut to its first 200 chars and a gray
                    // see-more suffix is added below. Example: a 250-character text shows 200
                    // characters plus the suffix, while in single mode all 250 are kept.
                    if (!displaySingle && description.length() > 200) { // only display within 200 characters
                        description = description.substring(0, 200);
                        tooLong = true;
                    }

                    // The size check uses the possibly shortened length. In list mode, 60 or fewer
                    // characters (a 45-character note, for example) get 24sp; longer text, or any
                    // text in single mode, gets 17sp.
                    if (!displaySingle && description.length() <= 60) {
                        viewHolder.genericContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else
                        viewHolder.genericContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                    viewHolder.genericContentText.setText(description);

                    // Must run after setText, which would otherwise replace the appended suffix.
                    // The suffix text comes from item_see_more.
                    if (tooLong) {
                        String moreText = context.getString(R.string.item_see_more);
                        Consts.appendColoredText(viewHolder.genericContentText, moreText, Color.GRAY);
                    }
                    viewHolder.genericContentText.setVisibility(View.VISIBLE);
                    // The tap handler opens EVENT_SHARE with the record. In single mode it is
                    // removed right after, so the description cannot be tapped there.
                    viewHolder.genericContentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.EVENT_SHARE, false, true, trainingRecord);
                        }
                    });
                    if (displaySingle)
                        viewHolder.genericContentText.setOnClickListener(null);
                } else {
                    viewHolder.genericContentText.setVisibility(View.GONE);
                }

                // set pictures
                viewHolder.picLayout.setVisibility(View.GONE);
                if (trainingRecord._photos != null && trainingRecord._photos.size() > 0) {
                    if (trainingRecord._photos.size() == 1) {
                        // The width comes from the system display metrics, not from the row. With
                        // one photo, the height keeps the photo's aspect ratio at screen width:
                        // width 1080 and a 1600x1200 photo give 1080*1200/1600 = 810 px.
                        // Multiplying before dividing keeps precision in integer math.
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int imageHeight = 500; // fallback when the photo size is unknown
                        if (trainingRecord._photos.get(0).height > 0 && trainingRecord._photos.get(0).width > 0)
                            imageHeight = screenWidth * trainingRecord._photos.get(0).height / trainingRecord._photos.get(0).width;
                        viewHolder.picLayout.getLayoutParams().height = imageHeight;
                    } else {
                        // Two or more photos use a fixed strip 200dp high, converted to pixels for
                        // the row's context.
                        viewHolder.picLayout.getLayoutParams().height = UtilsMgr.dpToPixel(parentLayout.getContext(), 200);
                    }
                    // The height was changed on the existing params object, so requestLayout is
                    // needed for the new height to take effect.
                    viewHolder.picLayout.requestLayout();
                    viewHolder.picLayout.setVisibility(View.VISIBLE);
                    // The second and third slots start hidden and are shown below only when enough
                    // photos exist, so a reused row loses its old extra thumbnails.
                    viewHolder.pic2Layout.setVisibility(View.GONE);
                    viewHolder.pic3Layout.setVisibility(View.GONE);

                    viewHolder.pic1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped index is stored on the record, which is the object then
                            // passed to the PHOTOS fragment. The three thumbnails store 0, 1 and
                            // 2.
                            trainingRecord._photo_idx = 0;

                            // A non-empty moreUrlApp takes priority: it is sent to
                            // UtilsMgr.sendMwAppCmd and the photo fragment is not opened.
                            if (!trainingRecord.eventJson.isNull("moreUrlApp") && !trainingRecord.eventJson.optString("moreUrlApp").isEmpty()) {
                                String urlApp = trainingRecord.eventJson.optString("moreUrlApp");
                                UtilsMgr.sendMwAppCmd(context, urlApp);
                            } else {
                                // The PHOTOS fragment opens only when the row's context is an
                                // MWMainActivity.
                                Activity activity = (Activity) parentLayout.getContext();
                                if (activity != null && activity instanceof MWMainActivity)
                                    ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, trainingRecord);
                            }
                        }
                    });
                    UtilsMgr.getImageLoader(context)
                            .displayImage(trainingRecord._photos.get(0).url, viewHolder.pic1, UtilsMgr.getDisplayOptions(), null);

                    if (trainingRecord._photos.size() >= 2) {
                        // With exactly two photos, the third slot stays hidden and no overflow
                        // count appears.
                        viewHolder.pic2Layout.setVisibility(View.VISIBLE);
                        viewHolder.pic3Layout.setVisibility(View.GONE);

                        viewHolder.pic2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trainingRecord._photo_idx = 1;

                                if (!trainingRecord.eventJson.isNull("moreUrlApp") && !trainingRecord.eventJson.optString("moreUrlApp").isEmpty()) {
                                    String urlApp = trainingRecord.eventJson.optString("moreUrlApp");
                                    UtilsMgr.sendMwAppCmd(context, urlApp);
                                } else {
                                    Activity activity = (Activity) parentLayout.getContext();
                                    if (activity != null && activity instanceof MWMainActivity)
                                        ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, trainingRecord);
                                }
                            }
                        });
                        UtilsMgr.getImageLoader(context)
                                .displayImage(trainingRecord._photos.get(1).url, viewHolder.pic2, UtilsMgr.getDisplayOptions(), null);

                        if (trainingRecord._photos.size() >= 3) {
                            viewHolder.pic3Layout.setVisibility(View.VISIBLE);
                            // morePic is hidden first and shown only for four or more photos; five
                            // photos, for example, show "+2" over the third thumbnail.
                            viewHolder.morePic.setVisibility(View.GONE);

                            viewHolder.pic3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    trainingRecord._photo_idx = 2;

                                    if (!trainingRecord.eventJson.isNull("moreUrlApp") && !trainingRecord.eventJson.optString("moreUrlApp").isEmpty()) {
                                        String urlApp = trainingRecord.eventJson.optString("moreUrlApp");
                                        UtilsMgr.sendMwAppCmd(context, urlApp);
                                    } else {
                                        Activity activity = (Activity) parentLayout.getContext();
                                        if (activity != null && activity instanceof MWMainActivity)
                                            ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, trainingRecord);
                                    }
                                }
                            });

                            UtilsMgr.getImageLoader(context)
                                    .displayImage(trainingRecord._photos.get(2).url, viewHolder.pic3, UtilsMgr.getDisplayOptions(), null);

                            if (trainingRecord._photos.size() > 3) {
                                int morePics = trainingRecord._photos.size() - 3;
                                viewHolder.morePic.setVisibility(View.VISIBLE);
                                viewHolder.morePic.setText("+" + morePics);
                            }
                        }
                    }
                }
                // set action buttons' status
                viewHolder.actionView.setLikeLayoutEnable(false);
                // Same opt-in action flags as the web type: like, comment and more each need a
                // positive value, and more also takes moreLabel.
                if (trainingRecord.eventJson.optInt("showLike") > 0)
                    viewHolder.actionView.setLikeLayoutEnable(true);
                viewHolder.actionView.setCommentLayoutEnable(false);
                if (trainingRecord.eventJson.optInt("showComment") > 0)
                    viewHolder.actionView.setCommentLayoutEnable(true);
                viewHolder.actionView.setMoreLayoutEnable(false);
                if (trainingRecord.eventJson.optInt("showMore") > 0) {
                    viewHolder.actionView.setMoreLabel(trainingRecord.eventJson.optString("moreLabel"));
                    viewHolder.actionView.setMoreLayoutEnable(true);
                }
                break;

            // Unhandled event types keep the defaults set before the switch: likes and comments
            // enabled, more disabled.
            default:
                break;
        }

        // like, comment and more action
        viewHolder.actionView.setupTrainingRecord(trainingRecord);
        // The action bar is bound to the record before the listener is set. Each action is then
        // routed to a handler of this instance.
        viewHolder.actionView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction a) {
                switch (a) {
                    case ACTION_LIKE: {
                        // Passes the like layout as the view that prepareSetLike animates.
                        prepareSetLike(viewHolder.actionView.getLikeLayout());
                    }
                    break;

                    case ACTION_COMMENT: {
                        // The typed comment is sent with no attached file, so only the plain-text
                        // path of prepareLeaveComment is used.
                        prepareLeaveComment(viewHolder.actionView.getComment(), null); // send comment to server
                    }
                    break;

                    case ACTION_CHOOSE_PHOTO:
                        // Photo actions are forwarded only when a listener is set; otherwise the
                        // tap does nothing.
                        if (listener != null)
                            listener.choosePhoto(trainingRecord, itemView);
                        break;

                    case ACTION_TAKE_PICTURE:
                        if (listener != null)
                            listener.takePicture(trainingRecord, itemView);
                        break;

                    case ACTION_SHOW_LIKE_LIST:
                        // Opens the list of users who liked this record.
                        prepareShowLikeList();
                        break;

                    case ACTION_MORE_DETAIL: {
                        // More-detail acts only when moreUrlApp is present and non-empty. It is
                        // sent through UtilsMgr.sendMwAppCmd, the same path used by the photo
                        // taps.
                        if (!trainingRecord.eventJson.isNull("moreUrlApp") && !trainingRecord.eventJson.optString("moreUrlApp").isEmpty()) {
                            String urlApp = trainingRecord.eventJson.optString("moreUrlApp");
                            UtilsMgr.sendMwAppCmd(context, urlApp);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds this instance's bottom sheet. setContentView must come before the background change,
     * because bsView has a parent only once the dialog holds it. That container is made
     * transparent so the inflated layout's own background is what shows.
     */
    private void initMoreAction() {
        bottomSheetDialog = new BottomSheetDialog(context);
        View bsView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet, null);
        Button btnCancel = bsView.findViewById(R.id.button_cancel);
        Button btnReport = bsView.findViewById(R.id.button_report);
        Button button02 = bsView.findViewById(R.id.button_02);

        bottomSheetDialog.setContentView(bsView);

        ((ViewGroup) bsView.getParent())
                .setBackgroundResource(android.R.color.transparent);

        // Report opens REPORT_POST for this record, then closes the sheet.
        btnReport.setOnClickListener(v -> {
            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.REPORT_POST, false, true, trainingRecord);
            bottomSheetDialog.dismiss();
        });

        button02.setOnClickListener(v -> Toast.makeText(context, "02", Toast.LENGTH_SHORT).show());
        // Cancel only closes the sheet, with no other effect.
        btnCancel.setOnClickListener(v -> bottomSheetDialog.dismiss());
    }

    /**
     * Plain set of fields, created once per inflated row and stored as its tag. findViews fills
     * it, and every later bind of that row reuses it.
     */
    class ViewHolder {
        RelativeLayout eventRecordItem;
        //User layout
        RelativeLayout user_layout;
        BezelImageView userPic;
        /**
         * medalBg is hidden for types 29 to 31 and made visible again at the start of every
         * initViews.
         */
        ImageView medalBg, moreAction;
        //Event layout
        TextView currentEvent, subText;
        //Like and comment layout
        ActionLikeCommentView actionView;
        //Rating layout (race/shoe rating)
        RelativeLayout ratingLayout;
        ImageView ratingBg;
        TextView ratingName;
        ImageView ratingTitleImage;
        /**
         * Filled at bind time with one star ImageView per score point, after its previous children
         * are removed.
         */
        LinearLayout ratingScoreLayout;
        //Longest time layout (longest duration this week/month/year/all)
        RelativeLayout longestTimeMedalLayout;
        ImageView longestTimeMedal;
        TextView longestTimeMedalDate;
        TextView longestTimeMedalDuration;
        //Longest distance layout (longest distance this week/month/year/all)
        RelativeLayout longestDistanceMedalLayout;
        ImageView longestDistanceMedal;
        TextView longestDistanceMedalDate;
        TextView longestDistanceMedalDistance;
        TextView longestDistanceMedalUnit;
        //Fastest layout (Best record this week/month/year/all - fastest => 5K/10K/21K/42K)
        RelativeLayout fastestMedalLayout;
        ImageView fastestMedal;
        TextView fastestMedalText;
        TextView fastestMedalDate;
        TextView fastestMedalDuration;
        //Goal layout
        RelativeLayout goalMedalLayout;
        ImageView goalMedal;
        //Comment medal layout
        RelativeLayout commentMedalLayout;
        ImageView commentMedal;
        TextView commentMedalCount;
        //Like medal layout
        RelativeLayout likeMedalLayout;
        ImageView likeMedal;
        TextView likeMedalCount;
        //Run medal layout
        RelativeLayout runMedalLayout;
        ImageView runMedal;
        TextView runMedalCount;
        //Bike medal layout
        RelativeLayout bikeMedalLayout;
        ImageView bikeMedal;
        //Swim medal layout
        RelativeLayout swimMedalLayout;
        ImageView swimMedal;
        //Competition medal layout
        RelativeLayout compMarathonMedalLayout;
        ImageView compMarathonMedal;
        TextView compMarathonMedalText;
        //Week report layout
        RelativeLayout weekReportLayout;
        ImageView weekReportStatus;
        //Race plan layout
        RelativeLayout racePlanLayout;
        TextView racePlanName;
        //Accumulate layout
        RelativeLayout accumulateLayout;
        TextView accumulateDistance;
        //Generic web layout
        RelativeLayout genericLayout;
        TextView genericWebText;
        /**
         * In type 29 it loads the record's url, with JavaScript enabled and link navigation kept
         * in place.
         */
        WebView genericWeb;
        //Generic content layout
        RelativeLayout genericContentLayout;
        TextView genericContentText;
        BezelImageView genericContentImage;
        //Picture layout
        LinearLayout picLayout;
        /**
         * Its height is rewritten on every bind of types 30 and 31: scaled to the photo for one
         * picture, 200dp for several.
         */
        ImageView pic1;
        LinearLayout pic2Layout;
        ImageView pic2;
        RelativeLayout pic3Layout;
        ImageView pic3;
        /**
         * Overlay on the third thumbnail showing "+N" for the photos beyond three.
         */
        TextView morePic;
    }

    //Hands clicked links to the app command handler instead of loading them
    WebViewClient myWevViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL, unfiltered, is passed to UtilsMgr.sendMwAppCmd with this row's context.
            UtilsMgr.sendMwAppCmd(context, url);
            // the web view does not load this URL
            return true;
        }
    };

    /**
     * Posts a comment for this record. Types 29 to 31 use AddEventCommentTaskNew, which takes file
     * and reports back through a callback. Other types need a rid in eventJson and use
     * AddEventCommentTask, which receives the see-more layout and no file. With neither, nothing
     * is sent.
     */
    public void prepareLeaveComment(String comment, File file) {
        // The range is inclusive, covering exactly 29, 30 and 31, the same types that
        // prepareSetLike sends through SetEventLikeV2Task.
        if (this.trainingRecord.eventType >= 29 && this.trainingRecord.eventType <= 31) {
            AddEventCommentTaskNew eventCommentTask = new AddEventCommentTaskNew(context, trainingRecord, comment, file);
            eventCommentTask.setupAddEventCommentCallback(new AddEventCommentTaskNew.TaskCallback() {
                @Override
                public void onFinish(boolean success, int comment_count, TrainingRecord.Comment mycomment) {
                    // The row is refreshed only on success; a failed post leaves the action bar as
                    // it was.
                    if (success)
                        refreshActionView(comment_count, mycomment);
                }
            });
            eventCommentTask.execute();
        } else if ((this.trainingRecord.eventJson != null) && !(this.trainingRecord.eventJson.isNull("rid"))) {
            AddEventCommentTask t = new AddEventCommentTask(parentLayout.getContext(), this.trainingRecord,
                    viewHolder.actionView.getSeeMoreLayout(), comment);
            t.execute();
        }
    }

    /**
     * Rebuilds the comment area after a successful post. It clears the visible list, rewrites the
     * count label with comment_count, adds the new comment to the record, and rebinds the action
     * bar from the record.
     */
    private void refreshActionView(int comment_count, TrainingRecord.Comment mycomment) {
        // Casts context to MWMainActivity to use its preferences and their string manager.
        MwPref pref = ((MWMainActivity) context).getPref();
        LinearLayout commentList = viewHolder.actionView.findViewById(R.id.viewLikeAndComment_commentList);
        TextView moreComments = viewHolder.actionView.findViewById(R.id.viewLikeAndComment_moreComments);
        viewHolder.actionView.setVisibility(View.VISIBLE);
        moreComments.setVisibility(View.VISIBLE);

        commentList.removeAllViews();
        // view_comments is formatted with the count reported by the task rather than a local
        // count, so the label matches the server's total.
        moreComments.setText(String.format(pref.getStrMgr().getString(R.string.view_comments), comment_count));

        // Must come before setupTrainingRecord so the rebuilt list includes the new comment.
        this.trainingRecord.addCommentByOwner(mycomment);
        if (viewHolder.actionView != null) {
            viewHolder.actionView.setupTrainingRecord(this.trainingRecord);
            viewHolder.actionView.dismissCommentLoading();
        }
    }

    /**
     * Opens LIKE_LIST for this record's _id with like type 3, through the same MWMainActivity cast
     * used elsewhere.
     */
    private void prepareShowLikeList() {
        LikeInfo info = new LikeInfo();
        info.setLikeRecordId(this.trainingRecord._id);
        info.setLikeType(3);
        ((MWMainActivity) parentLayout.getContext()).replaceFragment(FragUtils.FragID.LIKE_LIST,
                false, true, info);
    }

    /**
     * Sends a like only when the record is not already liked; there is no unlike path. recordType
     * 3 always uses SetEventLikeV2Task. Otherwise eventType picks the task, and each path plays
     * animScale on the view before starting it.
     */
    private void prepareSetLike(View view) {
        if (this.trainingRecord.recordType == 3) {
            if (!this.trainingRecord._is_liked) {
                view.startAnimation(animScale);
                SetEventLikeV2Task t = new SetEventLikeV2Task(context,
                        this.trainingRecord,
                        viewHolder.actionView.getLikeLayout(),
                        viewHolder.actionView.getLikeInfoLayout(),
                        userId,
                        userName, userIconUrl, context.getString(R.string.people),
                        R.drawable._ic_liked);
                t.execute();
            }
        } else {
            int eventType = this.trainingRecord.eventType;
            if (!trainingRecord._is_liked) {
                switch (eventType) {
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        // These types like through rid. Without a rid, neither the animation nor
                        // the task runs.
                        if ((this.trainingRecord.eventJson != null) && !(this.trainingRecord.eventJson.isNull("rid"))) {
                            view.startAnimation(animScale);
                            SetEventLikeTask t = new SetEventLikeTask(parentLayout.getContext(), this.trainingRecord,
                                    viewHolder.actionView.getLikeLayout(),
                                    viewHolder.actionView.getLikeInfoLayout(),
                                    userId,
                                    userName, userIconUrl, parentLayout.getContext().getString(R.string.people), R.drawable._ic_liked);
                            t.execute();
                        }
                        break;

                    // Types 29 to 31 start the V2 task, then fall through and also start the
                    // timeline task when timelineId exists, so the animation can play twice.
                    case 29:
                    case 30:
                    case 31:
                        view.startAnimation(animScale);
                        SetEventLikeV2Task t2 = new SetEventLikeV2Task(parentLayout.getContext(), this.trainingRecord,
                                viewHolder.actionView.getLikeLayout(),
                                viewHolder.actionView.getLikeInfoLayout(),
                                userId,
                                userName, userIconUrl, parentLayout.getContext().getString(R.string.people), R.drawable._ic_liked);
                        t2.execute();
                        // falls through to the timeline like below
                    default:
                        // All other types, such as 5, 11 to 20 and 28, need a timelineId in
                        // eventJson; without it the like is not sent.
                        if ((this.trainingRecord.eventJson != null) && !(this.trainingRecord.eventJson.isNull("timelineId"))) {
                            view.startAnimation(animScale);
                            SetEventLikeTask t = new SetEventLikeTask(parentLayout.getContext(), this.trainingRecord,
                                    viewHolder.actionView.getLikeLayout(),
                                    viewHolder.actionView.getLikeInfoLayout(),
                                    userId,
                                    userName, userIconUrl, parentLayout.getContext().getString(R.string.people), R.drawable._ic_liked);
                            t.execute();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Looks up the race by its id in the background and opens RACE_DETAIL_NEW with the result. A
     * null race opens nothing.
     */
    private void prepareRace(String race_id) {
        GetRaceByIdTask getRaceByIdTask = new GetRaceByIdTask(context, race_id);
        getRaceByIdTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                if (race != null) {
                    ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW,
                            false, true, race);
                }
            }
        });
        // Started only after the callback is attached, so the callback is in place before execute
        // is called.
        getRaceByIdTask.execute();
    }
}
