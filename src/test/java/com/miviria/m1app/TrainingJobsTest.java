/*
 * Drives MWMainActivity through AppHarness against a local BackendServer to check sport mode,
 * training plans and the start screen's weather end to end. Each test starts the server, points
 * the app at it, logs a user in and launches the activity. It then acts on views and uses await
 * until both the UI and the server's recorded training state agree. The static helpers at the end
 * open the settings screen, unwrap list adapters, find buttons by label and collect views of a
 * type depth-first, so lookups by index follow layout order.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.screen;
import static com.miviria.m1app.AppHarness.text;
import static com.miviria.m1app.AppHarness.view;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.m1app.frgs.DialogFragmentSportMode;
import com.miviria.m1app.frgs.NormalSetupFragment;
import com.miviria.m1app.frgs.TrainingPlanDetailFragment;
import com.miviria.m1app.frgs.TrainingPlanFragment;
import com.miviria.m1app.frgs.TrainingPlanSetupFragment;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Training;

/** The training jobs through the app's own screens: sport mode, training plans, the weather at the start. */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

    /**
     * With no mode on the server the Me tab asks for one; the rider chosen is kept, shown in the settings and read
     * back from the server when the app has forgotten it; choosing running in the settings sends it.
     */
    @Test
    public void sportModeIsChosenKeptAndReadBack() throws Exception {
        // Port 0 lets the server take any free port; leaving the try block closes it after each
        // test.
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            MWMainActivity a = AppHarness.launch().get();
            String uid = pref.getUid();

            // The dialog is found by its fragment tag, and the wait lets it be shown
            // asynchronously after launch.
            assertTrue(await(() -> a.getSupportFragmentManager().findFragmentByTag("DialogFragmentSportMode") != null, 5000));
            DialogFragmentSportMode ask = (DialogFragmentSportMode) a.getSupportFragmentManager().findFragmentByTag("DialogFragmentSportMode");
            ask.requireView().findViewById(R.id.dialogFragSportMode_rider).performClick();
            // The choice must reach the server as mode 1 for this uid and also be kept in MwPref,
            // so both are checked.
            assertTrue(await(() -> Integer.valueOf(1).equals(server.training.sportMode(uid)), 5000));
            assertEquals(1, pref.getUserSportMode());

            openSettings(a);
            // Spinner position 1 is the rider mode just chosen.
            assertEquals(1, ((Spinner) view(a, R.id.fragNormalSetup_spinSportMode)).getSelectedItemPosition());

            pref.setupUserSportMode(-1); // as on another phone: the mode comes from the server
            a.onBackPressed();
            openSettings(a);
            // With the local value cleared, reopening the settings must restore both the spinner
            // and MwPref to 1 from the server.
            assertTrue(await(() -> ((Spinner) view(a, R.id.fragNormalSetup_spinSportMode)).getSelectedItemPosition() == 1
                    && pref.getUserSportMode() == 1, 5000));

            ((Spinner) view(a, R.id.fragNormalSetup_spinSportMode)).setSelection(0);
            // Selecting position 0 must send mode 0 to the server and store it locally.
            assertTrue(await(() -> Integer.valueOf(0).equals(server.training.sportMode(uid)) && pref.getUserSportMode() == 0, 5000));
        }
    }

    /**
     * No plan: the list offers to add one. The setup screen's plan without training days is refused with the app's
     * message; with days it is estimated and created; the list shows the server's workouts by phase and week, a
     * workout shows its sessions, and the reset removes the plan from the server and from MyTrainingPlanProvider.
     */
    @Test
    public void trainingPlanIsEstimatedCreatedShownAndReset() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            MWMainActivity a = AppHarness.launch().get();
            String uid = pref.getUid();
            // Reads the plan rows the app stores locally, to compare them with the server's plan
            // and to confirm the reset clears them.
            MyTrainingPlanProviderUtilsImpl rows = new MyTrainingPlanProviderUtilsImpl(a);

            AppHarness.open(a, FragUtils.FragID.TRAINING_PLAN, null);
            ListView list = (ListView) view(a, R.id.trainingPlanFrag_list);
            // With no plan the list shows two footers, and the last one is the add-a-plan row
            // clicked next.
            assertTrue(await(() -> list.getFooterViewsCount() == 2, 5000));
            ListAdapter footers = list.getAdapter();
            footers.getView(footers.getCount() - 1, null, list).performClick(); // "add a plan"
            // The condition never holds, so await just lets pending work run for its 300 ms before
            // the screen is checked.
            await(() -> false, 300);
            Fragment setup = screen(a);
            assertTrue(setup instanceof TrainingPlanSetupFragment);

            List<CheckBox> days = all(setup.requireView(), CheckBox.class);
            // With every day unchecked the plan is refused, so creating it must show the general
            // failure toast and leave the server with no plan.
            for (CheckBox day : days) day.setChecked(false);
            button(setup, "Create plan").performClick();
            String failed = a.getString(R.string.training_plan_error_general_failed);
            assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertNull(server.training.plan(uid));

            // Index 0 of each all() list is the first view of that type in layout order. Days 1, 3
            // and 6 are the training days chosen below.
            all(setup.requireView(), Spinner.class).get(0).setSelection(1); // 10 km
            all(setup.requireView(), EditText.class).get(0).setText("0:50:00");
            days.get(1).setChecked(true);
            days.get(3).setChecked(true);
            days.get(6).setChecked(true);
            Button estimateButton = button(setup, "Estimate");
            estimateButton.performClick();
            ViewGroup form = (ViewGroup) estimateButton.getParent();
            // The estimate text is the view right after the Estimate button in the same parent.
            TextView estimate = (TextView) form.getChildAt(form.indexOfChild(estimateButton) + 1);
            assertTrue(await(() -> estimate.getText().toString().startsWith("Level "), 5000));
            button(setup, "Create plan").performClick();
            assertTrue(await(() -> screen(a) instanceof TrainingPlanFragment && server.training.plan(uid) != null, 5000));
            Training.Plan plan = server.training.plan(uid);
            assertEquals(1, plan.targetType);
            // The level shown in the estimate must match the level of the plan the server created.
            assertTrue(estimate.getText().toString().startsWith("Level " + plan.level + ","));

            ListView shown = (ListView) view(a, R.id.trainingPlanFrag_list);
            assertTrue(await(() -> adapter(shown).getCount() > 0, 5000));
            JSONObject first = plan.rows.getJSONObject(0);
            assertEquals(first.getString("plan_name"), text(a, R.id.trainingPlanFrag_title));
            // Every plan row the server returned must be stored locally for this user.
            assertEquals(plan.rows.length(), rows.getCountByUserId(uid));
            List<String> workouts = new ArrayList<>();
            View tempo = null;
            for (int i = 0; i < adapter(shown).getCount(); i++) {
                // Only rows of item view type 2 are read. Rows of other types and rest days are
                // skipped, so the count can match the server's workouts.
                if (adapter(shown).getItemViewType(i) != 2) continue;
                View row = adapter(shown).getView(i, null, shown);
                String purpose = ((TextView) row.findViewById(R.id.trainingPlanWorkoutItem_purpose)).getText().toString();
                if (purpose.equals(a.getString(R.string.training_plan_rest_day))) continue;
                workouts.add(purpose);
                if (tempo == null && purpose.startsWith("Tempo run")) tempo = row;
            }
            assertEquals(plan.workouts.size(), workouts.size());
            // The last workout listed must be the race for the chosen 10 km target.
            assertTrue(workouts.get(workouts.size() - 1).startsWith("Race: 10 km"));

            assertNotNull(tempo);
            tempo.findViewById(R.id.trainingPlanWorkoutItem).performClick();
            await(() -> false, 300);
            assertTrue(screen(a) instanceof TrainingPlanDetailFragment);
            ListView sessions = (ListView) view(a, R.id.trainingPlanDetailFrag_list);
            // The tempo workout's detail shows three sessions, and index 1 is read as the main
            // one.
            assertEquals(3, adapter(sessions).getCount());
            assertEquals("40 min in total", text(a, R.id.trainingPlanDetailFrag_title));
            View main = adapter(sessions).getView(1, null, sessions);
            assertEquals("Tempo", ((TextView) main.findViewById(R.id.trainingPlanDetailC4gRunItem_name)).getText().toString());
            // The pace shown must be the tPace value the setup stored in the trainingPlanSetupMisc
            // preferences.
            assertEquals(a.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE).getString("tPace", null),
                    ((TextView) main.findViewById(R.id.trainingPlanDetailC4gRunItem_pace)).getText().toString());

            click(a, R.id.trainingPlanDetailFrag_back);
            assertTrue(screen(a) instanceof TrainingPlanFragment);
            click(a, R.id.trainingPlanFrag_setting);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // The settings menu opens in a popup window, and its first ListView holds the menu
            // items.
            ListView menu = all(app.getLatestPopupWindow().getContentView(), ListView.class).get(0);
            menu.performItemClick(null, 0, 0); // "Reset training plan"
            // The reset is done once neither the server nor the local table has a plan for this
            // uid and the list is back to its two footers.
            assertTrue(await(() -> server.training.plan(uid) == null && rows.getCountByUserId(uid) == 0
                    && ((ListView) view(a, R.id.trainingPlanFrag_list)).getFooterViewsCount() == 2, 5000));
        }
    }

    /** A first fix on the Start screen shows the temperature, humidity and air of the catalogue's nearest station. */
    @Test
    public void startScreenShowsTheNearestStationsWeather() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            Context app = RuntimeEnvironment.getApplication();
            // Location permissions are granted and the GPS provider is enabled before launch, so
            // the Start screen can receive a fix.
            shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            MWMainActivity a = AppHarness.launch().get();
            a.findViewById(R.id.mainLayout_startButton).performClick();
            assertTrue(await(() -> screen(a) instanceof WorkoutSetupFragmentNew, 2000));

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(25.05);
            fix.setLongitude(121.56);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            // The simulated fix near the catalogue's stations triggers the weather lookup.
            gps.simulateLocation(fix);
            // Station index 1 in the catalogue must be City Park, the station nearest this fix.
            JSONObject park = server.catalogue.getJSONObject("training").getJSONArray("weather_stations").getJSONObject(1);
            assertEquals("City Park", park.getString("station"));
            // The temperature is shown as the catalogue value followed by °C.
            String temp = park.getString("temp_c") + "°C";
            assertTrue(await(() -> temp.equals(text(a, R.id.fragWorkoutSetupNew_temperature)), 5000));
            assertEquals(park.getString("humidity"), text(a, R.id.fragWorkoutSetupNew_humidity));
            assertEquals("(" + park.getString("air_quitly_pm25") + ")", text(a, R.id.fragWorkoutSetupNew_pm25Value));
            // The PM2.5 value must be shown with the normal air quality label.
            assertEquals(a.getString(R.string.item_air_quality_normal), text(a, R.id.fragWorkoutSetupNew_pm25Status));
        }
    }

    private static void openSettings(MWMainActivity a) {
        // tap is used for the More button and click for the settings entry, and the settings
        // screen must be current afterwards.
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        click(a, R.id.fragMoreOptionNew_setting);
        assertTrue(screen(a) instanceof NormalSetupFragment);
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter.
        // Unwrapping it gives counts, view types and rows for the list's own items only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static Button button(Fragment f, String label) {
        // findFirst().get() throws NoSuchElementException when no button carries the label, so the
        // test fails at the lookup.
        return all(f.requireView(), Button.class).stream().filter(b -> label.contentEquals(b.getText())).findFirst().get();
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is added before its children, so the result is in depth-first pre-order, which
        // matches layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
