/*
 * Drives the app's club screens under Robolectric against a local backend server, checking both
 * what the screens show and what the server keeps. Each test first builds its state as one or more
 * users through the app's own API classes (MwClub, MwRecord, MwFriend), then launches the main
 * activity and walks the screens by clicks, touches and typed text, polling with AppHarness.await
 * while data loads in the background. setUp starts a new server and signs Ann in before every
 * test, and tearDown closes it, so clubs, records and challenges made by one test are not seen by
 * the next. The private helpers open the popup menu, confirm dialogs, and read list rows after
 * laying lists out so their row views exist.
 */
package com.miviria.m1app;

import static com.miviria.m1app.AppHarness.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.ChallengeUser;
import com.miviria.m1app.datas.ClubApplicants;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.RankingItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.GroupChallengeCreateFragment;
import com.miviria.m1app.frgs.GroupChallengeDetailFragment;
import com.miviria.m1app.frgs.GroupChallengeListFragment;
import com.miviria.m1app.frgs.GroupCreateFragment;
import com.miviria.m1app.frgs.GroupCreatePrivacyFragment;
import com.miviria.m1app.frgs.GroupDetailFragmentNew;
import com.miviria.m1app.frgs.GroupInviteFragment;
import com.miviria.m1app.frgs.GroupInviteVerifyFragment;
import com.miviria.m1app.frgs.GroupListFragment;
import com.miviria.m1app.frgs.GroupMembersFragment;
import com.miviria.m1app.frgs.GroupNotificationFragment;
import com.miviria.m1app.frgs.GroupRankingFragment;
import com.miviria.m1app.frgs.GroupRankingListFragment;
import com.miviria.m1app.frgs.GroupSetupFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Clubs;
import standin.backend.Records;

/** The club jobs: find, create, club page, members, settings, rankings and challenges. */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
    /**
     * Made in setUp and closed in tearDown; tests read its clubs, people and challenges directly
     * to check what the app sent.
     */
    private BackendServer server;
    /**
     * Ann, the signed-in user the launched app acts as; other users come from
     * AppHarness.otherUser.
     */
    private MwPref me;
    /**
     * Ann's id, compared with server member lists and levels.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Robolectric's clock starts in 1970: the device shows today, as challenge dates and this month need
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new server for each test, so each test sees only the clubs and records it makes
        // itself.
        server = BackendServer.start(0);
        // Sends the app's requests to this server; tests that call pointAtNothing later cut the
        // app off, and pointAt restores it.
        AppHarness.pointAt(server);
        me = AppHarness.loggedIn("Ann Club", "ann@example.org", "pw-ann");
        uid = me.getUid();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is closed either way.
        server.close();
    }

    /** A tap on a view that acts on touch (press, then release), and the app settles. */
    private static void touch(View v) {
        // Times and coordinates are zero; the view only needs a DOWN followed by an UP, which
        // reaches a touch listener that performClick would bypass.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The condition never holds, so this only waits out the 300 ms to let the app settle.
        AppHarness.await(() -> false, 300);
    }

    /** A choice of the club page's More menu (a popup). */
    private static void more(MWMainActivity a, int id) {
        AppHarness.click(a, R.id.viewGroupInfo_buttonMore);
        // The menu is a PopupWindow outside the activity's view tree, so its item is found in the
        // latest popup's content view; items react to touch, hence touch rather than performClick.
        touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /** The rows of a list, its headers and footers left out. */
    private static List<Object> rows(ListView list) {
        // An empty list gives an empty result.
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // getItemAtPosition returns null for headers and footers added without data, so
            // skipping nulls keeps only the adapter's items.
            if (o != null) out.add(o);
        }
        return out;
    }

    private static View row(ListView list, int position) {
        // A 0 measure spec is UNSPECIFIED; measuring and then laying out at 1080 by 4000 makes the
        // list create child views for its first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Children are indexed from the first visible position and include header views: with one
        // header and nothing scrolled, row 0 is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Clicks the confirm button of the app's confirm dialog. */
    private static void confirm(MWMainActivity a) {
        // The dialog shows asynchronously; waiting up to 2 s for its tag keeps the lookup below
        // from returning null.
        AppHarness.await(() -> a.getSupportFragmentManager().findFragmentByTag("SimpleConfirmDialogFragment") != null, 2000);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SimpleConfirmDialogFragment");
        // The confirm action sits in the dialog's left frame.
        d.requireView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        AppHarness.await(() -> false, 300);
    }

    /** A club made by the given user through the app's own MwClub; permission "0" reviews applications, "10" is open. */
    private static String club(MwPref who, String name, String permission) throws Exception {
        // updateClub's reply text is JSON; the new id is read from its club_id field, and if that
        // field is absent getString throws, failing the test at setup.
        return new JSONObject(new MwClub(who).updateClub("0", name, "0", permission, null, "").ret_str).getString("club_id");
    }

    private static void upload(MwPref who, int type, long seconds, double km) {
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = type;
        // The record keeps milliseconds, so seconds are multiplied by 1000: now - 3600 becomes one
        // hour before now.
        tr._date_time_utc = seconds * 1000;
        tr._distance_km = km;
        tr._time_interval = 3600;
        // A failed upload stops the test here rather than later on a wrong total.
        assertTrue(new MwRecord(who).createTrainingRecord(tr, 8, 0).isOK());
    }

    private static void choosePhoto(MWMainActivity a, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 16 by 16 PNG is written so the app finds a readable image at the path it
            // receives.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app takes the chosen photo's path from this broadcast; setPackage keeps the intent
        // inside the app.
        a.sendBroadcast(new Intent("PREF_CHOOSE_PHOTO").setPackage(a.getPackageName()).putExtra("PREF_CHOOSE_PHOTO", f.getPath()));
        AppHarness.await(() -> false, 300);
    }

    /** The club row of the Me tab (the user's clubs, then "manage" and "create"): clicks "manage" or "create". */
    private static void homeClubEntry(MWMainActivity a, boolean create) {
        on(a, HomeFragment.class);
        RecyclerView groups = (RecyclerView) AppHarness.view(a, R.id.viewRecycleGroups_list);
        // At least the manage and create entries, which follow the user's clubs, must be there
        // before positions are computed.
        assertTrue(AppHarness.await(() -> groups.getAdapter().getItemCount() >= 2, 5000));
        groups.measure(0, 0);
        // Layout binds the holders; findViewHolderForAdapterPosition returns null for a position
        // with no laid-out view, so this must come first.
        groups.layout(0, 0, 4000, 300);
        // Create is last and manage just before it: with two clubs the count is 4, so manage is at
        // 2 and create at 3.
        int position = groups.getAdapter().getItemCount() - (create ? 1 : 2);
        groups.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemRecycleGroupConfig_frame).performClick();
        AppHarness.await(() -> false, 300);
    }

    private static String names(List<Object> groups) {
        StringBuilder sb = new StringBuilder();
        // Names are joined with a comma and space, none before the first: two groups A and B give
        // "A, B".
        for (Object g : groups) sb.append(sb.length() == 0 ? "" : ", ").append(((Group) g).getName());
        return sb.toString();
    }

    /** The Me tab's club row leads to the list of my clubs; a search by name finds another user's club. */
    @Test
    public void myClubsAreListedAndAClubIsFoundByName() throws Exception {
        // Riverside is open and Hill reviews applications; both are Ann's, so both are in her
        // list, in the order made.
        String riverside = club(me, "Riverside Runners", "10");
        club(me, "Hill Striders", "0");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // Bea's club lets the search be checked on a club Ann isn't in.
        String swimmers = club(bea, "Bea's Swimmers", "10");
        MWMainActivity a = AppHarness.launch().get();

        homeClubEntry(a, false);
        on(a, GroupListFragment.class);
        ListView list = (ListView) AppHarness.view(a, R.id.fragMwGroupList_listView);
        // Only Ann's two clubs, not Bea's, before any search.
        assertTrue(AppHarness.await(() -> rows(list).size() == 2, 5000));
        assertEquals("Riverside Runners, Hill Striders", names(rows(list)));
        // The level the row shows matches the one the server keeps.
        assertEquals(Clubs.MANAGER, ((Group) rows(list).get(0)).getLevel_in_club());
        assertEquals(Clubs.MANAGER, server.clubs.level(riverside, uid));

        EditText search = (EditText) AppHarness.view(a, R.id.fragMwGroupList_search);
        search.setText("swim");
        // Enter starts the search; "swim" matches part of "Bea's Swimmers", and the list then
        // holds that club alone.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppHarness.await(() -> "Bea's Swimmers".equals(names(rows(list))), 5000));
        // Ann has no level in Bea's club, both in the row and on the server.
        assertEquals(Clubs.NONE, ((Group) rows(list).get(0)).getLevel_in_club());
        assertEquals(Clubs.NONE, server.clubs.level(swimmers, uid));
    }

    /** A club created with a name, a logo and closed privacy is listed, the creator its manager. */
    @Test
    public void aCreatedClubIsListedWithItsCreatorAsManager() throws Exception {
        MWMainActivity a = AppHarness.launch().get();
        homeClubEntry(a, true);
        on(a, GroupCreateFragment.class);
        AppHarness.type(a, R.id.fragGroupCreate_groupName, "Trail Friends");
        // The logo is chosen on the first create screen, before Next.
        choosePhoto(a, "logo.png");
        AppHarness.click(a, R.id.fragGroupCreate_next);
        on(a, GroupCreatePrivacyFragment.class);
        // Closed privacy must arrive as permission "0", checked on the kept club below.
        AppHarness.click(a, R.id.fragGroupCreatePrivacy_closed);
        AppHarness.click(a, R.id.fragGroupCreatePrivacy_complete);

        on(a, GroupListFragment.class);
        // The success toast comes before the list is read.
        assertEquals("Create success.", ShadowToast.getTextOfLatestToast());
        // the list the app goes to may be its cached copy; the Me tab fetches the cache times again
        a.findViewById(R.id.mainLayout_meButton).performClick();
        homeClubEntry(a, false);
        on(a, GroupListFragment.class);
        ListView list = (ListView) AppHarness.view(a, R.id.fragMwGroupList_listView);
        assertTrue(AppHarness.await(() -> "Trail Friends".equals(names(rows(list))), 5000));
        Group listed = (Group) rows(list).get(0);
        assertEquals(Clubs.MANAGER, listed.getLevel_in_club());
        // The creator alone: one member.
        assertEquals(1, listed.getClub_member_num());
        Clubs.Club kept = server.clubs.clubs.get(listed.getClub_id());
        assertEquals("Trail Friends", kept.name);
        assertEquals("0", kept.permission);
        // The logo is kept as a path under /files/, so the picked PNG was uploaded.
        assertTrue(kept.logo.contains("/files/"));
        assertEquals(List.of(uid), server.clubs.members(kept.id));
    }

    /** A club's page, opened from the club list, shows the distance and the records its members uploaded. */
    @Test
    public void clubPageShowsItsMembersDistance() throws Exception {
        String id = club(me, "Riverside Runners", "10");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // The club is open ("10"), so Bea's application makes her a member at once; the list row
        // then reads "2 members".
        assertTrue(new MwClub(bea).sendClubApply(id).isOK());
        long now = System.currentTimeMillis() / 1000;
        // An hour, two hours and half an hour ago: 5 km and 12.5 km from members, 3 km from Cid,
        // who never joins.
        upload(me, Records.RUN, now - 3600, 5);
        upload(bea, Records.BIKE, now - 7200, 12.5);
        upload(AppHarness.otherUser("Cid", "cid@example.org", "pw-c"), Records.RUN, now - 1800, 3);
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.GROUP_LIST, null);
        ListView list = (ListView) AppHarness.view(a, R.id.fragMwGroupList_listView);
        assertTrue(AppHarness.await(() -> rows(list).size() == 1, 5000));
        assertEquals("2 members", ((TextView) row(list, 0).findViewById(R.id.mwGroupItem_members)).getText().toString());
        // The row reacts to touch, so it is pressed and released rather than clicked.
        touch(row(list, 0).findViewById(R.id.mwGroupItem));
        on(a, GroupDetailFragmentNew.class);
        // 5 + 12.5 = 17.5 km, shown as 17 km without the fraction; with Cid's 3 km it would be
        // 20.5.
        assertTrue(AppHarness.await(() -> "17 km".equals(AppHarness.text(a, R.id.viewGroupInfo_distance)), 5000));
        assertEquals(View.VISIBLE, AppHarness.view(a, R.id.viewGroupInfo_buttonMore).getVisibility());
        // the members' records, not those of Cid, who isn't one
        ListView records = (ListView) AppHarness.view(a, R.id.fragGroupDetailNew_list);
        // The adapter's count includes header views, so they are subtracted: two records, Ann's
        // and Bea's.
        assertTrue(AppHarness.await(() -> records.getAdapter().getCount() - records.getHeaderViewsCount() == 2, 5000));
        assertEquals(List.of(uid, bea.getUid()), server.clubs.members(id));
    }

    /**
     * A user's application is accepted by the manager on the applicants screen; the manager invites two
     * users followed, one accepts; the members screen lists them, the manager removes one, and a member leaves.
     */
    @Test
    public void applicationsInvitationsAndMembers() throws Exception {
        // Permission "0": Bea's application waits as APPLIED until the manager approves it.
        String id = club(me, "Hill Striders", "0");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref cid = AppHarness.otherUser("Cid", "cid@example.org", "pw-c");
        MwPref dan = AppHarness.otherUser("Dan", "dan@example.org", "pw-d");
        assertTrue(new MwClub(bea).sendClubApply(id).isOK());
        assertEquals(Clubs.APPLIED, server.clubs.level(id, bea.getUid()));
        // Ann follows Cid and Dan, so they are the two people the invite screen offers.
        assertTrue(new MwFriend(me).followFriend(cid.getUid()).isOK());
        assertTrue(new MwFriend(me).followFriend(dan.getUid()).isOK());
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        // The needVerify entry shows once the page has loaded a pending applicant.
        assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.viewGroupInfo_needVerify).getVisibility() == View.VISIBLE, 5000));
        AppHarness.click(a, R.id.viewGroupInfo_needVerify);
        on(a, GroupInviteVerifyFragment.class);
        ListView applicants = (ListView) AppHarness.view(a, R.id.fragGroupInviteVerify_list);
        assertTrue(AppHarness.await(() -> rows(applicants).size() == 1, 5000));
        assertEquals("Bea", ((ClubApplicants) rows(applicants).get(0)).getUser_name());
        // Approving moves Bea from APPLIED to MEMBER on the server.
        row(applicants, 0).findViewById(R.id.itemGroupInvite_approve).performClick();
        assertTrue(AppHarness.await(() -> server.clubs.level(id, bea.getUid()) == Clubs.MEMBER, 5000));

        a.onBackPressed();
        on(a, GroupDetailFragmentNew.class);
        more(a, R.id.viewGroupMoreFunction_buttonInvite); // the users I follow who are not in the club
        on(a, GroupInviteFragment.class);
        ListView friends = (ListView) AppHarness.view(a, R.id.fragGroupInvite_friendList);
        assertTrue(AppHarness.await(() -> rows(friends).size() == 2, 5000));
        // Both radio buttons are checked before one invite is sent for the two.
        row(friends, 0).findViewById(R.id.itemFriendNew_radioButton).performClick();
        row(friends, 1).findViewById(R.id.itemFriendNew_radioButton).performClick();
        AppHarness.click(a, R.id.fragGroupInvite_invite);
        on(a, GroupDetailFragmentNew.class);
        assertEquals(Clubs.INVITED, server.clubs.level(id, cid.getUid()));
        assertEquals(Clubs.INVITED, server.clubs.level(id, dan.getUid()));
        // Cid answers the invitation with "1" and becomes a member, as the member list below
        // shows; Dan doesn't answer.
        assertTrue(new MwClub(cid).replyClubInviteOrApply(id, "1", null).isOK());
        // Dan's own club list holds the pending invitation, at level INVITED.
        Group invitation = Group.getInstances(new MwClub(dan).getMyClub().ret_str).get(0); // Dan is yet to answer
        assertEquals("Hill Striders", invitation.getName());
        assertEquals(Clubs.INVITED, invitation.getLevel_in_club());

        more(a, R.id.viewGroupMoreFunction_buttonMember);
        on(a, GroupMembersFragment.class);
        ListView members = (ListView) AppHarness.view(a, R.id.fragGroupMember_memberList);
        // Ann, Bea, Cid and Dan: the invited Dan is listed too.
        assertTrue(AppHarness.await(() -> rows(members).size() == 4, 5000));
        List<String> shown = new ArrayList<>();
        for (Object m : rows(members)) shown.add(((ClubMember) m).getUserName() + " " + ((ClubMember) m).getLevelInClub());
        // Levels as numbers: manager 10, the members Bea and Cid 3, Dan still invited 2.
        assertEquals(List.of("Ann Club 10", "Bea 3", "Cid 3", "Dan 2"), shown);
        // Edit mode comes first, before a row's delete button is used.
        AppHarness.click(a, R.id.fragGroupMember_edit);
        // Row 1 is Bea, row 0 being Ann; removing her asks for confirmation.
        row(members, 1).findViewById(R.id.itemFriendNew_delete).performClick();
        confirm(a);
        assertTrue(AppHarness.await(() -> rows(members).size() == 3, 5000));
        assertEquals(Clubs.NONE, server.clubs.level(id, bea.getUid()));
        a.onBackPressed(); // opened again from the club page, the members screen lists her no more
        on(a, GroupDetailFragmentNew.class);
        more(a, R.id.viewGroupMoreFunction_buttonMember);
        on(a, GroupMembersFragment.class);
        // A new screen reloads from the server, so the removal is kept and not only on the old
        // screen.
        assertEquals(3, rows((ListView) AppHarness.view(a, R.id.fragGroupMember_memberList)).size());

        // Once Cid leaves, only Ann remains: Bea was removed and Dan never joined.
        assertTrue(new MwClub(cid).leaveClub(id).isOK());
        assertEquals(List.of(uid), server.clubs.members(id));
    }

    /**
     * The club's record notifications switched off, and its new name, logo and privacy, are kept and shown
     * on the next open.
     */
    @Test
    public void clubNotificationsAndSettingsAreKeptAndShownOnTheNextOpen() throws Exception {
        String id = club(me, "Lake Club", "10");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        // Gives the page time to load before the More menu is used.
        AppHarness.await(() -> false, 500);
        more(a, R.id.viewGroupMoreFunction_notification);
        on(a, GroupNotificationFragment.class);
        View records = AppHarness.view(a, R.id.fragGroupNotification_switchRecord).findViewById(R.id.viewSwitchLoad_switch);
        // Record notifications start on, the switch selected, once the setting is loaded.
        assertTrue(AppHarness.await(() -> records.getVisibility() == View.VISIBLE && records.isSelected(), 5000));
        records.performClick();
        // Turning the switch off reaches the server for this user and club.
        assertTrue(AppHarness.await(() -> !server.people.notifyOn(uid, id, 30), 5000));
        a.onBackPressed();
        on(a, GroupDetailFragmentNew.class);
        more(a, R.id.viewGroupMoreFunction_notification);
        on(a, GroupNotificationFragment.class);
        View again = AppHarness.view(a, R.id.fragGroupNotification_switchRecord).findViewById(R.id.viewSwitchLoad_switch);
        assertTrue(AppHarness.await(() -> again.getVisibility() == View.VISIBLE, 5000));
        // Reopened, the record switch shows off while the message switch is still on: only the one
        // changed.
        assertFalse(again.isSelected());
        assertTrue(AppHarness.view(a, R.id.fragGroupNotification_switchMessage).findViewById(R.id.viewSwitchLoad_switch).isSelected());

        a.onBackPressed();
        on(a, GroupDetailFragmentNew.class);
        more(a, R.id.viewGroupMoreFunction_buttonSetup);
        on(a, GroupSetupFragment.class);
        assertEquals("Lake Club", AppHarness.text(a, R.id.fragGroupSetup_groupName));
        assertTrue(((RadioButton) AppHarness.view(a, R.id.fragGroupSetup_privacyPublic)).isChecked());
        AppHarness.type(a, R.id.fragGroupSetup_groupName, "Lake Runners");
        // Private must be kept as permission "0", the same value closed privacy gets at creation.
        AppHarness.click(a, R.id.fragGroupSetup_privacyPrivate);
        choosePhoto(a, "lake.png");
        AppHarness.click(a, R.id.fragGroupSetup_complete);

        // Completing the settings leads to the club list, while the update is checked on the
        // server.
        on(a, GroupListFragment.class);
        assertTrue(AppHarness.await(() -> "Lake Runners".equals(server.clubs.clubs.get(id).name), 5000));
        Clubs.Club kept = server.clubs.clubs.get(id);
        assertEquals("0", kept.permission);
        assertTrue(kept.logo.contains("/files/"));

        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        AppHarness.await(() -> false, 500);
        more(a, R.id.viewGroupMoreFunction_buttonSetup);
        on(a, GroupSetupFragment.class);
        assertEquals("Lake Runners", AppHarness.text(a, R.id.fragGroupSetup_groupName));
        // Opened again, the setup screen shows the kept name and privacy, not the earlier ones.
        assertTrue(((RadioButton) AppHarness.view(a, R.id.fragGroupSetup_privacyPrivate)).isChecked());
    }

    /** New club settings that can't be sent (the backend out of reach) keep the screen and its edits, and say so. */
    @Test
    public void clubSettingsThatFailToSendStayOnTheScreen() throws Exception {
        String id = club(me, "Lake Club", "10");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        AppHarness.await(() -> false, 500);
        more(a, R.id.viewGroupMoreFunction_buttonSetup);
        on(a, GroupSetupFragment.class);
        AppHarness.type(a, R.id.fragGroupSetup_groupName, "Lake Runners");
        // From here on requests fail, so completing can't reach the server.
        AppHarness.pointAtNothing();
        AppHarness.click(a, R.id.fragGroupSetup_complete);

        assertTrue(AppHarness.await(() -> "Update failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        on(a, GroupSetupFragment.class);
        assertEquals("Lake Runners", AppHarness.text(a, R.id.fragGroupSetup_groupName));
        // The server keeps the old name, while the screen keeps the typed one.
        assertEquals("Lake Club", server.clubs.clubs.get(id).name);
    }

    /** The club's ranking of this month orders its members by the km they uploaded. */
    @Test
    public void rankingOrdersMembersByDistance() throws Exception {
        String id = club(me, "Riverside Runners", "10");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MwPref cid = AppHarness.otherUser("Cid", "cid@example.org", "pw-c");
        assertTrue(new MwClub(bea).sendClubApply(id).isOK());
        assertTrue(new MwClub(cid).sendClubApply(id).isOK());
        long now = System.currentTimeMillis() / 1000;
        // Ann runs 5 km, Bea 12 km and Cid rides 8 km, all now, so all fall in this month.
        upload(me, Records.RUN, now, 5);
        upload(bea, Records.RUN, now, 12);
        upload(cid, Records.BIKE, now, 8);
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        AppHarness.await(() -> false, 500);
        // The ranking button reacts to touch.
        touch(AppHarness.view(a, R.id.viewGroupInfo_buttonRanking));
        GroupRankingFragment ranking = on(a, GroupRankingFragment.class);
        // The pager opens on page 1, the one read below.
        assertEquals(1, ((ViewPager) AppHarness.view(a, R.id.fragMwGroupRanking_viewPage)).getCurrentItem());
        GroupRankingListFragment month = null;
        // The pager's child fragments are all ranking lists; the visible one is found by its
        // user-visible hint.
        for (Fragment f : ranking.getChildFragmentManager().getFragments()) if (f.getUserVisibleHint()) month = (GroupRankingListFragment) f;
        ListView list = month.requireView().findViewById(R.id.groupRankingListFrag_list);
        assertTrue(AppHarness.await(() -> rows(list).size() == 3, 5000));
        List<String> shown = new ArrayList<>();
        for (Object o : rows(list)) shown.add(((RankingItem) o).getUser_name() + " " + ((RankingItem) o).getDist());
        // Descending km, 12, 8, 5, so Cid's bike km count as much as runs.
        assertEquals(List.of("Bea 12.0", "Cid 8.0", "Ann Club 5.0"), shown);
        // The row's text shows the same 12.0 as the item.
        assertEquals("12.0", ((TextView) row(list, 0).findViewById(R.id.itemGroupRanking_value)).getText().toString());
        assertEquals(3, server.clubs.members(id).size());
    }

    /**
     * A distance challenge left without a goal shows the goal field's error and is not sent; with a goal
     * it is listed, and its page shows who reached it and how far the others still have to go.
     */
    @Test
    public void challengeIsCreatedListedAndShowsEachMembersProgress() throws Exception {
        String id = club(me, "Riverside Runners", "10");
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        assertTrue(new MwClub(bea).sendClubApply(id).isOK());
        long now = System.currentTimeMillis() / 1000;
        // Ann 4 km and Bea 12 km, against the 10 km goal set below.
        upload(me, Records.RUN, now, 4);
        upload(bea, Records.RUN, now, 12);
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.GROUP_FUNCTION_CHALLENGE_LIST, id);
        on(a, GroupChallengeListFragment.class);
        AppHarness.click(a, R.id.fragGroupChallenge_create);
        on(a, GroupChallengeCreateFragment.class);
        ((Spinner) AppHarness.view(a, R.id.fragChallengeCreate_type)).setSelection(1); // distance goal
        AppHarness.await(() -> false, 300);
        AppHarness.type(a, R.id.fragChallengeCreate_name, "Ten in a month");
        AppHarness.click(a, R.id.fragChallengeCreate_create);
        assertEquals("This field cannot be empty", String.valueOf(((EditText) AppHarness.view(a, R.id.fragChallengeCreate_goalValue)).getError()));
        // With the goal empty the field shows an error and nothing reaches the server.
        assertTrue(server.clubs.challenges.isEmpty());
        AppHarness.type(a, R.id.fragChallengeCreate_goalValue, "10");
        AppHarness.click(a, R.id.fragChallengeCreate_create);

        on(a, GroupChallengeListFragment.class);
        ListView list = (ListView) AppHarness.view(a, R.id.fragGroupChallenge_list);
        assertTrue(AppHarness.await(() -> rows(list).size() == 1, 5000));
        ChallengeInfo listed = (ChallengeInfo) rows(list).get(0);
        assertEquals("Ten in a month", listed.getChallengeName());
        // The list's remaining value is Ann's: 10 - 4 = 6.
        assertEquals(6, listed.getRemainValue(), 0.001);
        // Both club members take part.
        assertEquals(2, listed.getTotalPeople());
        Clubs.Challenge kept = server.clubs.challenges.get(String.valueOf(listed.getChallengeId()));
        assertEquals(3, kept.type);
        assertEquals(10, kept.goal, 0.001);

        row(list, 0).findViewById(R.id.itemChallengeNow_content).performClick();
        on(a, GroupChallengeDetailFragment.class);
        assertEquals("Ten in a month", AppHarness.text(a, R.id.fragChallengeDetail_name));
        ListView challengers = (ListView) AppHarness.view(a, R.id.fragChallengeDetail_list);
        // Two header rows plus Bea and Ann: four rows.
        assertTrue(AppHarness.await(() -> rows(challengers).size() == 4, 5000));
        List<String> shown = new ArrayList<>();
        for (Object o : rows(challengers)) {
            ChallengeUser u = (ChallengeUser) o;
            // Header rows carry a header text and no user; user rows give name, current and
            // remaining km.
            shown.add(u.getHeader() != null ? u.getHeader() : u.getUserName() + " " + u.getCurrentValue() + " " + u.getRemainValue());
        }
        // Bea's 12 km passes 10, so nothing remains for her; Ann's 4 km leaves 6.
        assertEquals(List.of("challenge_finished", "Bea 12.0 0.0", "challenge_not_finish", "Ann Club 4.0 6.0"), shown);

        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id); // the club page shows my challenges under way
        ViewGroup mine = (ViewGroup) AppHarness.view(a, R.id.viewGroupInfo_challenges);
        assertTrue(AppHarness.await(() -> mine.getChildCount() == 1, 5000));
        assertEquals("Ten in a month", ((TextView) mine.findViewById(R.id.itemChallengeGot_challengeName)).getText().toString());
        // The remaining 6 shows without decimals on the club page.
        assertEquals("6", ((TextView) mine.findViewById(R.id.itemChallengeGot_value)).getText().toString());
    }

    /**
     * The club page's challenges under way follow a refresh sent from the applicants screen, also when none is
     * left; the page, once closed, no longer reloads them.
     */
    @Test
    public void clubPageChallengesFollowRefreshesUntilThePageCloses() throws Exception {
        String id = club(me, "Hill Striders", "0");
        assertTrue(new MwClub(AppHarness.otherUser("Bea", "bea@example.org", "pw-b")).sendClubApply(id).isOK());
        ChallengeInfo ten = new ChallengeInfo();
        ten.setGroupId(id);
        ten.setChallengeType(2);
        ten.setChallengeName("Ten runs");
        ten.setDescription("");
        // Under way now: begun an hour ago and ending a day later, times in seconds.
        ten.setStartTime(System.currentTimeMillis() / 1000 - 3600);
        ten.setEndTime(System.currentTimeMillis() / 1000 + 86400);
        ten.setChallengeGoal(10);
        assertTrue(new MwClub(me).addChallenge(ten).isOK());
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        ViewGroup mine = (ViewGroup) AppHarness.view(a, R.id.viewGroupInfo_challenges);
        // The page lists the one challenge under way.
        assertTrue(AppHarness.await(() -> mine.getChildCount() == 1, 5000));
        // Removed on the server only, so the page still shows it until it reloads.
        server.clubs.challenges.clear(); // the challenge is withdrawn
        AppHarness.click(a, R.id.viewGroupInfo_needVerify);
        on(a, GroupInviteVerifyFragment.class);
        ListView applicants = (ListView) AppHarness.view(a, R.id.fragGroupInviteVerify_list);
        assertTrue(AppHarness.await(() -> rows(applicants).size() == 1, 5000));
        // Approving sends the refresh the page reloads on; with the challenge gone the result is
        // empty.
        row(applicants, 0).findViewById(R.id.itemGroupInvite_approve).performClick();
        // Zero, not the old one: an empty result still clears the view.
        assertTrue(AppHarness.await(() -> mine.getChildCount() == 0, 5000));

        a.onBackPressed();
        on(a, GroupDetailFragmentNew.class);
        // A second back closes the club page itself.
        a.onBackPressed();
        assertFalse(AppHarness.screen(a) instanceof GroupDetailFragmentNew);
        AppHarness.await(() -> false, 500); // the page slides out
        // A challenge is back on the server and a refresh is broadcast, yet the closed page's
        // view, still held in mine, stays empty.
        assertTrue(new MwClub(me).addChallenge(ten).isOK());
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("PREF_REFRESH_CLUBINFO"));
        AppHarness.await(() -> false, 1000);
        assertEquals(0, mine.getChildCount());
    }

    /**
     * A challenge that fails to send (the backend out of reach) keeps the form and says so; sent again and left at
     * once, it is created and the screen the user went back to stays.
     */
    @Test
    public void challengeThatFailsToSendStaysAndOneLeftWhileSendingIsCreated() throws Exception {
        String id = club(me, "Riverside Runners", "10");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GROUP_FUNCTION_CHALLENGE_LIST, id);
        on(a, GroupChallengeListFragment.class);
        AppHarness.click(a, R.id.fragGroupChallenge_create);
        on(a, GroupChallengeCreateFragment.class);
        // The name and goal are filled so only the send can fail.
        AppHarness.type(a, R.id.fragChallengeCreate_goalValue, "10");
        AppHarness.type(a, R.id.fragChallengeCreate_name, "Ten runs");
        // Cut off, so the create request fails.
        AppHarness.pointAtNothing();
        AppHarness.click(a, R.id.fragChallengeCreate_create);

        assertTrue(AppHarness.await(() -> "Create failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        on(a, GroupChallengeCreateFragment.class);
        // The form keeps its typed name after the failure.
        assertEquals("Ten runs", AppHarness.text(a, R.id.fragChallengeCreate_name));
        // Requests reach the server again.
        AppHarness.pointAt(server);
        AppHarness.view(a, R.id.fragChallengeCreate_create).performClick();
        // Back at once after the click, before the send ends.
        a.onBackPressed();
        // The challenge is still created though the form was left.
        assertTrue(AppHarness.await(() -> server.clubs.challenges.size() == 1, 5000));
        AppHarness.await(() -> false, 300);
        // After the send completes the back navigation stands: the list, not the form.
        on(a, GroupChallengeListFragment.class);
    }

    /** Leaving a club that fails (the backend out of reach) keeps its page and says so. */
    @Test
    public void leavingAClubThatFailsKeepsItsPage() throws Exception {
        String id = club(me, "Lake Club", "10");
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.GROUP_DETAIL_NEW, id);
        on(a, GroupDetailFragmentNew.class);
        AppHarness.await(() -> false, 500);
        // Cut off before the menu is opened, so the leave request fails.
        AppHarness.pointAtNothing();
        more(a, R.id.viewGroupMoreFunction_buttonLeaveClub);
        // Leaving asks for confirmation first.
        confirm(a);

        assertTrue(AppHarness.await(() -> "Leave failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        on(a, GroupDetailFragmentNew.class);
        // Ann is still the club's only member on the server.
        assertEquals(List.of(uid), server.clubs.members(id));
    }
}
