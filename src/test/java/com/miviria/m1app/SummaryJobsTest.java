/*
 * Exercises the app's summary, personal-best, medal, mission, streak, ranking, review and
 * dashboard screens end to end under Robolectric against an in-process backend server. Each test
 * uploads records through the app's own MwRecord call, launches the main activity, drives
 * navigation through AppHarness, and checks the figures that views, list adapters and charts show.
 * Screens load asynchronously, so every check first waits on a condition, such as a loading view
 * turning GONE or an adapter reaching a count. setUp and tearDown give every test a fresh server
 * and user, so no test sees another's records.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.TrainingsColumns;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.CategoryRankFragment;
import com.miviria.m1app.frgs.ConsecutiveSportFragment;
import com.miviria.m1app.frgs.FriendRankingFragmentNew;
import com.miviria.m1app.frgs.MedalFragment;
import com.miviria.m1app.frgs.ReviewChildFragment;
import com.miviria.m1app.frgs.ReviewWeekFragment;
import com.miviria.m1app.frgs.MissionFragment;
import com.miviria.m1app.frgs.RecordEventFragment;
import com.miviria.m1app.frgs.SportBestDetailFragment;
import com.miviria.m1app.frgs.SummaryInfoFragment;
import com.miviria.m1app.frgs.SummarySelectFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.SummaryYearFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Records;

/** Summaries, personal bests, medals and missions, streaks, rankings and reviews. */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {
    /**
     * Workout types come from the backend's Records, so an uploaded record's type matches how the
     * server sorts records into runs and rides.
     */
    private static final int RUN = Records.RUN, BIKE = Records.BIKE;
    /**
     * Created in setUp and closed in tearDown; tests also read its records, people and catalogue
     * directly to compare against what the screens show.
     */
    private BackendServer server;
    /**
     * Preferences of the user logged in for every test; the records that upload sends for this
     * user are the ones the dashboard and summaries read.
     */
    private MwPref me;

    /**
     * Runs before each test, so the app is pointed at a new server holding nothing but the new
     * user.
     */
    @Before
    public void setUp() throws Exception {
        // The harness must point at the server before the login, because the login goes through
        // the server that was just started.
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        me = AppHarness.loggedIn("Sam Summary", "sam@example.com", "pw-sam");
    }

    /**
     * Closes the server after each test, so no state carries over from one test to the next.
     */
    @After
    public void tearDown() {
        server.close();
    }

    /** Uploads a record as the app's manual add fills it, through the app's own MwRecord. */
    private static void upload(MwPref pref, int type, LocalDateTime at, double km, long seconds) {
        // The record is filled the way the manual add fills it, so the server receives what a real
        // user's entry would send.
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = type;
        // The local wall-clock time is turned into UTC epoch millis through the system zone, so a
        // record made at 07:00 on a day falls on that same day in the app's local views.
        tr._date_time_utc = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        tr._distance_km = km;
        tr._time_interval = seconds;
        // Fails the test at once if the upload does not succeed, so a later count mismatch cannot
        // hide a failed upload.
        assertTrue(new MwRecord(pref).createTrainingRecord(tr, 8, 0).isOK());
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh view, so each call returns a newly
        // bound row for position i.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        // Throws a ClassCastException if the id is not a TextView, which fails the test loudly.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view a RecyclerView's adapter binds for item i. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View item(RecyclerView list, int i) {
        // Raw types let one helper handle any adapter; the holder is created and bound by hand,
        // outside layout, so items that are off screen can still be read.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Passing the item's view type keeps grids with mixed item kinds binding the right layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The rows of a summary list (SummaryInfoAdapter, SportBestAdapter) as title -> value. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ListView list) {
        // Flattens the adapter's map items into strings, so a whole screen can be compared with
        // one list equality check.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<String, String> m = (Map<String, String>) list.getAdapter().getItem(i);
            // A HEADER key becomes "# title", a CHART key the word CHART, and any other item
            // becomes TITLE=VALUE; for example, a longest-distance row of 12 becomes "<title>=12".
            out.add(m.containsKey("HEADER") ? "# " + m.get("HEADER")
                    : m.containsKey("CHART") ? "CHART" : m.get("TITLE") + "=" + m.get("VALUE"));
        }
        return out;
    }

    /**
     * Runs and rides of March and April of last year: the "More" menu's summary lists all time, the year
     * and each month with its own run distance and count; the year's screen shows the year's run, ride,
     * days, count and hours, its longest run with its fraction, and its monthly running chart the months'
     * distances; the total's row opens the summary info with the distances of both sports; April's row opens
     * the month's calendar with its run and ride totals, and its chart page the month's running total and the
     * run's bar on its day, the ride none.
     */
    @Test
    public void summariesGiveEachMonthAndTheYearItsOwnTotals() {
        // Using last year keeps March and April fully in the past and inside one calendar year,
        // whatever today's date.
        int y = Year.now().getValue() - 1;
        upload(me, RUN, LocalDateTime.of(y, 3, 5, 7, 0), 10.0, 3000);
        upload(me, BIKE, LocalDateTime.of(y, 3, 12, 9, 0), 40.0, 5400);
        upload(me, RUN, LocalDateTime.of(y, 4, 2, 7, 0), 21.1, 7200);
        upload(me, BIKE, LocalDateTime.of(y, 4, 9, 9, 0), 60.0, 9000);
        // Confirms that all four uploads reached the server before any screen reads them.
        assertEquals(4, server.records.of(me.getUid()).size());
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.RECORD_SUMMARY, null);
        // The list fills only after the summary load ends, so this waits for the loading view to
        // go GONE.
        assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.fragRecordSummaryNew_loading).getVisibility() == View.GONE, 5000));
        ListView list = (ListView) AppHarness.view(a, R.id.fragRecordSummaryNew_list);
        // Rows are all time, the year, then the months newest first: April (21.1 km, 2 records)
        // before March (10.0 km, 2 records).
        assertEquals(4, list.getAdapter().getCount());
        // Distances count runs only (10 + 21.1 = 31.1), while counts include rides (4 in all, 2 in
        // each month).
        String[][] shown = {{"31.1", "4"}, {"31.1", "4"}, {"21.1", "2"}, {"10.0", "2"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], text(row(list, i), R.id.itemRecordSummaryNew_yearValue));
            assertEquals(shown[i][1], text(row(list, i), R.id.itemRecordSummaryNew_yearTimes));
        }
        // The second row is the year's row, labelled with that year.
        assertEquals(String.valueOf(y), text(row(list, 1), R.id.itemRecordSummaryNew_yearDate));
        for (int i = 2; i < 4; i++) {
            assertEquals(shown[i][0], text(row(list, i), R.id.itemRecordSummaryNew_monthValue));
            assertEquals(shown[i][1], text(row(list, i), R.id.itemRecordSummaryNew_monthTimes));
        }

        // Opening the year's row is what leads to SummaryYearFragment.
        row(list, 1).findViewById(R.id.itemRecordSummaryNew_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SummaryYearFragment
                && AppHarness.view(a, R.id.fragSummaryYear_loading).getVisibility() == View.GONE, 5000));
        assertEquals("31.1", AppHarness.text(a, R.id.fragSummaryYear_valueRun));
        // The ride total is 40 + 60 = 100.0.
        assertEquals("100.0", AppHarness.text(a, R.id.fragSummaryYear_valueRide));
        assertEquals("4", AppHarness.text(a, R.id.fragSummaryYear_valueDay));
        assertEquals("4", AppHarness.text(a, R.id.fragSummaryYear_valueCount));
        // Hours are truncated: 3000 + 5400 + 7200 + 9000 = 24600 s, which is 6.83 h and shows as
        // 6.
        assertEquals("6", AppHarness.text(a, R.id.fragSummaryYear_valueTimes));
        assertEquals("21.1", AppHarness.text(a, R.id.fragSummaryYear_longestRunDistanceValue));
        LinearLayout charts = (LinearLayout) AppHarness.view(a, R.id.fragSummaryYear_chartsNew);
        LineData run = ((LineChart) charts.getChildAt(0).findViewById(R.id.itemCustomLineChart_chart)).getData();
        // The monthly chart always holds twelve entries, one per month, with zero for empty
        // months.
        assertEquals(12, run.getEntryCount());
        assertEquals("3" + a.getString(R.string.month), run.getXVals().get(2));
        float[] months = {0, 0, 10f, 21.1f, 0, 0, 0, 0, 0, 0, 0, 0};
        // Index 2 is March (10 km) and index 3 is April (21.1 km); rides never add to the running
        // chart.
        for (int i = 0; i < 12; i++) assertEquals(months[i], run.getDataSets().get(0).getEntryForIndex(i).getVal(), 0.01f);

        a.onBackPressed();
        // A condition that is never true just waits 300 ms, so the back navigation settles before
        // the list is looked up again.
        AppHarness.await(() -> false, 300);
        list = (ListView) AppHarness.view(a, R.id.fragRecordSummaryNew_list);
        row(list, 0).findViewById(R.id.itemRecordSummaryNew_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SummaryInfoFragment
                && ((ListView) AppHarness.view(a, R.id.fragSummaryInfo_list)).getAdapter().getCount() > 0, 5000));
        List<String> info = rows((ListView) AppHarness.view(a, R.id.fragSummaryInfo_list));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_dist_run) + "=31.1"));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_dist_bike) + "=100.0"));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_sport_count) + "=4"));

        a.onBackPressed();
        AppHarness.await(() -> false, 300);
        list = (ListView) AppHarness.view(a, R.id.fragRecordSummaryNew_list);
        row(list, 2).findViewById(R.id.itemRecordSummaryNew_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SummarySelectFragment, 3000));
        ListView month = (ListView) AppHarness.view(a, R.id.personalSummaryFrag_list);
        // The month list carries header views, so the calendar summary is read from the adapter
        // wrapped by HeaderViewListAdapter, at its position 0.
        View calendar = ((HeaderViewListAdapter) month.getAdapter()).getWrappedAdapter().getView(0, null, month);
        assertEquals("21.1", text(calendar, R.id.viewCalendarSummary_distanceRun));
        assertEquals("60.0", text(calendar, R.id.viewCalendarSummary_distanceRide));
        // Switches the month to its chart page, which loads its totals on its own.
        AppHarness.click(a, R.id.summarySelectFrag_chart);
        assertTrue(AppHarness.await(() -> AppHarness.text(a, R.id.summaryChartFrag_totalDistance).equals("21.1"), 5000));
        BarData bars = ((BarChart) AppHarness.view(a, R.id.summaryChartFrag_distanceChart)).getData();
        // The X label is the day of the month of the April run.
        assertEquals("2", bars.getXVals().get(0));
        assertEquals(21.1f, bars.getDataSets().get(0).getEntryForIndex(0).getVal(), 0.01f);
        // One bar only: the ride in April adds no bar to the running chart.
        assertEquals(1, bars.getDataSets().get(0).getEntryCount());
    }

    /**
     * Three runs, each longer and one faster, and a ride: the best records' page lists each sport's longest
     * distance and time and the fastest 5k and 10k (from the 12 km run at 13.09 km/h); its fastest 5k row
     * opens the history of that best: the runs that set it, newest first, and each month's best with its chart.
     */
    @Test
    public void personalBestsAreTheLongestAndFastestRecords() {
        // Last year again keeps all three months in the past and inside one year.
        int y = Year.now().getValue() - 1;
        upload(me, RUN, LocalDateTime.of(y, 1, 10, 7, 0), 5.0, 1500);
        upload(me, RUN, LocalDateTime.of(y, 2, 14, 7, 0), 10.0, 3000);
        // At 3300 s for 12 km the pace is 275 s/km, faster than the 300 s/km of the two runs
        // before.
        upload(me, RUN, LocalDateTime.of(y, 3, 20, 7, 0), 12.0, 3300);
        upload(me, BIKE, LocalDateTime.of(y, 3, 22, 9, 0), 40.0, 5400);
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.BEST_DOCUMENTARY, null);
        assertTrue(AppHarness.await(() -> ((ListView) AppHarness.view(a, R.id.fragSportBest_list)).getAdapter().getCount() > 0, 5000));
        ListView bests = (ListView) AppHarness.view(a, R.id.fragSportBest_list);
        // Best times scale the fastest pace: 5 × 275 = 1375 s (22:55) and 10 × 275 = 2750 s
        // (45:50); the longest run time is 3300 s (55:00) and the ride's 5400 s is 1:30:00.
        assertEquals(List.of("# " + a.getString(R.string.user_goal_running),
                a.getString(R.string.sport_best_longest_run_distance) + "=12", a.getString(R.string.sport_best_longest_run_time) + "=55:00",
                a.getString(R.string.sport_best_fastest_5k) + "=22:55", a.getString(R.string.sport_best_fastest_10k) + "=45:50",
                "# " + a.getString(R.string.user_goal_cycling), a.getString(R.string.sport_best_longest_ride_distance) + "=40",
                a.getString(R.string.sport_best_longest_ride_time) + "=1:30:00"), rows(bests));

        // Index 3 is the fastest 5k: the running header, the longest distance and the longest time
        // come before it.
        row(bests, 3).findViewById(R.id.itemSummaryView_content).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SportBestDetailFragment
                && AppHarness.view(a, R.id.fragSportBestDetail_loading).getVisibility() == View.GONE, 5000));
        assertEquals(a.getString(R.string.sport_best_fastest_5k), AppHarness.text(a, R.id.fragSportBestDetail_title));
        ListView detail = (ListView) AppHarness.view(a, R.id.fragSportBestDetail_list);
        // Milestones list only runs that set a new best, newest first: the 10 km run's 25:00 ties
        // the first run and so is no milestone, yet it is still February's monthly best.
        assertEquals(List.of("# " + a.getString(R.string.item_mile_stone), y + "/03/20=22:55", y + "/01/10=25:00",
                "# " + a.getString(R.string.item_monthly_best), "CHART", y + "/03=22:55", y + "/02=25:00", y + "/01=25:00"), rows(detail));
        // Index 4 is the chart row, which comes right after the monthly best header.
        LineData chart = ((LineChart) row(detail, 4).findViewById(R.id.itemSummaryView_customLineChart)).getData();
        assertEquals(List.of("1", "2", "3"), chart.getXVals());
        // The third month's point is the best 5k in seconds, 1375, so the chart plots seconds, not
        // formatted times.
        assertEquals(1375f, chart.getDataSets().get(0).getEntryForIndex(2).getVal(), 0f);
    }

    /**
     * A 21.2 km run and four of 20 km in one month: the dashboard's medals hold the mission the runs
     * completed, the month's 100 km running medal and the half marathon medal of the long run (the
     * catalogue's rules); a medal opens the medal list, and the mission there opens its peaks, each reached
     * by the run that passed its distance.
     */
    @Test
    public void medalsAndMissionsFollowTheCataloguesRules() {
        // Last year keeps every run in one finished March.
        int y = Year.now().getValue() - 1;
        upload(me, RUN, LocalDateTime.of(y, 3, 1, 7, 0), 21.2, 7000);
        // Four 20 km runs on days 3, 5, 7 and 9 bring the month to 21.2 + 80 = 101.2 km.
        for (int d = 3; d <= 9; d += 2) upload(me, RUN, LocalDateTime.of(y, 3, d, 7, 0), 20.0, 6600);
        // The list is taken before launch; its size is checked at the end to show that the medal
        // screens added no records.
        List<Records.Record> runs = server.records.of(me.getUid());
        MWMainActivity a = AppHarness.launch().get();

        RecyclerView grid = (RecyclerView) AppHarness.view(a, R.id.homeFrag_medals);
        // Waits for exactly three medals: the mission, the month's running total and the half
        // marathon.
        assertTrue(AppHarness.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 5000));
        // Any medal opens the full list; the last item is used here.
        item(grid, 2).findViewById(R.id.itemMedalView_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof MedalFragment, 3000));
        ListView medals = (ListView) AppHarness.view(a, R.id.fragMedal_list);
        assertEquals(3, medals.getAdapter().getCount());
        assertEquals("Three Peaks", text(row(medals, 0), R.id.itemMedalView_content));
        assertEquals("3/3", text(row(medals, 0), R.id.itemMedalView_detail));
        // The month medal's text is built from the running label, the year and month, and 101.2
        // km.
        assertEquals(String.format("%s %d/03 101.2 km", a.getString(R.string.user_goal_running), y),
                text(row(medals, 1), R.id.itemMedalView_content));
        assertEquals("Half marathon distance", text(row(medals, 2), R.id.itemMedalView_content));
        // The half marathon time is that of the 21.2 km run: 7000 s is 1:56:40.
        assertEquals("1:56:40 " + y + "/03/01", text(row(medals, 2), R.id.itemMedalView_detail));

        row(medals, 0).findViewById(R.id.itemMedalView_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof MissionFragment
                && AppHarness.view(a, R.id.fragMedalMission_loading).getVisibility() == View.GONE, 5000));
        assertEquals("Three Peaks", AppHarness.text(a, R.id.fragMedalMission_name));
        RecyclerView peaks = (RecyclerView) AppHarness.view(a, R.id.fragMedalMission_list);
        assertEquals(3, peaks.getAdapter().getItemCount());
        // Pairs of peak name and the date the peak was reached; each peak falls to a separate run
        // on days 1, 3 and 5.
        String[] reached = {"Lantern Hill", y + "/03/01", "Cloud Ridge", y + "/03/03", "Summit Peak", y + "/03/05"};
        for (int i = 0; i < 3; i++) {
            assertEquals(reached[2 * i], text(item(peaks, i), R.id.viewMissionPeak_name));
            assertEquals(reached[2 * i + 1], text(item(peaks, i), R.id.viewMissionPeak_reachDate));
        }
        // Five uploads: the long run and four 20 km runs.
        assertEquals(5, runs.size());
    }

    /**
     * Records on four days in a row (two on one day), then on two days in a row: the dashboard shows the
     * four-day streak, which opens with its first and last day; the best documentary's summary tab shows
     * the totals of all the records.
     */
    @Test
    public void streakCountsTheConsecutiveDaysAndTheDocumentaryTheirTotals() {
        int y = Year.now().getValue() - 1;
        // The first four days make the longest streak of consecutive days; days 10 and 11 form a
        // shorter one.
        for (int d : new int[]{1, 2, 3, 4, 10, 11}) upload(me, RUN, LocalDateTime.of(y, 3, d, 7, 0), 5.0, 1800);
        // A second record on day 2 must not lengthen the streak: days are counted, not records.
        upload(me, BIKE, LocalDateTime.of(y, 3, 2, 18, 0), 30.0, 3600);
        MWMainActivity a = AppHarness.launch().get();

        assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.homeFrag_consecutiveSportLayout).getVisibility() == View.VISIBLE, 5000));
        // The dashboard layout becomes visible only once a streak is loaded.
        assertEquals("4", AppHarness.text(a, R.id.ConsecutiveSport_num));
        AppHarness.click(a, R.id.homeFrag_consecutiveSportLayout);
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof ConsecutiveSportFragment
                && AppHarness.view(a, R.id.fragConsecutiveSport_loading).getVisibility() == View.GONE, 5000));
        assertEquals(String.format(a.getString(R.string.consecutive_days), 4), AppHarness.text(a, R.id.fragConsecutiveSport_days));
        // Start and end are the first and last days of the four-day run.
        assertEquals("03/01", AppHarness.text(a, R.id.fragConsecutiveSport_start));
        assertEquals("03/04", AppHarness.text(a, R.id.fragConsecutiveSport_end));

        AppHarness.open(a, FragID.BEST_DOCUMENTARY, null);
        AppHarness.click(a, R.id.fragBestDocumentary_summary);
        assertTrue(AppHarness.await(() -> ((ListView) AppHarness.view(a, R.id.fragSportSummary_list)).getAdapter().getCount() > 0, 5000));
        List<String> totals = rows((ListView) AppHarness.view(a, R.id.fragSportSummary_list));
        // Totals: 6 × 5 = 30.0 km run, 30.0 km ride, 7 records, and 6 × 1800 + 3600 = 14400 s,
        // which is 4 h.
        assertTrue(totals.toString(), totals.containsAll(List.of(a.getString(R.string.sport_summary_total_dist_run) + "=30.0",
                a.getString(R.string.sport_summary_total_dist_bike) + "=30.0", a.getString(R.string.sport_summary_total_sport_count) + "=7",
                a.getString(R.string.sport_summary_total_sport_time) + "=4")));
    }

    /**
     * The "More" menu's world ranking lists the ranking types the backend holds (the catalogue's); a type
     * opens the ranking's page for that type (an outside host: the test reads the URL the screen is given).
     */
    @Test
    public void worldRankingListsTheRankingTypesAndOpensTheirPages() throws Exception {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.WORLD_RANKING, null);
        RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragWorldRanking_list);
        // The list waits for three items, as many ranking types as the server's catalogue holds.
        assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 3, 5000));
        // Titles are read from the server's own catalogue, so the test follows the catalogue
        // without repeating it.
        org.json.JSONArray types = server.catalogue.getJSONObject("summaries").getJSONArray("ranking_types");
        for (int i = 0; i < 3; i++) {
            assertEquals(types.getJSONObject(i).getString("title"), text(item(list, i), R.id.itemWorldRanking_text));
        }
        // The second type opens a WebFragment; the test checks only the URL argument given to it.
        item(list, 1).findViewById(R.id.itemWorldRanking_frame).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof WebFragment, 3000));
        assertEquals("https://www.racehub.example/artapp/ranking_app.php?type=ride_month",
                AppHarness.screen(a).requireArguments().getString("url"));
    }

    /**
     * Sam follows Bea through the app's own follow call; both ran this month, Bea farther: the More tab's
     * friends, on the ranking tab, rank this month Bea first and Sam second with their distances.
     */
    @Test
    public void friendsRankingRanksTheUserAndTheFollowedByDistance() {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // Times just after midnight today keep both runs in this month, and no later than the time
        // the test runs.
        upload(me, RUN, LocalDate.now().atTime(0, 1), 8.0, 3000);
        upload(bea, RUN, LocalDate.now().atTime(0, 2), 12.5, 4000);
        // Following goes through the app's MwFriend call, and the server's followed set is then
        // checked directly.
        assertTrue(new MwFriend(me).followFriend(bea.getUid()).isOK());
        assertEquals(java.util.Set.of(bea.getUid()), server.people.followed(me.getUid()));
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_friends);
        AppHarness.click(a, R.id.fragFriendNew_ranking);
        Fragment ranking = AppHarness.screen(a).getChildFragmentManager().findFragmentByTag(FriendRankingFragmentNew.class.getName());
        // The ranking tab pages its periods as child fragments; the one with the user-visible hint
        // is the page shown by default.
        assertTrue(AppHarness.await(() -> ranking.getChildFragmentManager().getFragments().stream().anyMatch(Fragment::getUserVisibleHint), 3000));
        Fragment month = ranking.getChildFragmentManager().getFragments().stream().filter(Fragment::getUserVisibleHint).findFirst().get();
        // The shown page's rankingDate argument is 1, the month page this test reads.
        assertEquals(1, month.requireArguments().getSerializable("rankingDate"));
        ListView list = month.requireView().findViewById(R.id.groupRankingListFrag_list);
        assertTrue(AppHarness.await(() -> list.getAdapter().getCount() == 2, 5000));
        // Rows are sorted by distance, longest first: 12.5 km before 8.0 km, with the logged-in
        // user included.
        assertEquals(List.of("Bea", "12.5", "Sam Summary", "8.0"), List.of(text(row(list, 0), R.id.itemGroupRanking_personalName),
                text(row(list, 0), R.id.itemGroupRanking_value), text(row(list, 1), R.id.itemGroupRanking_personalName),
                text(row(list, 1), R.id.itemGroupRanking_value)));
    }

    /**
     * A run and a ride last week, a shorter run the week before, and a run on the first of each of the
     * last two months: the review's week report shows last week's workouts and distances, the run's change
     * against the week before; its month report last month's run distance and its change.
     */
    @Test
    public void reviewShowsTheWeeksAndTheMonthsRecordsAndTotals() {
        // Monday of the current week, or today when today is a Monday.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        YearMonth last = YearMonth.now().minusMonths(1);
        // Days minus 6 and minus 4 fall in last week, minus 10 in the week before; the last two
        // records fall on the first of last month and of the month before.
        LocalDateTime[] at = {monday.minusDays(6).atTime(7, 0), monday.minusDays(4).atTime(7, 0), monday.minusDays(10).atTime(7, 0),
                last.atDay(1).atTime(18, 0), last.minusMonths(1).atDay(1).atTime(18, 0)};
        int[] type = {RUN, BIKE, RUN, RUN, RUN};
        double[] km = {8.0, 30.0, 5.0, 12.0, 10.0};
        // Running sums per month are worked out from the dates, since last week's records may or
        // may not fall in last month.
        double month = 0, before = 0;
        for (int i = 0; i < at.length; i++) {
            upload(me, type[i], at[i], km[i], 3000);
            // Only runs count; for example, if last week lies in this month, month is 12 and
            // before is 10.
            if (type[i] == RUN && YearMonth.from(at[i]).equals(last)) month += km[i];
            if (type[i] == RUN && YearMonth.from(at[i]).equals(last.minusMonths(1))) before += km[i];
        }
        assertEquals(5, server.records.of(me.getUid()).size());
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.REVIEW, null);
        View week = null, child = null;
        for (Fragment f : AppHarness.screen(a).getChildFragmentManager().getFragments()) {
            if (f instanceof ReviewWeekFragment) week = f.requireView();
            if (f instanceof ReviewChildFragment) child = f.requireView();
        }
        View w = week, m = child;
        assertTrue(AppHarness.await(() -> w.findViewById(R.id.reviewChildFragLayout).getVisibility() == View.VISIBLE
                && m.findViewById(R.id.reviewChildFragLayout).getVisibility() == View.VISIBLE, 5000));
        // Last week holds two workouts, the run and the ride.
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_sportTimes), 2), text(w, R.id.reviewChildFrag_sportTimes));
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_runDistance), 8.0), text(w, R.id.reviewChildFrag_runDistance));
        // The change is (8 − 5) / 5 × 100 = +60.0 against the week before's run.
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_runDistancePercentage), "+60.0"),
                text(w, R.id.reviewChildFrag_runDistancePercentage));
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_bikeDistance), 30.0), text(w, R.id.reviewChildFrag_bikeDistance));
        // With no ride the week before there is no base to compare with, so the ride's change is
        // hidden.
        assertEquals(View.GONE, w.findViewById(R.id.reviewChildFrag_bikeDistancePercentage).getVisibility());

        // The month report's run distance is the sum worked out in the loop.
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_runDistance), month), text(m, R.id.reviewChildFrag_runDistance));
        // The expected text uses the same formula and one decimal as the screen; before is never
        // zero, since the run two months back is always 10 km.
        String change = String.format("%.1f", (month - before) * 100 / before);
        assertEquals(String.format(a.getString(R.string.reviewChildFrag_runDistancePercentage), (month > before ? "+" : "") + change),
                text(m, R.id.reviewChildFrag_runDistancePercentage));
    }

    /**
     * Sam and Bea, women in their thirties (through the app's own profile update), each ran at least 5 km this
     * month, Sam a slow 10 km first; Sam's faster 5 km run, which the app has just recorded, is uploaded, and
     * its pop-up (her fastest 5K), once closed, is followed by the category ranking: first of the two.
     */
    @Test
    public void categoryRankFollowsTheFastest5kPopUp() {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // Both users get the same gender and a birth year 35 years back, so the two fall into the
        // same category.
        for (MwPref p : new MwPref[]{me, bea}) {
            UserProfile u = p.getUserProfile();
            u.gender = 1;
            u.b_year = Year.now().getValue() - 35;
            // The first day of January makes the age the same whenever in the year the test runs.
            u.b_month = u.b_day = 1;
            assertTrue(new MwUser(p).updateUserInfo(u, null).isOK());
        }
        // Ten km in 3600 s is 360 s/km, so 30:00 per 5 km, the same as the other user's 5 km in
        // 1800 s.
        upload(me, RUN, LocalDateTime.now().minusMinutes(10), 10.0, 3600);
        upload(bea, RUN, LocalDateTime.now().minusMinutes(20), 5.0, 1800);
        // Recorded on the phone and stored only in the local provider, so the app itself uploads
        // it after launch and reacts to the new best.
        Training fast = new Training(TrainingsColumns.TR_TYPE_PHONE);
        fast.setWorkoutType(RUN);
        fast.setDateTime(System.currentTimeMillis());
        fast.setDistance(5);
        fast.setInterval(1500);
        // 5 km in 1500 s is 25:00, faster than both uploaded runs, which makes it a new fastest
        // 5K.
        MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication()).insertTraining(fast);
        MWMainActivity a = AppHarness.launch().get();

        // Each check idles the main looper 100 ms so the upload and the pop-up can advance; it
        // gives up after 15 s.
        assertTrue(AppHarness.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return AppHarness.screen(a) instanceof RecordEventFragment;
        }, 15000));
        assertEquals(a.getString(R.string.fastest_5k), AppHarness.text(a, R.id.recordEventFrag_badgeText2));
        a.onBackPressed();
        AppHarness.on(a, CategoryRankFragment.class);
        // 25:00 puts the user first of two, shown as the top 50.0% of the category.
        assertEquals(List.of("Your rank among Female 30 to 39", "5K 25:00", "Top 50.0% of the category"),
                List.of(AppHarness.text(a, R.id.categoryRankFrag_titleLn1), AppHarness.text(a, R.id.categoryRankFrag_result),
                        AppHarness.text(a, R.id.categoryRankFrag_titleLn2)));
    }

    /**
     * The Me tab: a run and a ride today, a run 40 days ago and a marathon race give the
     * dashboard's running total, workout count and hours (getUserProfile.php), the month's and week's run
     * and ride distances it keeps (getUserStatistics.php), and the best races of the race alone
     * (getBestRaces.php: longest, fastest 5k and 10k at its pace, marathon best).
     */
    @Test
    public void meTabShowsTheTotalsAndTheMonthsAndWeeksDistances() {
        // Today's run and ride count in both the month's and the week's distances.
        upload(me, RUN, LocalDate.now().atTime(0, 1), 8.0, 3600);
        upload(me, BIKE, LocalDate.now().atTime(0, 2), 25.0, 3600);
        // Forty days back is outside this month and this week, so this run adds only to the
        // all-time totals.
        upload(me, RUN, LocalDate.now().minusDays(40).atTime(7, 0), 12.0, 3600);
        // Built by hand instead of through upload, because raceItemId marks it as a race and
        // upload sets no such field.
        TrainingRecord race = new TrainingRecord();
        race._workout_type = RUN;
        race._date_time_utc = 1763276400000L; // the Harbour City Marathon 2025, its item 1001
        race._distance_km = 42.195;
        race._time_interval = 15000;
        race.raceItemId = "1001";
        // Uploaded through the same MwRecord call as the other records.
        assertTrue(new MwRecord(me).createTrainingRecord(race, 8, 0).isOK());
        MWMainActivity a = AppHarness.launch().get();

        // Four workouts in all: two today, one 40 days back and the race.
        assertTrue(AppHarness.await(() -> AppHarness.text(a, R.id.homeFrag_sportTimes).equals("4"), 5000));
        // Gives the statistics and best-races loads three more seconds to fill the rest of the
        // dashboard.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The total counts runs only, truncated: 8 + 12 + 42.195 = 62.195 km shows as 62.
        assertEquals("62", AppHarness.text(a, R.id.homeFrag_totalDist));
        // 3 × 3600 + 15000 = 25800 s, which is 7.17 h and shows as 7.
        assertEquals("7", AppHarness.text(a, R.id.homeFrag_totalTime));
        LinearLayout best = (LinearLayout) AppHarness.view(a, R.id.homeFrag_bestList);
        List<String> bests = new ArrayList<>();
        for (int i = 0; i < best.getChildCount(); i++) bests.add(text(best.getChildAt(i), R.id.itemBestRecord_value));
        // Every best comes from the race: 15000 s / 42.195 km is 355.5 s/km, so 5k is 1777 s
        // (0:29:37) and 10k 3555 s (0:59:15); the 12 km run's faster 300 s/km is ignored.
        assertEquals(List.of("42.2km", "4:10:00", "0:29:37", "0:59:15", "4:10:00"), bests);
        // The fourth stored record is the race, and the server kept its race mark.
        assertTrue(server.records.of(me.getUid()).get(3).isRace);
        UserProfile p = me.getUserProfile();
        // Only today's records count here, so the month and the week hold the same 8 km run and 25
        // km ride.
        assertEquals(8.0, p.month_run, 0);
        assertEquals(8.0, p.week_run, 0);
        assertEquals(25.0, p.month_bike, 0);
        assertEquals(25.0, p.week_bike, 0);
    }
}
