package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.screen;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.frgs.FriendFragmentNew;
import com.miviria.m1app.frgs.FriendListFragment;
import com.miviria.m1app.frgs.GroupCreateFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** The people jobs (part P8) through the app: friends, search and follow, messages, notifications; the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    private BackendServer server;
    private MwPref pref;
    private MWMainActivity a;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        pref = AppHarness.loggedIn("Nora", "nora@example.com", "pw-nora");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void waitFor(String what, BooleanSupplier done) {
        assertTrue("waited for " + what, await(done, 5000));
    }

    private <T extends Fragment> T top(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(a)) && screen(a).getView() != null);
        return type.cast(screen(a));
    }

    /** The texts a view of each row of a list shows. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        Adapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) out.add(((TextView) ad.getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /** A tap (down, up) on a view that handles touches itself. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> false, 300);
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
        assertTrue(new MwFriend(pref).followFriend(bea.getUid()).isOK());
        assertTrue(new MwFriend(pref).followFriend(carl.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(carl.getUid()).isOK());
        assertTrue(new MwFriend(bea).followFriend(dan.getUid()).isOK());
        a = AppHarness.launch().get();

        a.findViewById(R.id.mainLayout_moreButton).performClick();
        await(() -> false, 300);
        AppHarness.click(a, R.id.fragMoreOptionNew_friends);
        top(FriendFragmentNew.class);
        ListView list = a.findViewById(R.id.friendListFrag_list);
        waitFor("the friends", () -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Bea", "Carl"), texts(list, R.id.friendItem_profileText));
        assertEquals(List.of("1 " + a.getString(R.string.follower), "2 " + a.getString(R.string.follower)), texts(list, R.id.friendItem_infoText));
        assertEquals(List.of(a.getString(R.string.unfollow), a.getString(R.string.unfollow)), texts(list, R.id.friendItem_followText));

        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.friendItem));
        top(HomeFragment.class).requireView().findViewById(R.id.homeFrag_myFriends).performClick();
        FriendListFragment friends = top(FriendListFragment.class);
        ListView hers = friends.requireView().findViewById(R.id.friendListFrag_list);
        waitFor("her friends", () -> hers.getAdapter().getCount() == 2);
        assertEquals(List.of("Carl", "Dan"), texts(hers, R.id.friendItem_profileText));
        assertEquals(List.of(a.getString(R.string.unfollow), a.getString(R.string.follow)), texts(hers, R.id.friendItem_followText));

        AppHarness.open(a, FragID.GROUP_CREATE, null);
        ListView offered = top(GroupCreateFragment.class).requireView().findViewById(R.id.fragGroupCreate_friendList);
        waitFor("the friends offered", () -> offered.getAdapter().getCount() == 2);
        assertEquals(server.people.followed(pref.getUid()), java.util.Set.of(bea.getUid(), carl.getUid()));
    }
}
