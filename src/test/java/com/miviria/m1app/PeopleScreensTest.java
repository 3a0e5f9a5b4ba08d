package com.miviria.m1app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.frgs.FriendFragmentNew;
import com.miviria.m1app.frgs.FriendListFragment;
import com.miviria.m1app.frgs.MessageListFragment;
import com.miviria.m1app.frgs.NotificationFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** Friends, messages and notifications (P8): their screens open logged in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    private BackendServer server;
    private MWMainActivity a;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        AppHarness.loggedIn("Nora", "nora@example.com", "pw12345");
        a = AppHarness.launch().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens a screen through the app's navigation and checks it is the resumed top screen. */
    private <T extends Fragment> T open(FragID id, Object data, Class<T> type) {
        Fragment f = AppHarness.open(a, id, data);
        assertTrue(id + " opened " + f, type.isInstance(f));
        assertTrue(id + " is not resumed", f.isResumed());
        return type.cast(f);
    }

    private void assertShown(int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            assertNotNull(a.getResources().getResourceEntryName(id) + " missing", v);
            assertTrue(a.getResources().getResourceEntryName(id) + " not shown", v.isShown());
        }
    }

    /**
     * The friends screen from the "More" menu's friends row (1) opens on its list tab, with the friends
     * list in its frame; the message channels and notifications open with their lists, the channel list's
     * loading overlay gone once its load is answered.
     */
    @Test
    public void friendsMessagesAndNotificationsOpen() {
        open(FragID.FRIENDS_NEW, 1, FriendFragmentNew.class);
        assertShown(R.id.fragFriendNew_bar, R.id.fragFriendNew_ranking, R.id.fragFriendNew_list,
                R.id.fragFriendNew_search, R.id.fragFriendNew_frame);
        assertTrue(((Button) a.findViewById(R.id.fragFriendNew_list)).isSelected());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragFriendNew_frame) instanceof FriendListFragment);

        open(FragID.MESSAGE_LIST, null, MessageListFragment.class);
        assertShown(R.id.fragMessage_list);
        assertTrue(AppHarness.await(() -> a.findViewById(R.id.fragMessage_loading).getVisibility() == View.GONE, 5000));

        open(FragID.NOTIFICATION, null, NotificationFragment.class);
        assertShown(R.id.notificationFrag_list);
    }
}
