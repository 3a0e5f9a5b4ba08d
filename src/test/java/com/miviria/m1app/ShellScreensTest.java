package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.frgs.DialogFragmentRequestLocation;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.LoginFragment;
import com.miviria.m1app.frgs.LoginNewFragment;
import com.miviria.m1app.frgs.SignUpFragment;
import com.miviria.m1app.frgs.SportFragment;
import com.miviria.m1app.frgs.WallFragment;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.services.TrackRecordingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import standin.backend.BackendServer;

/** The shell's screens, opened as the user reaches them, show their views. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /** The location prompt shown through the fragment manager is added once and shown. */
    @Test
    public void locationPromptShownThroughFragmentManager() throws Exception {
        // try-with-resources closes the server when the test ends, including when an assertion
        // inside throws.
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            new DialogFragmentRequestLocation().show(a.getSupportFragmentManager(), "location");
            // The condition never holds, so await runs its full 300 ms; this gives the show
            // transaction, which DialogFragment commits asynchronously, time to add the fragment
            // before the tag lookup.
            AppHarness.await(() -> false, 300);
            // The tag matches the one passed to show above.
            DialogFragmentRequestLocation ask = (DialogFragmentRequestLocation) a.getSupportFragmentManager().findFragmentByTag("location");
            assertTrue(ask.getDialog().isShowing());
        }
    }

    /** Logged out: the login screen's buttons open the e-mail login and the sign-up form. */
    @Test
    public void loggedOutLoginAndSignUpOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            assertTop(a, LoginFragment.class);

            AppHarness.tap(a, R.id.loginFrag_mwLoginButton);
            Fragment login = assertTop(a, LoginNewFragment.class);
            assertShown(login, R.id.loginNewFrag_emailEdit, R.id.loginNewFrag_next);

            // Back pops LoginNewFragment, and the short wait lets the login screen resume before
            // its sign-up button is tapped.
            a.onBackPressed();
            AppHarness.await(() -> false, 300);
            AppHarness.tap(a, R.id.loginFrag_signUpButton);
            Fragment signUp = assertTop(a, SignUpFragment.class);
            assertShown(signUp, R.id.signUpFrag_nameEdit, R.id.signUpFrag_emailEdit, R.id.signUpFrag_passwordEdit,
                    R.id.signUpFrag_confirmPasswordEdit, R.id.signUpFrag_signUpButton);
        }
    }

    /** Logged in: Me opens first; the tab bar opens Wall and Start. */
    @Test
    public void loggedInTabsOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            // Stored login state makes this launch open HomeFragment rather than LoginFragment.
            AppHarness.loggedIn("Runner", "runner@example.com", "secret1");
            MWMainActivity a = AppHarness.launch().get();
            Fragment home = assertTop(a, HomeFragment.class);
            assertShown(home, R.id.homeFrag_profileLayout, R.id.homeFrag_totalDist);

            AppHarness.tap(a, R.id.mainLayout_wallButton);
            Fragment wall = assertTop(a, WallFragment.class);
            assertShown(wall, R.id.wallFrag_pagerTab, R.id.wallFrag_pager);

            AppHarness.tap(a, R.id.mainLayout_startButton);
            Fragment start = assertTop(a, WorkoutSetupFragmentNew.class);
            assertShown(start, R.id.workoutSetupFrag_pager, R.id.fragWorkoutSetupNew_start, R.id.menubar_layout);
        }
    }

    /**
     * Start on the Start screen starts the recording service and closes the shell; the service opens
     * WorkoutActivity with SportFragment bound to the running recording, and while it runs a launch of
     * the shell goes straight back to WorkoutActivity.
     */
    @Test
    public void startOpensWorkoutActivity() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.com", "secret1");
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // All three location permissions are granted before launch, so the prompt found after
            // Start is the turn-on-location dialog the test expects.
            app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.tap(a, R.id.mainLayout_startButton);
            assertTop(a, WorkoutSetupFragmentNew.class);

            AppHarness.tap(a, R.id.fragWorkoutSetupNew_start);
            // the first starts ask to keep the location on
            DialogFragmentRequestLocation ask = (DialogFragmentRequestLocation)
                    a.getSupportFragmentManager().findFragmentByTag(WorkoutSetupFragmentNew.class.getSimpleName());
            // The prompt is looked up under the setup fragment's simple class name, which is the
            // tag it is shown with here.
            ask.getView().findViewById(R.id.dialogFragLocation_turnOn).performClick();
            AppHarness.await(() -> false, 300);
            // This drains the started-service queue until it finds TrackRecordingService;
            // Robolectric records the start request but does not run the service.
            Intent service = startedService(app, TrackRecordingService.class);
            assertNotNull(service);
            assertTrue(a.isFinishing());

            // The service is built from the captured intent and run through onCreate and
            // onStartCommand(flags 0, startId 1), as the system would do.
            ServiceController<TrackRecordingService> recording = Robolectric.buildService(TrackRecordingService.class, service)
                    .create().startCommand(0, 1);
            // The service's start of WorkoutActivity is also only recorded, so the activity is
            // built from that intent below.
            Intent workout = app.getNextStartedActivity();
            assertNotNull(workout);
            assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
            // Registering the service's own binder means the activity's bindService for this
            // component connects to the running recording.
            app.setComponentNameAndServiceForBindService(service.getComponent(), recording.get().onBind(service));
            WorkoutActivity w = Robolectric.buildActivity(WorkoutActivity.class, workout).setup().get();
            AppHarness.await(() -> false, 300);
            Fragment sport = w.getSupportFragmentManager().findFragmentByTag("sport");
            assertTrue(sport instanceof SportFragment);
            assertTrue(sport.isResumed() && sport.getView().isShown());
            assertTrue(((SportFragment) sport).isRecording());

            // the system lists the started service as running
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = service.getComponent();
            running.started = true;
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
            MWMainActivity again = AppHarness.launch().get();
            assertTrue(again.isFinishing());
            assertEquals(WorkoutActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // The activity is finished before the service is destroyed, so the bound client goes
            // first.
            w.finish();
            recording.destroy();
        }
    }

    /**
     * Entries are consumed as they are read, so non-matching intents are dropped. Intents without
     * a component are skipped, and null is returned once the queue is empty.
     */
    private static Intent startedService(ShadowApplication app, Class<?> type) {
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /**
     * Waits up to 2000 ms for the expected type, then checks again with a message naming the
     * actual top fragment, so a timeout fails readably. The fragment is returned for assertShown.
     */
    private static Fragment assertTop(MWMainActivity a, Class<? extends Fragment> type) {
        AppHarness.await(() -> type.isInstance(AppHarness.screen(a)), 2000);
        Fragment f = AppHarness.screen(a);
        assertTrue("top screen is " + f, type.isInstance(f));
        assertTrue(f.isResumed());
        return f;
    }

    /**
     * Each id is looked up inside the fragment's own view. A missing view fails with its resource
     * entry name, and isShown also requires every ancestor to be visible and attached.
     */
    private static void assertShown(Fragment f, int... ids) {
        for (int id : ids) {
            View v = f.getView().findViewById(id);
            assertNotNull(f.getClass().getSimpleName() + " lacks " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
            assertTrue(v.isShown());
        }
    }
}
