package com.miviria.m1app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.contents.MyCacheProviderUtilsImpl;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.TrainingsColumns;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.EventShareFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.LikeListFragment;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.NewShareFragment;
import com.miviria.m1app.frgs.PhotosFragment;
import com.miviria.m1app.frgs.RecordEventFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.ReportPostFragment;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.TakePictureFragment;
import com.miviria.m1app.frgs.WallFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.SlideBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Feed;
import standin.backend.People;
import standin.backend.Records;

/** The wall, its posts, likes, comments, shares, reports, banners and pop-ups, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    private BackendServer server;
    private MwPref ann, bea;

    @Before
    public void start() throws Exception {
        // the device's clock shows the time of day (Robolectric's starts in 1970); the wall pages back from now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        ann = AppHarness.loggedIn("Ann", "ann@example.org", "pw-ann");
        bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-bea");
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.close();
    }

    /** A run the user uploads, as the app's MwRecord sends it; the next post gets a later second. */
    private Records.Record run(MwPref who, double km) throws Exception {
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;
        tr._date_time_utc = System.currentTimeMillis();
        tr._distance_km = km;
        tr._time_interval = (long) (km * 330);
        assertTrue(new MwRecord(who).createTrainingRecord(tr, 8, 0).isOK());
        Thread.sleep(1100);
        return server.records.of(who.getUid()).get(0);
    }

    private void share(MwPref who, String text) throws Exception {
        assertTrue(new MwEvent(who).postShare(8, text).isOK());
        Thread.sleep(1100);
    }

    /**
     * The Wall tab of the bar, opened afresh, on the page (0 new, 1 local, 2 friends, 3 shares); its list once
     * it holds n posts.
     */
    private static ListView wall(MWMainActivity a, int page, int n) {
        AppHarness.tap(a, R.id.mainLayout_meButton);
        a.findViewById(R.id.mainLayout_wallButton).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof WallFragment, 2000));
        ViewPager pager = (ViewPager) AppHarness.view(a, R.id.wallFrag_pager);
        pager.setCurrentItem(page);
        await(() -> false, 300);
        List<ListView> shown = new ArrayList<>();
        for (Fragment f : ((WallFragment) AppHarness.screen(a)).getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) shown.add(f.requireView().findViewById(R.id.wallRecordFrag_list));
        }
        ListView list = shown.get(0);
        // the user scrolls to the end; once laid out there the list asks for its next page
        assertTrue(await(() -> {
            if (list.getAdapter() != null) list.setSelection(list.getAdapter().getCount() - 1);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return rows(list).size() >= n;
        }, 5000));
        return list;
    }

    /** The texts of each post row of a list, as the app's adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) return out;
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The row of the list whose texts hold this text, drawn by the app's adapter. */
    private static View row(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /**
     * The friends page of the wall holds the records and shares of the owner and of the user followed,
     * newest first, and not those of a user not followed; the new posts page holds everyone's and the events,
     * and, after a page's worth of shares more, shows each post once when scrolled to its end; the local page
     * holds the posts of the users of the owner's country (set through the app's profile update).
     */
    @Test
    public void wallShowsOwnAndFollowedPostsNewestFirstInPages() throws Exception {
        MwPref cid = AppHarness.otherUser("Cid", "cid@example.org", "pw-cid");
        run(bea, 10);
        share(bea, "Hill repeats on the old road");
        run(cid, 7);
        run(ann, 5);
        assertTrue(new MwFriend(ann).followFriend(bea.getUid()).isOK());
        MWMainActivity a = AppHarness.launch().get();

        List<String> everyone = rows(wall(a, 0, 6));
        assertEquals(6, everyone.size());
        String[] order = {"Ann", "Cid", "Hill repeats on the old road", "Bea", "Spring relay", "Winter tips"};
        for (int i = 0; i < order.length; i++) assertTrue(everyone.get(i), everyone.get(i).contains(order[i]));
        List<String> friends = rows(wall(a, 2, 3));
        assertEquals(3, friends.size());
        assertTrue(friends.get(0), friends.get(0).startsWith("Ann|") && friends.get(0).contains("5.00km"));
        assertTrue(friends.get(1), friends.get(1).contains("Hill repeats on the old road"));
        assertTrue(friends.get(2), friends.get(2).startsWith("Bea|") && friends.get(2).contains("10.00km"));
        assertTrue(server.people.followed(ann.getUid()).contains(bea.getUid()));

        for (int i = 1; i <= 10; i++) assertTrue(new MwEvent(bea).postShare(8, "Lap " + i).isOK());
        ListView list = wall(a, 0, 16);
        await(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return false;
        }, 1000);
        List<String> posts = rows(list);
        assertEquals(16, posts.size());
        assertEquals(posts.toString(), 16, posts.stream().distinct().count());
        for (MwPref p : new MwPref[]{ann, bea, cid}) {
            UserProfile profile = p.getUserProfile();
            profile.country_id = p == cid ? 3 : 2;
            assertTrue(new MwUser(p).updateUserInfo(profile, null).isOK());
        }
        List<String> local = rows(wall(a, 1, 13));
        assertEquals(13, local.size());
        assertTrue(local.toString(), !local.toString().contains("Cid") && local.toString().contains("Hill repeats"));
    }

    /**
     * An event of the shares page, opened from its text, shows alone on its own screen as the server
     * gives it by id, and the app has marked it read, in its own store and on the server.
     */
    @Test
    public void eventFeedItemOpensAloneAndIsMarkedRead() throws Exception {
        MWMainActivity a = AppHarness.launch().get();
        View relay = row(wall(a, 3, 2), "Spring relay");
        Feed.Item event = server.feed.item("1");
        assertTrue(event.text.startsWith("Teams of four"));
        assertTrue(await(() -> event.readers.contains(ann.getUid()), 5000));
        assertNotNull(new MyCacheProviderUtilsImpl(a).queryEventFeed(1));

        relay.findViewById(R.id.eventRecordItem_genericContentText).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof EventShareFragment, 2000));
        ListView one = (ListView) AppHarness.view(a, R.id.fragGroupAnnounce_list);
        assertTrue(await(() -> rows(one).size() == 1, 5000));
        assertTrue(!await(() -> rows(one).size() > 1, 1000));
        assertTrue(rows(one).get(0), rows(one).get(0).contains("Teams of four run 5 km each on the harbour loop."));
        assertEquals(View.VISIBLE, one.getAdapter().getView(1, null, one).findViewById(R.id.eventRecordItem_pic2Layout).getVisibility());
    }

    /**
     * On another user's share the owner likes it, likes its comment and comments on it; the server keeps
     * each, and the wall opened again shows the counts it gives back. A comment on the owner's record is liked
     * the same way (the server hands it to the record's comments).
     */
    @Test
    public void likeAndCommentOnFeedItems() throws Exception {
        Records.Record mine = run(ann, 5);
        assertTrue(new MwRecord(bea).addCommentToRecord(mine.id, "Nice pace", null).isOK());
        share(bea, "Hill repeats on the old road");
        Feed.Item hills = server.feed.postsOf(bea.getUid()).get(0);
        assertTrue(new MwRecord(bea).addShareCommentNew(Long.parseLong(hills.id), "Who joins on Sunday?", null).isOK());
        MWMainActivity a = AppHarness.launch().get();
        View post = row(wall(a, 3, 3), "Hill repeats on the old road");

        post.findViewById(R.id.viewLikeAndComment_likeFrame).performClick();
        TextView firstLiker = post.findViewById(R.id.viewLikeAndComment_likeFirstName);
        assertTrue(await(() -> firstLiker.getText().toString().equals("Ann"), 5000));
        assertTrue(hills.likes.contains(ann.getUid()));
        ViewGroup comments = post.findViewById(R.id.viewLikeAndComment_commentList);
        assertTrue(texts(comments).contains("Who joins on Sunday?"));
        comments.findViewById(R.id.commentItem_likeImage).performClick();
        TextView commentLikes = comments.findViewById(R.id.commentItem_likeText);
        assertTrue(await(() -> commentLikes.getText().toString().equals("1"), 5000));
        assertTrue(hills.comments.get(0).likes.contains(ann.getUid()));
        comments.findViewById(R.id.commentItem_likeImage).performClick(); // a liked comment's heart does nothing
        assertTrue(!await(() -> !hills.comments.get(0).likes.contains(ann.getUid()), 1000));
        assertEquals("1", commentLikes.getText().toString());

        post.findViewById(R.id.viewLikeAndComment_comment).performClick();
        ((EditText) post.findViewById(R.id.viewLikeAndComment_message)).setText("Count me in");
        post.findViewById(R.id.viewLikeAndComment_confirm).performClick();
        assertTrue(await(() -> hills.comments.size() == 2, 5000));
        assertEquals("Count me in", hills.comments.get(0).text);
        assertEquals(ann.getUid(), hills.comments.get(0).uid);
        for (int told : new int[]{People.LIKE, People.COMMENT}) {
            assertTrue(server.people.notes(bea.getUid()).stream().anyMatch(n -> n.type == told
                    && n.objType == People.ON_SHARE && n.linkId.equals(hills.id) && n.from.contains(ann.getUid())));
        }

        View again = row(wall(a, 3, 3), "Hill repeats on the old road");
        assertEquals("You", ((TextView) again.findViewById(R.id.viewLikeAndComment_likeFirstName)).getText().toString());
        assertEquals("View all 1 comments", ((TextView) again.findViewById(R.id.viewLikeAndComment_moreComments)).getText().toString());
        assertTrue(texts(again.findViewById(R.id.viewLikeAndComment_commentList)).contains("Count me in"));

        ViewGroup onRecord = row(wall(a, 2, 1), "5.00km").findViewById(R.id.viewLikeAndComment_commentList);
        assertTrue(texts(onRecord).contains("Nice pace"));
        onRecord.findViewById(R.id.commentItem_likeImage).performClick();
        assertTrue(await(() -> mine.comments.get(0).likes.contains(ann.getUid()), 5000));

        // Bea's app asks for the pop-ups of her longest run, which the server also puts on the wall
        run(bea, 6);
        ArrayList<String> longest = new ArrayList<>(List.of(run(bea, 12).id));
        assertTrue(new MwEvent(bea).getRecordEvent(longest).isOK());
        View achievement = row(wall(a, 0, 1), "Bea" + a.getString(R.string.longest_distance_all));
        Feed.Item best = server.feed.postsOf(bea.getUid()).get(0);
        assertEquals(longest.get(0), best.fields.getString("rid"));
        achievement.findViewById(R.id.viewLikeAndComment_likeFrame).performClick();
        assertTrue(await(() -> best.likes.contains(ann.getUid()), 5000));
        achievement.findViewById(R.id.viewLikeAndComment_comment).performClick();
        ((EditText) achievement.findViewById(R.id.viewLikeAndComment_message)).setText("Well run!");
        achievement.findViewById(R.id.viewLikeAndComment_confirm).performClick();
        assertTrue(await(() -> best.comments.size() == 1 && "Well run!".equals(best.comments.get(0).text), 5000));
        TextView count = achievement.findViewById(R.id.viewLikeAndComment_moreComments);
        assertTrue(await(() -> count.getText().toString().equals("View all 1 comments"), 5000));
    }

    /** Two other users like the owner's share; its like line opens the list of who liked it. */
    @Test
    public void whoLikedAShare() throws Exception {
        MwPref cid = AppHarness.otherUser("Cid", "cid@example.org", "pw-cid");
        share(ann, "Long run by the river");
        long id = Long.parseLong(server.feed.postsOf(ann.getUid()).get(0).id);
        assertTrue(new MwRecord(bea).setShareLike(id).isOK());
        assertTrue(new MwRecord(cid).setShareLike(id).isOK());
        MWMainActivity a = AppHarness.launch().get();
        View post = row(wall(a, 3, 3), "Long run by the river");
        assertEquals(" and 1 others", ((TextView) post.findViewById(R.id.viewLikeAndComment_likePeople)).getText().toString());

        post.findViewById(R.id.viewLikeAndComment_likeInfoLayout).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof LikeListFragment, 2000));
        ListView likes = (ListView) AppHarness.view(a, R.id.likeListFrag_list);
        assertTrue(await(() -> likes.getAdapter().getCount() == 2, 5000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) names.add(texts(likes.getAdapter().getView(i, null, likes)));
        assertTrue(names.toString(), names.contains("Bea|") && names.contains("Cid|"));
        assertEquals(2, server.feed.item(String.valueOf(id)).likes.size());
    }

    /**
     * The new share screen, from the shares page's bar, refuses an empty text with its own error and
     * sends nothing; a text with a photo from the gallery is posted, and the share is on the wall with its
     * photo served back.
     */
    @Test
    public void postAShareWithAPhoto() throws Exception {
        MWMainActivity a = AppHarness.launch().get();
        ListView list = wall(a, 3, 2);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View bar = list.getAdapter().getView(i, null, list).findViewById(R.id.viewWallAction_frame);
            if (bar != null) bar.performClick();
        }
        assertTrue(await(() -> AppHarness.screen(a) instanceof NewShareFragment, 2000));
        click(a, R.id.fragNewShare_share);
        assertEquals("This field cannot be empty", ((EditText) AppHarness.view(a, R.id.fragNewShare_shareContent)).getError().toString());
        assertTrue(server.feed.postsOf(ann.getUid()).isEmpty());

        File photo = new File(a.getCacheDir(), "harbour.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a, R.id.fragNewShare_addPhoto);
        click(a, R.id.viewPhotoFunctions_choosePhoto);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHarness.type(a, R.id.fragNewShare_shareContent, "Sunrise at the harbour");
        click(a, R.id.fragNewShare_share);

        assertTrue(await(() -> !server.feed.postsOf(ann.getUid()).isEmpty()
                && server.feed.postsOf(ann.getUid()).get(0).photos.size() == 1, 5000));
        Feed.Item sunrise = server.feed.postsOf(ann.getUid()).get(0);
        assertEquals("Sunrise at the harbour", sunrise.text);
        assertEquals("Has been shared.", ShadowToast.getTextOfLatestToast());
        Records.Photo served = sunrise.photos.get(0);
        assertEquals(40, served.width);
        try (InputStream in = new URL(served.url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        View post = row(wall(a, 3, 3), "Sunrise at the harbour");
        assertEquals(View.VISIBLE, post.findViewById(R.id.eventRecordItem_picLayout).getVisibility());
    }

    /**
     * Another user's share is reported from its menu with a reason, and the server keeps the report; its
     * author, blocked from her home's menu, has her posts leave the wall.
     */
    @Test
    public void reportAPostAndBlockItsAuthor() throws Exception {
        share(bea, "Buy cheap shoes here");
        Feed.Item spam = server.feed.postsOf(bea.getUid()).get(0);
        MWMainActivity a = AppHarness.launch().get();
        View post = row(wall(a, 3, 3), "Buy cheap shoes here");
        post.findViewById(R.id.event_moreAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_report).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof ReportPostFragment, 2000));
        AppHarness.type(a, R.id.fragReportPost_text, "an advert");
        click(a, R.id.fragReportPost_send);
        assertTrue(await(() -> server.feed.reports.size() == 1, 5000));
        Feed.Report report = server.feed.reports.get(0);
        assertEquals(spam.id, report.postId);
        assertEquals("Spam,an advert", report.reason);
        assertEquals(ann.getUid(), report.uid);
        assertTrue(await(() -> AppHarness.screen(a) instanceof WallFragment, 2000));

        row(wall(a, 3, 3), "Buy cheap shoes here").findViewById(R.id.user_layout).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof HomeFragment
                && AppHarness.text(a, R.id.homeFrag_profileText).startsWith("Bea"), 10000));
        click(a, R.id.homeFrag_more);
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) { // the menu's pop-up window
            View block = WindowManagerGlobal.getInstance().getRootView(window).findViewById(R.id.viewHomeMore_block);
            if (block != null) block.performClick();
        }
        await(() -> false, 300);
        SimpleConfirmDialogFragment confirm = (SimpleConfirmDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("SimpleConfirmDialogFragment");
        confirm.requireView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        assertTrue(await(() -> server.people.blocked(ann.getUid(), bea.getUid()), 5000));
        List<String> left = rows(wall(a, 3, 2));
        assertEquals(2, left.size());
        assertTrue(left.toString(), !left.toString().contains("Buy cheap shoes here"));
    }

    /**
     * From the owner's record on the wall, its share menu's sport picture opens the camera with the
     * workout's distance and time over it; the camera (Robolectric's, the test giving the frame a device
     * would) takes the photo, which is saved with the overlay. The record's photos open one to a page.
     */
    @Test
    public void takeAPhotoWithTheWorkoutOverlayAndSeeTheRecordsPhotos() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Records.Record r = run(ann, 5);
        MWMainActivity a = AppHarness.launch().get();
        shareMenu(a).requireView().findViewById(R.id.shareDlg_sportPicture).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof TakePictureFragment, 2000));
        View overlay = ((ViewFlipper) AppHarness.view(a, R.id.takePictureFrag_viewFlipper)).getCurrentView();
        assertEquals("5.0|27:30|", texts(overlay));

        click(a, R.id.takePictureFrag_takeImage);
        assertTrue(AppHarness.view(a, R.id.takePictureFrag_picturePreviewLayout).isShown());
        assertTrue(AppHarness.view(a, R.id.takePictureFrag_viewFlipper).isShown());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the screen out
        click(a, R.id.takePictureFrag_saveLayout);
        assertEquals("Save ok", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MWApp").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        for (String view : new String[]{"North face", "Valley"}) {
            PhotoItem photo = new PhotoItem();
            photo.urlThumbnail = new File(a.getCacheDir(), view + ".png").getPath();
            photo.description = view;
            try (FileOutputStream out = new FileOutputStream(photo.urlThumbnail)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(new MwRecord(ann).createRecordPhoto(r.id, photo, false).isOK());
        }
        row(wall(a, 2, 1), "5.00km").findViewById(R.id.dailyRecordItem_pic1).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof PhotosFragment, 2000));
        ViewPager pages = (ViewPager) AppHarness.view(a, R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(texts(pages), texts(pages).contains("North face|"));
        assertEquals(2, r.photos.size());
    }

    /** A photo that can't be written (a file stands where the app's picture folder goes) is not reported as saved. */
    @Test
    public void aPhotoThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        MWMainActivity a = photoTaken();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(new File(pictures, "MWApp").createNewFile());
        click(a, R.id.takePictureFrag_saveLayout);
        assertNotEquals("Save ok", ShadowToast.getTextOfLatestToast());
    }

    /** A photo whose writing runs out of space (its file name leads to /dev/full) is not reported as saved. */
    @Test
    public void aPhotoThatRunsOutOfSpaceIsNotReportedSaved() throws Exception {
        MWMainActivity a = photoTaken();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MWApp");
        dir.mkdirs();
        for (long t = System.currentTimeMillis(), s = 0; s < 5; s++) // the photo's name is the second it is saved
            Files.createSymbolicLink(new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(t + s * 1000)) + ".jpg").toPath(), Paths.get("/dev/full"));
        click(a, R.id.takePictureFrag_saveLayout);
        assertNotEquals("Save ok", ShadowToast.getTextOfLatestToast());
    }

    /** A photo taken from the share menu of Ann's run, its screen laid out for saving it. */
    private MWMainActivity photoTaken() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        run(ann, 5);
        MWMainActivity a = AppHarness.launch().get();
        shareMenu(a).requireView().findViewById(R.id.shareDlg_sportPicture).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof TakePictureFragment, 2000));
        click(a, R.id.takePictureFrag_takeImage);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the screen out
        return a;
    }

    /** The owner's record on the wall, opened in full, and its share menu (RecordFragment's share). */
    private static DialogFragment shareMenu(MWMainActivity a) {
        row(wall(a, 2, 1), "5.00km").findViewById(R.id.viewLikeAndComment_moreDetail).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof RecordFragment
                && AppHarness.view(a, R.id.recordFrag_shareLayout).isShown(), 5000));
        click(a, R.id.recordFrag_shareLayout);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
    }

    /**
     * The share menu of the owner's record hands Facebook's share dialog a link to the record with the
     * distance run, and, once logged in to Facebook (the test sets the token its login page would), the photo
     * with the workout overlay; the SDK starts its share screen with each, where Facebook's host takes over.
     */
    @Test
    public void shareAWorkout() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Records.Record r = run(ann, 5);
        MWMainActivity a = AppHarness.launch().get();
        shareMenu(a).requireView().findViewById(R.id.shareDlg_plainText).performClick();
        Bundle link = shadowOf(a).getNextStartedActivityForResult().intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        assertEquals("feed", link.getString("action"));
        assertEquals("http://www.pacebook.example/artapp/fbOpenGraph.php?rid=" + r.id + "&ver=2", link.getBundle("params").getString("link"));
        assertTrue(link.getBundle("params").getString("quote").contains("5.00"));

        AccessToken.setCurrentAccessToken(new AccessToken("token-of-the-login", FacebookSdk.getApplicationId(), "fb-ann",
                null, null, null, null, null, null, null, null));
        shareMenu(a).requireView().findViewById(R.id.shareDlg_sportPicture).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof TakePictureFragment, 2000));
        click(a, R.id.takePictureFrag_takeImage);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the screen out
        click(a, R.id.takePictureFrag_shareImage);
        Bundle photo = shadowOf(a).getNextStartedActivityForResult().intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        assertEquals("share", photo.getString("action"));
        String[] media = photo.getBundle("params").getStringArray("media");
        assertEquals(1, media.length);
        assertTrue(media[0], media[0].startsWith("content://com.facebook.app.FacebookContentProvider"));
    }

    /**
     * The catalogue's slider banners head the wall, its top banner's online race and icon reach the
     * Me tab, and the More tab's ads board loads the page the server serves. A run the app has just recorded
     * is uploaded; when the Me tab counts the new total up, the server's pop-up event for the run (its longest)
     * opens its screen, once: the server gives it no more and the Me tab shown again opens nothing.
     */
    @Test
    public void bannersAdsBoardAndPopUpEvents() throws Exception {
        run(ann, 5);
        // the app's record of a 12 km run that has just ended, as the recorder leaves it for the upload
        Training longest = new Training(TrainingsColumns.TR_TYPE_PHONE);
        longest.setWorkoutType(WorkoutTypeMgr.TRAINING_RUNNING_ID);
        longest.setDateTime(System.currentTimeMillis());
        longest.setDistance(12);
        longest.setInterval(3960);
        MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(app());
        long id = ContentUris.parseId(tracks.insertTraining(longest));
        MWMainActivity a = AppHarness.launch().get();
        assertTrue(await(() -> tracks.getTraining(id).getTrGiveup() == 1, 10000));
        String rid = tracks.getTraining(id).getRid();

        // the Me tab counts the total up, then asks for the pop-ups of the upload
        assertTrue(await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return AppHarness.screen(a) instanceof RecordEventFragment;
        }, 10000));
        assertEquals("12km", AppHarness.text(a, R.id.recordEventFrag_badgeDigit));
        assertEquals(a.getString(R.string.longest_distance), AppHarness.text(a, R.id.recordEventFrag_badgeText2));
        assertTrue(server.feed.popupsGiven.contains(ann.getUid() + ":" + rid));
        RecyclerView races = (RecyclerView) a.findViewById(R.id.homeFrag_onlineRaceFrameNew);
        assertEquals(1, races.getAdapter().getItemCount());
        assertEquals(1, ann.getDragIcons().size());

        ListView list = wall(a, 3, 2);
        RecyclerView banners = null;
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            if (header instanceof SlideBannerView) banners = header.findViewById(R.id.viewSlideBanner_list);
        }
        RecyclerView.ViewHolder second = banners.getAdapter().createViewHolder(banners, 0);
        banners.getAdapter().bindViewHolder(second, 1);
        assertEquals("Lake swim: results are out|", texts(second.itemView));

        a.findViewById(R.id.mainLayout_meButton).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(await(() -> AppHarness.screen(a) instanceof HomeFragment, 2000));
        await(() -> false, 500);
        assertTrue(AppHarness.screen(a) instanceof HomeFragment);

        a.findViewById(R.id.mainLayout_moreButton).performClick();
        assertTrue(await(() -> AppHarness.screen(a) instanceof MoreOptionFragmentNew, 2000));
        WebView board = AppHarness.view(a, R.id.fragMoreOptionNew_platformWebView).findViewById(R.id.viewPlatformWebView_webView);
        assertTrue(await(() -> shadowOf(board).getLastLoadedUrl() != null, 5000));
        try (InputStream in = new URL(shadowOf(board).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Spring sale in the mall"));
        }
    }
}
