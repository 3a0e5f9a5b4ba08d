package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.frgs.GroupChallengeListFragment;
import com.miviria.m1app.frgs.GroupDetailFragmentNew;
import com.miviria.m1app.frgs.GroupListFragment;
import com.miviria.m1app.frgs.utils.FragUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/**
 * The club screens (part P6), opened as the app opens them. The backend stand-in has no clubs yet: the test serves
 * the one club page that the app asks for, in the shape GetClubTask reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubScreensTest {
    /**
     * Logged in, the club list, a club's page (opened with the club id, as a row of the club list does) and that
     * club's challenge list (with the club id, as the club page's challenge function does) each open as the
     * resumed top screen with their views; the club page fetches the club and heads its records with its info.
     */
    @Test
    public void clubListClubPageAndChallengesOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            server.register("getClubNew.php", r -> {
                server.accounts.verify(r);
                if (!"7".equals(r.get("club_id"))) throw new BackendServer.Refusal(1, "No such club.");
                return new JSONObject("{club_info:{club_id:'7',club_name:'Riverside Runners',club_member_num:12,"
                        + "level_in_club:3,club_total_distance:42}}");
            });
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Ann", "ann@example.org", "secret12");
            MWMainActivity a = AppHarness.launch().get();

            Fragment list = AppHarness.open(a, FragUtils.FragID.GROUP_LIST, null);
            assertTrue(list instanceof GroupListFragment);
            assertTrue(list.isResumed());
            View v = list.requireView();
            assertTrue(v.findViewById(R.id.fragMwGroupList_listView).isShown());
            assertTrue(v.findViewById(R.id.fragMwGroupList_search).isShown());
            assertTrue(v.findViewById(R.id.fragMwGroup_add).isShown());

            Fragment page = AppHarness.open(a, FragUtils.FragID.GROUP_DETAIL_NEW, "7");
            ListView records = page.requireView().findViewById(R.id.fragGroupDetailNew_list);
            AppHarness.await(() -> records.getHeaderViewsCount() > 0, 5000);
            assertTrue(page instanceof GroupDetailFragmentNew);
            assertTrue(page.isResumed());
            assertSame(page, AppHarness.screen(a));
            assertTrue(records.isShown());
            assertEquals(1, records.getHeaderViewsCount());
            TextView distance = page.requireView().findViewById(R.id.viewGroupInfo_distance);
            assertEquals("42 km", distance.getText().toString());

            Fragment challenges = AppHarness.open(a, FragUtils.FragID.GROUP_FUNCTION_CHALLENGE_LIST, "7");
            assertTrue(challenges instanceof GroupChallengeListFragment);
            assertTrue(challenges.isResumed());
            assertSame(challenges, AppHarness.screen(a));
            View cv = challenges.requireView();
            assertTrue(cv.findViewById(R.id.fragGroupChallenge_list).isShown());
            assertTrue(cv.findViewById(R.id.fragGroupChallenge_create).isShown());
        }
    }
}
