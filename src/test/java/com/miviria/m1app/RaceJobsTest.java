package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.screen;
import static com.miviria.m1app.AppHarness.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.frgs.RaceConditionFragment;
import com.miviria.m1app.frgs.RaceListFragment;
import com.miviria.m1app.frgs.RaceListFragmentNew;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.BackendServer;

/** The race jobs through the app's own screens against the stand-in's Races area and its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RaceJobsTest {

    private static MWMainActivity start(BackendServer server) {
        AppHarness.pointAt(server);
        AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
        return AppHarness.launch().get();
    }

    /** The texts a view shows, a list's rows included (each row as its adapter binds it). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            for (View row : rows((RecyclerView) v)) out.addAll(texts(row));
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            for (View row : rows((AdapterView<?>) v)) out.addAll(texts(row));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    static List<View> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getView(i, null, list));
        return out;
    }

    /** The first row of a list that shows the text. */
    static View row(List<View> rows, String text) {
        for (View r : rows) if (texts(r).contains(text)) return r;
        throw new AssertionError("no row shows " + text);
    }

    /** The races listed under "races you may like" on the race list. */
    private static List<String> interested(MWMainActivity a) {
        List<String> names = new ArrayList<>();
        for (View r : rows((RecyclerView) view(a, R.id.fragRaceListNew_recycleList))) {
            TextView name = r.findViewById(R.id.itemRecycleVerticalRace_raceName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The names of the races that the list of all races shows. */
    private static List<String> names(StickyListHeadersListView list) {
        List<String> names = new ArrayList<>();
        StickyListHeadersAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list.getWrappedList()).findViewById(R.id.itemRaceView_name)).getText().toString());
        }
        return names;
    }

    /**
     * Races from the More tab: the sections list the races ahead that fit the user's condition, which the
     * condition screen sets (area North, marathons) and the server keeps; all races are searched by a
     * keyword and listed by the month picked, in the user's country.
     */
    @Test
    public void findRaces() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            a.findViewById(R.id.mainLayout_moreButton).performClick();
            await(() -> false, 300);
            click(a, R.id.fragMoreOptionNew_raceInfo);
            assertTrue(screen(a) instanceof RaceListFragmentNew);
            assertTrue(await(() -> interested(a).size() == 4, 5000));
            assertEquals(List.of("Lakeside 10K", "Valley Half Marathon", "Harbour City Marathon 2028", "Sunrise Coast Triathlon"),
                    interested(a));
            RecyclerView sections = (RecyclerView) view(a, R.id.fragRaceListNew_recycleList);

            row(rows(sections), a.getString(R.string.race_interested)).findViewById(R.id.itemRecyclerRaceCondition_frame).performClick();
            await(() -> screen(a) instanceof RaceConditionFragment, 3000);
            ((Spinner) view(a, R.id.fragRaceCondition_areaSpinner)).setSelection(1);
            ((CheckBox) view(a, R.id.fragRaceCondition_itemMarathon)).setChecked(true);
            click(a, R.id.fragRaceCondition_complete);
            assertTrue(await(() -> screen(a) instanceof RaceListFragmentNew
                    && interested(a).equals(List.of("Harbour City Marathon 2028")), 5000));
            JSONObject condition = server.races.conditionOf(server.accounts.findByEmail("runner@example.org").uid);
            assertEquals(1, condition.getInt("area_index"));
            assertEquals(1, condition.getJSONObject("race_item_info").getInt("TYPE_RACE_MARATHON"));
            assertEquals(0, condition.getJSONObject("race_item_info").getInt("TYPE_RACE_HALF"));

            RecyclerView list = (RecyclerView) view(a, R.id.fragRaceListNew_recycleList);
            row(rows(list), a.getString(R.string.item_all_race)).findViewById(R.id.itemRecyclerRaceHeader_frame).performClick();
            await(() -> screen(a) instanceof RaceListFragment, 3000);
            StickyListHeadersListView races = (StickyListHeadersListView) view(a, R.id.fragRaceList_stickyListView);
            // the months from now are fetched first: a month picked before they are in is dropped, and picked again
            for (int i = 0; i < 5 && !names(races).contains("Valley Half Marathon"); i++) {
                click(a, R.id.fragRaceList_date);
                SimpleDlg picker = (SimpleDlg) a.getSupportFragmentManager().findFragmentByTag("RaceListFragment");
                ((DatePickerView) picker.getChildView().getTag()).setDate(2028, 3, 1);
                picker.requireView().findViewById(R.id.action_btn).performClick();
                await(() -> names(races).contains("Valley Half Marathon"), 2000);
            }
            assertTrue(names(races).contains("Valley Half Marathon"));
            assertFalse(names(races).contains("Lakeside 10K"));

            EditText search = (EditText) view(a, R.id.fragRaceList_search);
            search.setText("marathon");
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertTrue(await(() -> names(races).size() == 3, 5000));
            assertEquals(List.of("Harbour City Marathon 2025", "Valley Half Marathon", "Harbour City Marathon 2028"), names(races));
        }
    }
}
