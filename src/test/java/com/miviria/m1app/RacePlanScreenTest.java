/*
 * Launches the main activity signed in against a local backend and puts the race plan fragment for
 * a parsed race into the main content container, with a back-stack entry. It then checks that this
 * fragment ends up on top and resumed, with its list shown. The race is built by the app's own
 * parser from a JSON string, and a shared helper does the screen checks.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.datas.Race;
import com.miviria.m1app.frgs.RacePlanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** The race plans screen, which nothing in the app opens, opens with its list (the race and record screens are the job tests'). */
@RunWith(RobolectricTestRunner.class)
public class RacePlanScreenTest {

    /** A race as getRaceById.php answers it (GetRaceByIdTask reads it with Race.getInstancesNew). */
    private static Race race() {
        // One race holding one item. Every field, the ids included, is written as a JSON string.
        return Race.getInstancesNew("{\"races\":[{\"race_id\":\"7\",\"name\":\"City Marathon\",\"date\":\"2031-05-04\","
                + "\"place\":\"Harbour\",\"items\":[{\"item_id\":\"71\",\"item_type\":\"1\"}]}]}");
    }

    /**
     * Fails unless the fragment is an instance of the type and is resumed. Then each id must name
     * a view in the fragment's tree that is actually shown. Returns the same fragment so a caller
     * can keep using it.
     */
    private static Fragment assertScreen(Fragment f, Class<?> type, int... viewIds) {
        assertTrue(type.getSimpleName() + " on top, was " + f, type.isInstance(f));
        assertTrue(type.getSimpleName() + " resumed", f.isResumed());
        for (int id : viewIds) {
            View v = f.requireView().findViewById(id);
            assertNotNull(type.getSimpleName() + " view " + id, v);
            assertTrue(type.getSimpleName() + " view " + v + " shown", v.isShown());
        }
        return f;
    }

    /**
     * The server address and the signed-in user are set before the launch, so the activity's start
     * already sees them.
     */
    private static MWMainActivity start(BackendServer server, String email) {
        AppHarness.pointAt(server);
        AppHarness.loggedIn("Runner", email, "secret1");
        return AppHarness.launch().get();
    }

    /** A race's plans open (the race list and detail are RaceJobsTest's). */
    @Test
    public void raceScreensOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server, "races@example.com");
            Race race = race();

            // nothing in the app opens RacePlanFragment: it is put where replaceFragment puts screens
            a.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainLayout_content, RacePlanFragment.newInstance(race)).addToBackStack(null).commit();
            // The condition never holds, so this is only a pause that lets the commit and the
            // fragment's startup run before the checks.
            AppHarness.await(() -> false, 300);
            assertScreen(AppHarness.screen(a), RacePlanFragment.class, R.id.racePlanFrag_list);
        }
    }
}
