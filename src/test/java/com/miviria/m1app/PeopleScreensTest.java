package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.datas.Medal;
import com.miviria.m1app.frgs.BestDocumentaryFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MedalFragment;
import com.miviria.m1app.frgs.SportSummaryFragment;
import com.miviria.m1app.frgs.SummaryInfoFragment;
import com.miviria.m1app.frgs.WorldRankingFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import standin.backend.BackendServer;

/** Summaries, medals and rankings (P11): their screens open logged in (friends, messages and notifications: PeopleJobsTest). */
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

    /** The data the dashboard hands to the screens it opens (HomeFragment.prepareUserData, the owner's home). */
    private Object ownerPersonal() throws Exception {
        Fragment home = AppHarness.screen(a);
        assertTrue(home instanceof HomeFragment);
        Method prepare = HomeFragment.class.getDeclaredMethod("prepareUserData");
        prepare.setAccessible(true);
        return prepare.invoke(home);
    }

    /**
     * From the dashboard: the summary info and the best-documentary pager (whose summary tab is
     * SportSummaryFragment) with the owner's data; the medals screen with the medals the dashboard keeps,
     * parsed by Medal's parser from a getUserMedal answer, shows the race medal; the world ranking opens.
     */
    @Test
    public void summariesMedalsAndRankingsOpen() throws Exception {
        Object personal = ownerPersonal();
        open(FragID.SUMMARY_INFO, personal, SummaryInfoFragment.class);
        assertShown(R.id.fragSummaryInfo_list);

        open(FragID.BEST_DOCUMENTARY, personal, BestDocumentaryFragment.class);
        a.findViewById(R.id.fragBestDocumentary_summary).performClick();
        AppHarness.await(() -> false, 300);
        Fragment page = null;
        for (Fragment f : AppHarness.screen(a).getChildFragmentManager().getFragments()) {
            if (f instanceof SportSummaryFragment) page = f;
        }
        assertNotNull(page);
        assertTrue(page.isResumed() && page.getUserVisibleHint());
        assertShown(R.id.fragSportSummary_list);

        String answer = "{\"error_type\":0,\"Medals\":[{\"id\":\"7\",\"type\":\"1\",\"date\":\"1700000000\",\"completed\":1,"
                + "\"content\":{\"record_id\":\"12\",\"race_name\":\"Harbour Marathon\",\"race_result\":\"3:30:00\"}}]}";
        open(FragID.MEDAL, Medal.getInstancesNew(answer, null), MedalFragment.class);
        ListView medals = a.findViewById(R.id.fragMedal_list);
        assertEquals(1, medals.getAdapter().getCount());
        View row = medals.getAdapter().getView(0, null, medals);
        assertEquals("Harbour Marathon", ((TextView) row.findViewById(R.id.itemMedalView_content)).getText().toString());

        open(FragID.WORLD_RANKING, null, WorldRankingFragment.class);
        assertShown(R.id.fragWorldRanking_list);
    }
}
