/*
 * Drives the app's people features end to end under Robolectric, against a backend started fresh
 * for each test. Each test first seeds users, follows, messages and records through the app's own
 * API clients (MwFriend, MwMessage, MwRecord, MwUser, MwEquipment), then launches the main
 * activity, taps through screens, and checks both the rendered texts and the server's state
 * through server.people. Loading is asynchronous, so every read of the screen goes through waitFor
 * or top, which poll with a five-second limit. The shared fields are set in a fixed order: setUp
 * creates server and pref, and each test assigns a before any helper that reads the activity.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.screen;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.MessageAdapter;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.ChatTakePictureFragment;
import com.miviria.m1app.frgs.FriendFragment;
import com.miviria.m1app.frgs.FriendFragmentNew;
import com.miviria.m1app.frgs.FriendListFragment;
import com.miviria.m1app.frgs.GroupCreateFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MessageListFragment;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.MyMessageFragment;
import com.miviria.m1app.frgs.NormalSetupFragment;
import com.miviria.m1app.frgs.NotificationFragment;
import com.miviria.m1app.frgs.RecordFragment;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.BadgeView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.BackendServer;
import standin.backend.People;
import standin.backend.Records;

/** The people jobs through the app: friends, search and follow, messages, notifications; the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * A new backend for every test, closed in tearDown, so follows, notes and messages never carry
     * over from one test to the next.
     */
    private BackendServer server;
    /**
     * The logged-in user's preferences; its uid is the "me" that the server-side checks compare
     * against.
     */
    private MwPref pref;
    /**
     * The launched activity; it stays null until a test calls launch, so top, dialog and confirm
     * work only after that.
     */
    private MWMainActivity a;

    @Before
    public void setUp() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock (android.text.format.Time reads it)
        // These counters are static, so they survive from one test to the next in the same JVM;
        // zeroing them keeps one test's unread badges out of the next.
        MwPref.unreadMessageCount = MwPref.unreadNotificationCount = MwPref.numFeedbackComment = MwPref.cartItemsCount = 0; // a new process
        server = BackendServer.start(0);
        // The harness is aimed at this test's server before any user is logged in or created.
        AppHarness.pointAt(server);
        pref = AppHarness.loggedIn("Nora", "nora@example.com", "pw-nora");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls done through await for up to 5000 ms and fails with "waited for <what>" if it never
     * becomes true.
     */
    private void waitFor(String what, BooleanSupplier done) {
        assertTrue("waited for " + what, await(done, 5000));
    }

    private <T extends Fragment> T top(Class<T> type) {
        // Also requires a view, so callers never read a fragment's views before they exist; a
        // screen of the wrong type keeps the wait going until it times out.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(a)) && screen(a).getView() != null);
        return type.cast(screen(a));
    }

    /** The texts a view of each row of a list shows. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        Adapter ad = list.getAdapter();
        // getView with a null convertView builds a new row for every index, so rows scrolled out
        // of sight are read as well; the cast fails if the id is not a TextView.
        for (int i = 0; i < ad.getCount(); i++) out.add(((TextView) ad.getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /** A tap (down, up) on a view that handles touches itself. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at (1,1) in the view's own coordinates and go straight to the view,
        // skipping the parents' hit testing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The condition never holds, so this only lets 300 ms of main-looper work run, letting the
        // click's effects settle.
        await(() -> false, 300);
    }

    /** Answers yes in the app's confirm dialog asking this. */
    private void confirm(String question) {
        // The text must match exactly, so a dialog left over with another question is never
        // answered by mistake.
        waitFor(question, () -> dialog() != null && dialog().getView() != null
                && ((TextView) dialog().requireView().findViewById(R.id.DF_SimpleConfirm_content)).getText().toString().equals(question));
        // The left frame is the yes button of this dialog.
        dialog().requireView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        await(() -> false, 300);
    }

    /** The confirm dialog shown last. */
    private SimpleConfirmDialogFragment dialog() {
        SimpleConfirmDialogFragment last = null;
        // The fragments are walked in the manager's order, so the last match is the dialog added
        // most recently; the result is null when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleConfirmDialogFragment) last = (SimpleConfirmDialogFragment) f;
        }
        return last;
    }

    /**
     * The More tab's friends row lists the users Nora follows with their followers; a friend's row opens her home,
     * whose friends are listed as Nora sees them (one she follows too, one not); creating a club offers the users
     * Nora follows.
     */
    @Test
    public void friendsAreListed() throws Exception {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref carl = AppHarness.otherUser("Carl", "carl@example.org", "pw-c");
        MwPref dan = AppHarness.otherUser("Dan", "dan@example.org", "pw-d");
        // Nora follows Bea and Carl, and Bea follows Carl and Dan, so Bea has 1 follower, Carl has
        // 2, and Dan is followed only by Bea.
        assertTrue(new MwFriend(pref).followFriend(bea.getUid()).isOK());
        assertTrue(new MwFriend(pref).followFriend(carl.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(carl.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(dan.getUid()).isOK());
        // The launch comes after the seeding, so the first screens load the complete graph.
        a = AppHarness.launch().get();

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_friends);
        top(FriendFragmentNew.class);
        ListView list = a.findViewById(R.id.friendListFrag_list);
        waitFor("the friends", () -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Bea", "Carl"), texts(list, R.id.friendItem_profileText));
        // Bea's only follower is Nora; Carl's two are Nora and Bea.
        assertEquals(List.of("1 " + a.getString(R.string.follower), "2 " + a.getString(R.string.follower)), texts(list, R.id.friendItem_infoText));
        // Both rows offer unfollow because Nora follows both users.
        assertEquals(List.of(a.getString(R.string.unfollow), a.getString(R.string.unfollow)), texts(list, R.id.friendItem_followText));

        // Row 0 is Bea, so this opens Bea's home.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.friendItem));
        top(HomeFragment.class).requireView().findViewById(R.id.homeFrag_myFriends).performClick();
        FriendListFragment friends = top(FriendListFragment.class);
        ListView hers = friends.requireView().findViewById(R.id.friendListFrag_list);
        waitFor("her friends", () -> hers.getAdapter().getCount() == 2);
        assertEquals(List.of("Carl", "Dan"), texts(hers, R.id.friendItem_profileText));
        // Nora follows Carl but not Dan, so Bea's list offers unfollow for Carl and follow for
        // Dan.
        assertEquals(List.of(a.getString(R.string.unfollow), a.getString(R.string.follow)), texts(hers, R.id.friendItem_followText));

        // Opens the club-creation screen directly by its FragID instead of through the menus.
        AppHarness.open(a, FragID.GROUP_CREATE, null);
        ListView offered = top(GroupCreateFragment.class).requireView().findViewById(R.id.fragGroupCreate_friendList);
        waitFor("the friends offered", () -> offered.getAdapter().getCount() == 2);
        // Only the count of offered rows is checked on screen; this line confirms that the two
        // users offered match the two Nora follows on the server.
        assertEquals(server.people.followed(pref.getUid()), java.util.Set.of(bea.getUid(), carl.getUid()));
    }

    /**
     * The More tab's search row finds users by name, a second name's alone while the first's next page loads;
     * following one from the results tells that user, and a second tap unfollows; on a found user's home the friend
     * button follows, and asks before it unfollows.
     */
    @Test
    public void peopleAreFoundFollowedAndUnfollowed() throws Exception {
        MwPref carl = AppHarness.otherUser("Carl", "carl@example.org", "pw-c");
        MwPref carla = AppHarness.otherUser("Carla", "carla@example.org", "pw-ca");
        // Bea's name also contains "a", so the first search returns more users than the second
        // one, which only matches Carl and Carla.
        AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        a = AppHarness.launch().get();
        String me = pref.getUid();

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_friendSearch);
        top(FriendFragmentNew.class);
        ((TextView) a.findViewById(R.id.friendSearchFrag_searchText)).setText("a");
        a.findViewById(R.id.friendSearchFrag_searchImage).performClick();
        ListView found = a.findViewById(R.id.friendSearchFrag_list);
        // One footer means another page of the "a" search is still loading when the second search
        // starts.
        waitFor("the users found, more loading", () -> found.getFooterViewsCount() == 1);
        ((TextView) a.findViewById(R.id.friendSearchFrag_searchText)).setText("car"); // a second name meanwhile
        a.findViewById(R.id.friendSearchFrag_searchImage).performClick();
        // The search is done once its layout is shown and no footer remains, so a late page of the
        // first search has had its chance to arrive.
        waitFor("the users found", () -> a.findViewById(R.id.friendSearchFrag_searchLayout).isShown() && found.getFooterViewsCount() == 0);
        // Only Carl and Carla remain; nothing from the "a" search has been mixed into the results.
        assertEquals(List.of("Carl", "Carla"), texts(found, R.id.friendItem_profileText));
        assertEquals(List.of(a.getString(R.string.follow), a.getString(R.string.follow)), texts(found, R.id.friendItem_followText));

        // The row is built once and then clicked and read again, so the checks depend on the row
        // updating its own views after the follow.
        View row = found.getAdapter().getView(0, null, found);
        row.findViewById(R.id.friendItem_followImage).performClick();
        waitFor("the follow", () -> server.people.followed(me).contains(carl.getUid()));
        waitFor("the row's state", () -> text(row, R.id.friendItem_followText).equals(a.getString(R.string.unfollow)));
        // Nora's follow gives Carl his one follower.
        assertEquals("1 " + a.getString(R.string.follower), text(row, R.id.friendItem_infoText));
        assertEquals(1, server.people.notes(carl.getUid()).size());
        // The follow leaves exactly one note for Carl, sent from Nora.
        assertEquals(List.of(me), server.people.notes(carl.getUid()).get(0).from);
        // A second click on the same row unfollows.
        row.findViewById(R.id.friendItem_followImage).performClick();
        waitFor("the unfollow", () -> !server.people.followed(me).contains(carl.getUid()));

        // Row 1 is Carla.
        tap(found.getAdapter().getView(1, null, found).findViewById(R.id.friendItem));
        View home = top(HomeFragment.class).requireView();
        TextView follow = home.findViewById(R.id.homeFrag_followNew);
        // Before Nora follows her, the button shows the "friend" text; after the follow it shows
        // the "tab_friend" text.
        waitFor("her home", () -> follow.isShown() && follow.getText().toString().equals(a.getString(R.string.friend)));
        follow.performClick();
        waitFor("the follow from her home", () -> server.people.followed(me).contains(carla.getUid())
                && follow.getText().toString().equals(a.getString(R.string.tab_friend)));
        follow.performClick();
        // Unfollowing from a home asks first, with Carla's name filled into the question.
        confirm(a.getString(R.string.dlg_msg_lift_friend_relationship, "Carla"));
        waitFor("the unfollow from her home", () -> !server.people.followed(me).contains(carla.getUid())
                && follow.getText().toString().equals(a.getString(R.string.friend)));
    }

    /** A swipe to the left across a row, as a finger does it, and the time the row takes to slide away. */
    private void swipeLeft(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Starts 10 px inside the right edge at the row's vertical middle; for example, a 1000 px
        // row starts at x 990 and ends at -10.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth of the width each, 10 ms apart, give the gesture a steady
            // speed.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        // Two seconds of looper time let the slide-away animation and its delayed work finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private List<String> channelNames(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads only the attached children, so the result is the on-screen order of the rows laid
        // out now.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.itemMessageChannel_name));
        }
        return out;
    }

    private String shown(RecyclerView list, int position, int id) {
        // findViewByPosition returns null for a row that is not laid out, so this call is only
        // good for visible rows.
        return text(list.getLayoutManager().findViewByPosition(position), id);
    }

    /**
     * The More tab's messages row lists the chats with their unread counts; Bea's chat shows her messages (read
     * now), sends nothing for an empty box, sends a text and a photo taken with the camera; a chat swiped left is
     * pinned on top, swiped again unpinned; Carl's chat deleted is gone for Nora only.
     */
    @Test
    public void messagesAreSentReadPinnedAndDeleted() throws Exception {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref carl = AppHarness.otherUser("Carl", "carl@example.org", "pw-c");
        // addMessage takes the recipient as a number, so the uid string is parsed.
        long me = Long.parseLong(pref.getUid());
        // Bea sends two messages and Carl sends one, afterwards; that gives unread counts of 2 and
        // 1, with Carl's chat as the newest.
        assertTrue(new MwMessage(bea).addMessage(me, 0, 0, "Hi Nora", null).isOK());
        assertTrue(new MwMessage(bea).addMessage(me, 0, 0, "Run tomorrow?", null).isOK());
        assertTrue(new MwMessage(carl).addMessage(me, 0, 0, "Race on Sunday", null).isOK());
        long sent = System.currentTimeMillis() / 1000;
        // For example, if sent is 1000, the wait ends once the clock reaches second 1001.
        waitFor("the next second", () -> System.currentTimeMillis() / 1000 > sent); // the app reads up to the present second
        // Granting both permissions up front lets the camera screen open without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        a = AppHarness.launch().get();

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_frameMessage);
        RecyclerView chats = top(MessageListFragment.class).requireView().findViewById(R.id.fragMessage_list);
        waitFor("the chats", () -> chats.getChildCount() == 2);
        // Chats are ordered newest first, so Carl's chat comes before Bea's.
        assertEquals(List.of("Carl", "Bea"), channelNames(chats));
        assertEquals("1", shown(chats, 0, R.id.itemMessageChannel_unreadCount));
        assertEquals("2", shown(chats, 1, R.id.itemMessageChannel_unreadCount));
        assertEquals("Run tomorrow?", shown(chats, 1, R.id.itemMessageChannel_lastMessage));

        // Position 1 is Bea's chat.
        chats.getLayoutManager().findViewByPosition(1).findViewById(R.id.itemMessageChannel_item).performClick();
        View chat = top(MyMessageFragment.class).requireView();
        StickyListHeadersListView lines = chat.findViewById(R.id.fragGroupMessages_list);
        waitFor("Bea's messages", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        assertEquals("Bea", text(chat, R.id.fragGroupMessages_groupName));
        assertEquals("Hi Nora", ((MessageAdapter) lines.getAdapter()).getItem(0).getContent());
        // Opening the chat has changed the server-side status of Bea's second message to 1.
        assertEquals(1, server.people.messages(pref.getUid(), bea.getUid()).get(1).status);

        chat.findViewById(R.id.fragGroupMessages_confirm).performClick(); // nothing typed: nothing is sent
        ((TextView) chat.findViewById(R.id.fragGroupMessages_message)).setText("Yes, at 7");
        chat.findViewById(R.id.fragGroupMessages_confirm).performClick();
        // Three messages means two from Bea and one from Nora, so the earlier empty send added
        // nothing.
        waitFor("the text sent", () -> server.people.messages(pref.getUid(), bea.getUid()).size() == 3);
        assertEquals("Yes, at 7", server.people.messages(pref.getUid(), bea.getUid()).get(2).content);
        assertEquals(3, lines.getAdapter().getCount());

        // The add button opens the panel that holds the take-picture button.
        chat.findViewById(R.id.fragGroupMessages_add).performClick();
        chat.findViewById(R.id.fragGroupMessages_takePicture).performClick();
        View camera = top(ChatTakePictureFragment.class).requireView();
        camera.findViewById(R.id.fragChatTakePicture_button).performClick();
        // The after-shoot layer only becomes visible once a picture exists.
        waitFor("the picture", () -> camera.findViewById(R.id.fragChatTakePicture_afterShoot).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.fragChatTakePicture_use).performClick();
        a.getSupportFragmentManager().executePendingTransactions(); // on a device the broadcast arrives after the pop
        waitFor("the photo sent", () -> server.people.messages(pref.getUid(), bea.getUid()).size() == 4);
        People.Message photo = server.people.messages(pref.getUid(), bea.getUid()).get(3);
        assertEquals(1, photo.contentType);
        // The image address is built from the API base with its path swapped for the files path,
        // so the photo was uploaded to this test's server.
        assertTrue(photo.imageUrl.startsWith(server.apiBaseUrl().replace(BackendServer.API_PATH, BackendServer.FILES_PATH)));
        // The chat screen is looked up again after the camera screen closes, not taken from the
        // earlier chat variable.
        assertEquals(4, ((StickyListHeadersListView) top(MyMessageFragment.class).requireView().findViewById(R.id.fragGroupMessages_list)).getAdapter().getCount());

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_frameMessage);
        RecyclerView again = top(MessageListFragment.class).requireView().findViewById(R.id.fragMessage_list);
        // Nora's photo is now the newest message, so Bea's chat moves back to the top.
        waitFor("the chats again", () -> again.getChildCount() == 2 && channelNames(again).equals(List.of("Bea", "Carl")));
        assertEquals(a.getString(R.string.item_someone_send_image, "Nora"), shown(again, 0, R.id.itemMessageChannel_lastMessage));
        // The unread frame is hidden because Nora has read every message in Bea's chat.
        assertEquals(View.GONE, again.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemMessageChannel_unreadFrame).getVisibility());

        // Position 1 is Carl's chat; swiping it pins the chat.
        swipeLeft(again, 1);
        // The pinned set must hold only Carl's chat, and pinning moves that chat above the newer
        // one.
        waitFor("Carl's chat pinned", () -> server.people.pinned(pref.getUid()).equals(java.util.Set.of("0:" + carl.getUid()))
                && channelNames(again).equals(List.of("Carl", "Bea")));
        assertEquals(View.VISIBLE, again.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemMessageChannel_pinStatus).getVisibility());
        // Carl's chat is now at position 0; a second swipe unpins it, and the order goes back to
        // newest first.
        swipeLeft(again, 0);
        waitFor("Carl's chat unpinned", () -> server.people.pinned(pref.getUid()).isEmpty() && channelNames(again).equals(List.of("Bea", "Carl")));

        // After the unpin, Carl's chat is back at position 1.
        again.getLayoutManager().findViewByPosition(1).findViewById(R.id.itemMessageChannel_item).performClick();
        top(MyMessageFragment.class).requireView().findViewById(R.id.fragGroupMessages_delete).performClick();
        confirm(a.getString(R.string.delete_all_message));
        waitFor("the chat deleted", () -> server.people.messages(pref.getUid(), carl.getUid()).isEmpty() && screen(a) instanceof MessageListFragment);
        // Deleting only clears Nora's side; Carl still has the message he sent.
        assertEquals(1, server.people.messages(carl.getUid(), pref.getUid()).size());
    }

    /** The count a badge on a view shows, or "" while it is hidden. */
    private static String badge(View target) {
        // The badge is expected as the second child of the target's parent; anything else there,
        // or a hidden badge, reads as "".
        View b = ((ViewGroup) target.getParent()).getChildAt(1);
        return b instanceof BadgeView && b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : "";
    }

    /**
     * Bea follows Nora, Bea and Carl like her run and Carl comments on it: the More tab counts three unread, the
     * notifications screen lists them newest first (the likes as one, by Carl and one other) and views them; a
     * like opens the run. Likes switched off in the settings make no notification; the notice for the users of
     * Nora's country opens its page once.
     */
    @Test
    public void notificationsAreListedViewedAndSet() throws Exception {
        TrainingRecord run = new TrainingRecord();
        run._workout_type = Records.RUN;
        // The run is dated one day back, covering 10 km in 3000 of its time units.
        run._date_time_utc = System.currentTimeMillis() - 86_400_000L;
        run._distance_km = 10;
        run._time_interval = 3000;
        // The record id is read from the upload's JSON reply so that the likes and the comment can
        // refer to it.
        String rid = new JSONObject(new MwRecord(pref).createTrainingRecord(run, 8, 0).ret_str).getString("record_id");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref carl = AppHarness.otherUser("Carl", "carl@example.org", "pw-c");
        // These calls make three notifications: a follow, two likes grouped as one, and a comment.
        assertTrue(new MwFriend(bea).followFriend(pref.getUid()).isOK());
        assertTrue(new MwRecord(bea).setRecordLike(rid).isOK());
        assertTrue(new MwRecord(carl).setRecordLike(rid).isOK());
        assertTrue(new MwRecord(carl).addCommentToRecord(rid, "Strong finish", null).isOK());
        a = AppHarness.launch().get();

        // The badge is checked on the tab button before the More screen is opened.
        waitFor("the More tab's badge", () -> badge(a.findViewById(R.id.mainLayout_moreButton)).equals("3"));
        a.findViewById(R.id.mainLayout_moreButton).performClick();
        View more = top(MoreOptionFragmentNew.class).requireView();
        assertEquals("3", badge(more.findViewById(R.id.fragMoreOptionNew_notification)));
        more.findViewById(R.id.fragMoreOptionNew_frameNotification).performClick();
        ListView list = top(NotificationFragment.class).requireView().findViewById(R.id.notificationFrag_list);
        waitFor("the notifications", () -> list.getAdapter().getCount() == 3);
        // Newest first: Carl's comment, then the likes shown under Carl with one other (Bea), then
        // Bea's follow.
        assertEquals(List.of("Carl", "Carl" + a.getString(R.string.and_others, 1), "Bea"), texts(list, R.id.notificationItem_profileText));
        assertEquals(List.of("commented on your workout", "liked your workout", "started following you"), texts(list, R.id.notificationItem_notifyText));
        waitFor("the notifications viewed", () -> server.people.notes(pref.getUid()).stream().allMatch(n -> n.viewed));
        // Opening the list marks every note as viewed on the server and zeroes the static counter.
        assertEquals(0, MwPref.unreadNotificationCount);
        // Row 1 holds the likes, and tapping it opens the run's record.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.notificationItem));
        top(RecordFragment.class);

        a.findViewById(R.id.mainLayout_moreButton).performClick();
        top(MoreOptionFragmentNew.class).requireView().findViewById(R.id.fragMoreOptionNew_setting).performClick();
        // The clickable switch sits inside the like row's switch view.
        View like = top(NormalSetupFragment.class).requireView().findViewById(R.id.fragGroupNotification_switchLike).findViewById(R.id.viewSwitchLoad_switch);
        // A selected switch means the setting is on.
        waitFor("the switches", () -> like.getVisibility() == View.VISIBLE && like.isSelected());
        like.performClick();
        // The server's setting must be off and the switch must end up visible and unselected, so
        // the UI matches the server.
        waitFor("likes switched off", () -> !server.people.notifyOn(pref.getUid(), null, 2) && like.getVisibility() == View.VISIBLE && !like.isSelected());
        MwPref dan = AppHarness.otherUser("Dan", "dan@example.org", "pw-d");
        assertTrue(new MwRecord(dan).setRecordLike(rid).isOK());
        // Dan's like adds no note, so the count stays at three.
        assertEquals(3, server.people.notes(pref.getUid()).size());

        UserProfile profile = pref.getUserProfile();
        profile.country_id = 3;
        // The country is changed on the server through the API, and the app only reads it when the
        // Me tab is opened.
        assertTrue(new MwUser(pref).updateUserInfo(profile, null).isOK());
        a.findViewById(R.id.mainLayout_meButton).performClick();
        WebView page = top(WebFragment.class).requireView().findViewById(R.id.webFrag_web);
        // Robolectric's WebView shadow records the last address loaded, which shows which page the
        // tab opened.
        assertEquals("https://www.example.org/terms-2024.html", shadowOf(page).getLastLoadedUrl());
        a.findViewById(R.id.mainLayout_meButton).performClick();
        top(HomeFragment.class);
        // A one-second wait makes sure the page does not come back after the home screen has been
        // shown.
        await(() -> false, 1000);
        assertTrue(screen(a) instanceof HomeFragment);
    }

    /** Bea follows Nora, twenty users two seconds later: the notifications list shows twenty, and Bea's at its end. */
    @Test
    public void notificationsPageOnScroll() throws Exception {
        assertTrue(new MwFriend(AppHarness.otherUser("Bea", "bea@example.org", "pw-b")).followFriend(pref.getUid()).isOK());
        long first = System.currentTimeMillis() / 1000;
        // For example, if first is 100, the wait ends at second 102, which leaves Bea's follow out
        // of the first page's range.
        waitFor("two seconds on", () -> System.currentTimeMillis() / 1000 > first + 1); // a page ends a second before its last
        // Twenty newer follows fill the first page, so Bea's follow is pushed onto the next page.
        for (int i = 1; i <= 20; i++) {
            MwPref runner = AppHarness.otherUser("Runner " + i, "runner" + i + "@example.org", "pw-" + i);
            assertTrue(new MwFriend(runner).followFriend(pref.getUid()).isOK());
        }
        a = AppHarness.launch().get();

        a.findViewById(R.id.mainLayout_moreButton).performClick();
        top(MoreOptionFragmentNew.class).requireView().findViewById(R.id.fragMoreOptionNew_frameNotification).performClick();
        ListView list = top(NotificationFragment.class).requireView().findViewById(R.id.notificationFrag_list);
        waitFor("the first page", () -> list.getAdapter().getCount() == 20);
        // Selecting the last row counts as reaching the end of the list, which triggers loading
        // the next page.
        list.setSelection(19); // scrolled to the end
        waitFor("the next page", () -> list.getAdapter().getCount() == 21);
        // Bea's follow arrives as the twenty-first row, after all the newer ones.
        assertEquals("Bea", texts(list, R.id.notificationItem_profileText).get(20));
    }

    /** Uploads a workout of Nora's through the app's own MwRecord: a race when it names a race item. */
    private void upload(long millis, double km, String raceItemId) {
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = Records.RUN;
        tr._date_time_utc = millis;
        tr._distance_km = km;
        // 300 time units per km; the cast truncates, so 42.195 km gives 12658.
        tr._time_interval = (long) (km * 300);
        tr.raceItemId = raceItemId;
        // 8 and 0 are passed just as the other upload in this class passes them.
        assertTrue(new MwRecord(pref).createTrainingRecord(tr, 8, 0).isOK());
    }

    private String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, or a NullPointerException
        // if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the block or unblock entry of a user's home's "more" menu. */
    private void blockFromMenu(View home) {
        home.findViewById(R.id.homeFrag_more).performClick();
        View entry = null;
        // The menu opens in a pop-up with its own window root, outside the activity's view tree,
        // so every root has to be searched.
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) { // the menu's pop-up window
            View found = WindowManagerGlobal.getInstance().getRootView(window).findViewById(R.id.viewHomeMore_block);
            if (found != null) entry = found;
        }
        // The last root that holds the entry is used; if no root holds it, entry is null and this
        // call fails.
        entry.performClick();
        await(() -> false, 300);
    }

    /**
     * The Me tab shows Nora's name, her month's goal progress, her races, shoes, bikes and the users she follows,
     * and the More tab counts her unread message and notification. From the Me tab's friends, Bea's home shows
     * that Nora follows her and Bea's own friends; blocking Bea from its menu drops the follow, the home shows
     * her blocked when it opens again, and unblocking clears it.
     */
    @Test
    public void meTabAndAFriendsHome() throws Exception {
        Calendar now = Calendar.getInstance();
        upload(now.getTimeInMillis() - 3_600_000L, 10, null);
        // Only this upload names a race item, so the Me tab counts one race.
        upload(1763276400000L, 42.195, "1001"); // Harbour City Marathon 2025
        UserProfile.Goal goal = new UserProfile.Goal();
        goal.year = now.get(Calendar.YEAR);
        goal.month = now.get(Calendar.MONTH) + 1;
        goal.run_goal = 100;
        // A run goal of 100 for the current month; the 10 km run an hour ago makes up 10% of it.
        assertTrue(new MwUser(pref).setUserGoal(goal).isOK());
        Shoes shoes = new Shoes();
        shoes.getModel().setBrandName("Trail");
        shoes.getModel().setName("Swift");
        shoes.setInitDist("0");
        shoes.setOwnDate("1700000000");
        // One shoe and one bike, both marked on duty, give counts of 1 each.
        shoes.setIsDuty("1");
        assertTrue(new MwEquipment(pref).addOwnerShoes(shoes, null).isOK());
        Bike bike = new Bike();
        bike.setName("Road bike");
        bike.setBuyDate(1700000000L);
        bike.setDutyTag(1);
        assertTrue(new MwEquipment(pref).addOwnerBikes(bike, false).isOK());
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref carl = AppHarness.otherUser("Carl", "carl@example.org", "pw-c");
        MwPref dan = AppHarness.otherUser("Dan", "dan@example.org", "pw-d");
        assertTrue(new MwFriend(pref).followFriend(bea.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(carl.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(dan.getUid()).isOK());
        // Nora follows only Bea, so her friend count is 1; Carl's follow makes one unread
        // notification and Bea's message one unread message.
        assertTrue(new MwFriend(carl).followFriend(pref.getUid()).isOK());
        assertTrue(new MwMessage(bea).addMessage(Long.parseLong(pref.getUid()), 0, 0, "See you at the start", null).isOK());
        a = AppHarness.launch().get();

        View me = top(HomeFragment.class).requireView();
        waitFor("Nora's counts", () -> text(me, R.id.homeFrag_numberOfFriends).equals(a.getString(R.string.home_friend_count, 1)));
        // The profile text is the name and the uid joined with "@".
        assertEquals("Nora@" + pref.getUid(), text(me, R.id.homeFrag_profileText));
        assertEquals(a.getString(R.string.home_races_count, 1), text(me, R.id.homeFrag_numberOfRace));
        assertEquals(a.getString(R.string.home_shoes_count, 1), text(me, R.id.homeFrag_numberOfShoes));
        assertEquals(a.getString(R.string.home_bikes_count, 1), text(me, R.id.homeFrag_numberOfBike));
        assertEquals("10%", text(me, R.id.homeFrag_runPercentage));
        // One unread message plus one unread notification make the badge read 2.
        waitFor("the unread badge", () -> badge(a.findViewById(R.id.mainLayout_moreButton)).equals("2"));

        me.findViewById(R.id.homeFrag_myFriends).performClick();
        FriendListFragment friends = null;
        ((ViewPager) top(FriendFragment.class).requireView().findViewById(R.id.friendFrag_pager)).setCurrentItem(1); // swiped to the list
        // The list is a child fragment of the pager, so the code waits until the screen's child
        // manager holds fragments before searching it.
        waitFor("the friends page", () -> !screen(a).getChildFragmentManager().getFragments().isEmpty());
        for (Fragment f : screen(a).getChildFragmentManager().getFragments()) if (f instanceof FriendListFragment) friends = (FriendListFragment) f;
        ListView list = friends.requireView().findViewById(R.id.friendListFrag_list);
        waitFor("Nora's friends", () -> list.getAdapter().getCount() == 1);
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.friendItem));
        View home = top(HomeFragment.class).requireView();
        TextView follow = home.findViewById(R.id.homeFrag_followNew);
        // Bea follows Carl and Dan, so she has 2 friends, and the "tab_friend" text shows that
        // Nora follows her.
        waitFor("Bea's home", () -> text(home, R.id.homeFrag_numberOfFriends).equals(a.getString(R.string.home_friend_count, 2))
                && follow.getText().toString().equals(a.getString(R.string.tab_friend)));
        assertEquals("Bea@" + bea.getUid(), text(home, R.id.homeFrag_profileText));

        blockFromMenu(home);
        confirm(a.getString(R.string.dlg_msg_block_friend, "Bea"));
        // Blocking is checked both on the server and by the marker added after Bea's name.
        waitFor("Bea blocked", () -> server.people.blocked(pref.getUid(), bea.getUid()) && text(home, R.id.homeFrag_profileText).equals("Bea" + a.getString(R.string.home_name_block)));
        // Blocking also removed Nora's follow of Bea.
        assertTrue(server.people.followed(pref.getUid()).isEmpty());
        assertEquals(a.getString(R.string.friend), follow.getText().toString());

        // Goes back to Nora's friend list; the rows are then built again from the list's existing
        // adapter.
        a.getSupportFragmentManager().popBackStack();
        await(() -> false, 300);
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.friendItem));
        View again = top(HomeFragment.class).requireView();
        waitFor("Bea's home again", () -> text(again, R.id.homeFrag_profileText).equals("Bea" + a.getString(R.string.home_name_block)));
        // The same menu entry now unblocks, this time without a confirm dialog.
        blockFromMenu(again);
        waitFor("Bea unblocked", () -> !server.people.blocked(pref.getUid(), bea.getUid()) && text(again, R.id.homeFrag_profileText).equals("Bea"));
    }
}
