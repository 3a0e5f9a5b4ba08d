package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.SummaryInfoFragment;
import com.miviria.m1app.frgs.SummaryYearFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;
import standin.backend.Records;

/** Summaries, personal bests, medals and missions, streaks, rankings and reviews (issue 18, jobs 1-6). */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {
    private static final int RUN = Records.RUN, BIKE = Records.BIKE;
    private BackendServer server;
    private MwPref me;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        me = AppHarness.loggedIn("Sam Summary", "sam@example.com", "pw-sam");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Uploads a record as the app's manual add fills it, through the app's own MwRecord. */
    private static void upload(MwPref pref, int type, LocalDateTime at, double km, long seconds) {
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = type;
        tr._date_time_utc = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        tr._distance_km = km;
        tr._time_interval = seconds;
        assertTrue(new MwRecord(pref).createTrainingRecord(tr, 8, 0).isOK());
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows of a summary list (SummaryInfoAdapter, SportBestAdapter) as title -> value. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<String, String> m = (Map<String, String>) list.getAdapter().getItem(i);
            out.add(m.containsKey("HEADER") ? "# " + m.get("HEADER") : m.get("TITLE") + "=" + m.get("VALUE"));
        }
        return out;
    }

    /**
     * Runs and rides of March and April of last year: the "More" menu's summary lists all time, the year
     * and each month with its own run distance and count; the year's screen shows the year's run, ride,
     * days, count and hours, and its monthly running chart the months' distances; the total's row opens
     * the summary info with the distances of both sports.
     */
    @Test
    public void summariesGiveEachMonthAndTheYearItsOwnTotals() {
        int y = Year.now().getValue() - 1;
        upload(me, RUN, LocalDateTime.of(y, 3, 5, 7, 0), 10.0, 3000);
        upload(me, BIKE, LocalDateTime.of(y, 3, 12, 9, 0), 40.0, 5400);
        upload(me, RUN, LocalDateTime.of(y, 4, 2, 7, 0), 21.1, 7200);
        upload(me, BIKE, LocalDateTime.of(y, 4, 9, 9, 0), 60.0, 9000);
        assertEquals(4, server.records.of(me.getUid()).size());
        MWMainActivity a = AppHarness.launch().get();

        AppHarness.open(a, FragID.RECORD_SUMMARY, null);
        assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.fragRecordSummaryNew_loading).getVisibility() == View.GONE, 5000));
        ListView list = (ListView) AppHarness.view(a, R.id.fragRecordSummaryNew_list);
        assertEquals(4, list.getAdapter().getCount());
        String[][] shown = {{"31.1", "4"}, {"31.1", "4"}, {"21.1", "2"}, {"10.0", "2"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], text(row(list, i), R.id.itemRecordSummaryNew_yearValue));
            assertEquals(shown[i][1], text(row(list, i), R.id.itemRecordSummaryNew_yearTimes));
        }
        assertEquals(String.valueOf(y), text(row(list, 1), R.id.itemRecordSummaryNew_yearDate));
        for (int i = 2; i < 4; i++) {
            assertEquals(shown[i][0], text(row(list, i), R.id.itemRecordSummaryNew_monthValue));
            assertEquals(shown[i][1], text(row(list, i), R.id.itemRecordSummaryNew_monthTimes));
        }

        row(list, 1).findViewById(R.id.itemRecordSummaryNew_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SummaryYearFragment
                && AppHarness.view(a, R.id.fragSummaryYear_loading).getVisibility() == View.GONE, 5000));
        assertEquals("31.1", AppHarness.text(a, R.id.fragSummaryYear_valueRun));
        assertEquals("100.0", AppHarness.text(a, R.id.fragSummaryYear_valueRide));
        assertEquals("4", AppHarness.text(a, R.id.fragSummaryYear_valueDay));
        assertEquals("4", AppHarness.text(a, R.id.fragSummaryYear_valueCount));
        assertEquals("6", AppHarness.text(a, R.id.fragSummaryYear_valueTimes));
        LinearLayout charts = (LinearLayout) AppHarness.view(a, R.id.fragSummaryYear_chartsNew);
        LineData run = ((LineChart) charts.getChildAt(0).findViewById(R.id.itemCustomLineChart_chart)).getData();
        assertEquals(12, run.getEntryCount());
        assertEquals("3" + a.getString(R.string.month), run.getXVals().get(2));
        float[] months = {0, 0, 10f, 21.1f, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 12; i++) assertEquals(months[i], run.getDataSets().get(0).getEntryForIndex(i).getVal(), 0.01f);

        a.onBackPressed();
        AppHarness.await(() -> false, 300);
        list = (ListView) AppHarness.view(a, R.id.fragRecordSummaryNew_list);
        row(list, 0).findViewById(R.id.itemRecordSummaryNew_item).performClick();
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SummaryInfoFragment
                && ((ListView) AppHarness.view(a, R.id.fragSummaryInfo_list)).getAdapter().getCount() > 0, 5000));
        List<String> info = rows((ListView) AppHarness.view(a, R.id.fragSummaryInfo_list));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_dist_run) + "=31.1"));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_dist_bike) + "=100.0"));
        assertTrue(info.toString(), info.contains(a.getString(R.string.sport_summary_total_sport_count) + "=4"));
    }
}
