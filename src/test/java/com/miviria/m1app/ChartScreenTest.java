/*
 * Runs the app under Robolectric with native graphics against a local backend. It stores two
 * weights on the server, opens the weight screen, and checks that an empty entry is refused and a
 * typed one is saved. It then checks the chart's data, day labels and axis format. Finally it
 * renders the chart to a bitmap and finds the line's pixel height at chosen x positions, checking
 * that the drawn shape matches the readings. lineHeights and near do the pixel work: the grey grid
 * background sets the plot's x range, and colour matching finds the line.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.frgs.WeightManageFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

/** A chart screen of the app shows the data it is given: the weight screen's line chart of the readings the server keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartScreenTest {
    /**
     * Timestamps here are in seconds, so a day is 86400 of them.
     */
    private static final long DAY = 86400L;

    /**
     * Readings kept by the server on earlier days, and today's typed on the weight screen
     * opened from the More tab (an empty weight is refused first, and nothing is sent), are drawn as one line
     * over every day since the first reading, gaps filled with the earlier weight and x labels by day,
     * kilograms on the value axis; the drawn line passes through each day's weight, and today's reading
     * fills the field.
     */
    @Test
    public void weightReadingsKeptByTheServerAreDrawnAsOneLineOverTheDays() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Chart Owner", "chart@example.com", "secret1");
            long now = System.currentTimeMillis() / 1000L;
            // Readings four and two days back give a span of five days, from now minus 4 days
            // through today.
            assertTrue(new MwUser(pref).addUserWeight("60", now - 4 * DAY).isOK());
            assertTrue(new MwUser(pref).addUserWeight("76", now - 2 * DAY).isOK());
            MWMainActivity a = AppHarness.launch().get();
            AppHarness.tap(a, R.id.mainLayout_moreButton);
            AppHarness.click(a, R.id.fragMoreOptionNew_weightManage);
            WeightManageFragment screen = (WeightManageFragment) AppHarness.screen(a);
            LinearLayout chartBox = screen.getView().findViewById(R.id.fragWeightManagement_weightChart);
            EditText field = screen.getView().findViewById(R.id.fragWeightManagement_weightEdit);
            // Tapping add with the field still empty must set the error and send nothing; the
            // server count stays 2.
            AppHarness.click(a, R.id.fragWeightManagement_weightAdd);
            assertEquals(a.getString(R.string.error_message_shall_not_empty), String.valueOf(field.getError()));
            assertEquals(2, server.profile.weights.get(pref.getUid()).size());
            field.setText("68");
            AppHarness.click(a, R.id.fragWeightManagement_weightAdd);
            // The save goes to the server off the main thread, so the test polls for up to 5000 ms
            // instead of checking at once.
            assertTrue(AppHarness.await(() -> server.profile.weights.get(pref.getUid()).size() == 3, 5000));
            assertTrue(AppHarness.await(() -> "68.0".equals(field.getText().toString()), 5000));
            // Runs queued main-looper work so the chart is laid out and sized before it is read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

            assertEquals(1, chartBox.getChildCount());
            LineChart chart = chartBox.getChildAt(0).findViewById(R.id.itemCustomLineChart_chart);
            assertTrue(chart.isShown() && chart.getWidth() > 0 && chart.getHeight() > 0);
            LineData data = chart.getData();
            // One value per day: 60 on day 0, then 60 again on day 1 to fill the gap, 76 on day 2,
            // 76 again on day 3, and today's 68.
            float[] weights = { 60f, 60f, 76f, 76f, 68f };
            SimpleDateFormat day = new SimpleDateFormat("MM/dd", Locale.getDefault());
            List<String> days = new ArrayList<>();
            for (int i = 0; i < weights.length; i++) {
                assertEquals(weights[i], data.getDataSets().get(0).getEntryForIndex(i).getVal(), 0f);
                // Label i is the day now minus (4 - i) days, in MM/dd for the default locale, so
                // index 4 is today.
                days.add(day.format(new Date((now - (4 - i) * DAY) * 1000L)));
            }
            assertEquals(weights.length, data.getEntryCount());
            assertEquals(days, data.getXVals());
            assertEquals("72.5(kg)", chart.getAxisLeft().getFormattedLabel(72.5f));

            // heights of the line at the middle of each day's slot, and where it climbs from day 2 to day 3
            float[] y = lineHeights(chart, weights.length, a.getResources().getColor(R.color.dark_green),
                    0.5f, 1.5f, 2.5f, 3.5f, 4.5f, 2f);
            // y values are pixel rows, so a smaller value is higher on screen; gap-filled days
            // must sit level within 3 px.
            assertEquals(y[0], y[1], 3f);
            assertEquals(y[2], y[3], 3f);
            assertTrue("76 kg above 60 kg", y[2] < y[0] - 20);
            // 68 is the midpoint of 60 and 76, so its row should be the mean of those two rows.
            assertEquals("68 kg halfway", (y[0] + y[2]) / 2, y[4], 3f);
            // Position 2 lies halfway between the day-1 point (60, at 1.5) and the day-2 point
            // (76, at 2.5), so the rising segment crosses it at 68.
            assertEquals("line climbing through 68 kg", y[4], y[5], 3f);

            assertEquals("68.0", field.getText().toString());
            assertEquals(a.getString(R.string.item_modify),
                    ((Button) screen.getView().findViewById(R.id.fragWeightManagement_weightAdd)).getText().toString());
        }
    }

    /**
     * Draws the chart and returns the mean height of the pixels of the line's colour in the column at
     * each position, given in x slots (the slots divide the chart's grid background).
     */
    private static float[] lineHeights(LineChart chart, int slots, int lineColor, float... positions) {
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        // Pixels exactly this grey belong to the grid background; the leftmost and rightmost
        // columns that hold one bound the plot.
        int background = Color.rgb(240, 240, 240);
        int left = b.getWidth(), right = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int yy = 0; yy < b.getHeight(); yy++) {
                if (b.getPixel(x, yy) == background) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("grid background drawn", right > left);
        float[] heights = new float[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // For example, with left 100, right 599 and 5 slots, each slot is 500 / 5 = 100 px
            // wide. Position 0.5 then maps to x 150 and position 2 maps to x 300.
            int x = Math.round(left + positions[i] * (right + 1 - left) / slots);
            int sum = 0, n = 0;
            for (int yy = 0; yy < b.getHeight(); yy++) {
                // Averaging every matching row in the column gives the centre of the line's
                // stroke, whatever its thickness.
                if (near(b.getPixel(x, yy), lineColor)) {
                    sum += yy;
                    n++;
                }
            }
            assertTrue("line drawn at slot " + positions[i], n > 0);
            heights[i] = (float) sum / n;
        }
        return heights;
    }

    /** The same colour but for the rounding of the native renderer. */
    private static boolean near(int pixel, int color) {
        // Only fully opaque pixels count, and each channel may be off by up to 12 from the line
        // colour.
        return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(color)) <= 12
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 12
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 12;
    }
}
