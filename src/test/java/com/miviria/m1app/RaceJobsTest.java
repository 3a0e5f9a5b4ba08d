package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.screen;
import static com.miviria.m1app.AppHarness.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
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
import androidx.work.WorkManager;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.connects.mwapiv1.MwRating;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RacePlan;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.CommentEditDlgFragment;
import com.miviria.m1app.frgs.EventsFragment;
import com.miviria.m1app.frgs.OnlineRaceListFragment;
import com.miviria.m1app.frgs.RaceConditionFragment;
import com.miviria.m1app.frgs.RaceDetailFragmentNew;
import com.miviria.m1app.frgs.RaceInfoMoreFragment;
import com.miviria.m1app.frgs.RecordEditFragment;
import com.miviria.m1app.frgs.RaceRecordEditFragmentNew;
import com.miviria.m1app.frgs.RaceRatingFragmentNew;
import com.miviria.m1app.frgs.RatingFragment;
import com.miviria.m1app.frgs.RecommendRacesFragment;
import com.miviria.m1app.frgs.RaceListFragment;
import com.miviria.m1app.frgs.RaceListFragmentNew;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.TimePickerView;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.numberPicker.TextPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.BackendServer;
import standin.backend.Races;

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
        // a looping banner carousel (AdapterSlideBanner) counts Integer.MAX_VALUE rows
        for (int i = 0; i < Math.min(adapter.getItemCount(), 100); i++) {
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
     * keyword and listed by the month picked.
     */
    @Test
    public void findRaces() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            AppHarness.tap(a, R.id.mainLayout_moreButton);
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
            // the user's profile names no country: the month's races of every country
            assertEquals(List.of("Lakeside 10K", "Valley Half Marathon"), names(races));

            EditText search = (EditText) view(a, R.id.fragRaceList_search);
            search.setText("marathon");
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertTrue(await(() -> names(races).size() == 3, 5000));
            assertEquals(List.of("Harbour City Marathon 2025", "Valley Half Marathon", "Harbour City Marathon 2028"), names(races));
        }
    }

    /** The chips of the race detail's items, each with whether it is the user's choice. */
    private static Map<String, Boolean> chips(MWMainActivity a) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        ViewGroup warp = (ViewGroup) view(a, R.id.viewRaceInfo_warpItems);
        for (int i = 0; i < warp.getChildCount(); i++) {
            TextView t = warp.getChildAt(i).findViewById(R.id.itemRaceGroupView_text);
            out.put(t.getText().toString(), t.isSelected());
        }
        return out;
    }

    private static View chip(MWMainActivity a, String label) {
        ViewGroup warp = (ViewGroup) view(a, R.id.viewRaceInfo_warpItems);
        for (int i = 0; i < warp.getChildCount(); i++) if (texts(warp.getChildAt(i)).contains(label)) return warp.getChildAt(i);
        throw new AssertionError("no chip " + label);
    }

    /** Opens a race's detail as the race list does (by its id) and waits for its header. */
    private static void openRace(MWMainActivity a, String raceId) {
        AppHarness.open(a, FragID.RACE_DETAIL_NEW, raceId);
        assertTrue(await(() -> screen(a).requireView().findViewById(R.id.viewRaceInfo_date) != null, 5000));
    }

    /** A race result uploaded as the app's record upload sends it: a record of a race item with its official time. */
    private static void uploadRaceRecord(MwPref pref, String itemId, String date, long seconds) {
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;
        tr._date_time_utc = Consts.getDateToLong(date);
        tr._time_interval = seconds;
        tr._distance_km = 42.2;
        tr.raceItemId = itemId;
        tr.raceOfficialTime = seconds;
        assertTrue(new MwRecord(pref).createTrainingRecord(tr, 8, 0).isOK());
    }

    /**
     * A race ahead shows its date, sign-up deadline, description, its items as chips with "not taking part"
     * chosen, and the scores of its past edition; its full information lists the organizer and each item's
     * start, place and fee. A race that is over offers to add a result until the user has one.
     */
    @Test
    public void raceDetail() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            openRace(a, "101");
            assertEquals("Harbour City Marathon 2028", AppHarness.text(a, R.id.fragRaceDetailNew_raceName));
            assertEquals("Race date: 2028-11-12 07:00:00", AppHarness.text(a, R.id.viewRaceInfo_date));
            assertTrue(AppHarness.text(a, R.id.viewRaceInfo_signup).startsWith("Sign-up deadline: 2028/10/01"));
            assertEquals("The harbour loop through the old town, now with a 10K.", AppHarness.text(a, R.id.viewRaceInfo_introduction));
            Map<String, Boolean> expected = new LinkedHashMap<>();
            expected.put(a.getString(R.string.item_race_not_participate), true);
            expected.put("42.2km", false);
            expected.put("21.1km", false);
            expected.put("10.0km", false);
            assertEquals(expected, chips(a));
            assertTrue(texts(view(a, R.id.viewRaceInfo_ratingFrame)).contains("2025"));
            assertEquals(View.GONE, view(a, R.id.viewRaceInfo_status).getVisibility());

            view(a, R.id.viewRaceInfo_introductionMore).performClick();
            await(() -> screen(a) instanceof RaceInfoMoreFragment, 3000);
            String more = String.join("\n", texts(screen(a).requireView()));
            for (String line : new String[]{"Organizer: Harbour City Athletics", "Start time: 07:00", "Start: Harbour Square", "Fee: 55", "10K"}) {
                assertTrue(line + " in " + more, more.contains(line));
            }

            openRace(a, "100");
            assertEquals(View.VISIBLE, view(a, R.id.viewRaceInfo_status).getVisibility());
            assertEquals(a.getString(R.string.item_add_new_record), AppHarness.text(a, R.id.viewRaceInfo_statusText));
            uploadRaceRecord(a.getPref(), "1001", "2025-11-16 07:00:00", 4 * 3600);
            openRace(a, "100");
            assertEquals(View.GONE, view(a, R.id.viewRaceInfo_status).getVisibility());
        }
    }

    /**
     * The user plans the half marathon with a comment from the detail's chips; a second user plans the
     * marathon, comments on the user's plan and likes it, and the plan list shows both plans with the comment
     * and the like; the user moves the plan to the marathon, then takes part no longer.
     */
    @Test
    public void planRace() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            String uid = a.getPref().getUid();
            openRace(a, "101");
            choose(a, "21.1km", "Aiming for 1:45");
            assertTrue(await(() -> chips(a).get("21.1km"), 5000));
            Races.Plan plan = server.races.planOf(uid, "101");
            assertEquals("1012", plan.itemId);
            assertEquals("Aiming for 1:45", plan.text);

            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            MwRace beas = new MwRace(bea);
            assertEquals(MwBase.ErrorType.OK, beas.addRacePlanNew("101", "1011", "See you there"));
            RacePlan mine = null;
            for (RacePlan p : RacePlan.getInstances(beas.getRacePlansNew("101", 0, 10).ret_str)) if (p.getOwner().name.equals("Runner")) mine = p;
            assertTrue(beas.addRacePlanComment(String.valueOf(mine.getPlanId()), "Good luck!").isOK());
            assertTrue(beas.setLikeRacePlan(String.valueOf(mine.getPlanId())).isOK());

            openRace(a, "101");
            ListView list = (ListView) view(a, R.id.fragRaceDetailNew_list);
            assertTrue(await(() -> rows(list).size() == 3, 5000));
            List<String> myRow = texts(row(rows(list), "Aiming for 1:45"));
            assertTrue(myRow.toString(), myRow.contains("Good luck!") && myRow.contains("Bea") && myRow.contains("Upcoming: 21.1km"));
            assertTrue(texts(row(rows(list), "See you there")).contains("Upcoming: 42.2km"));
            assertEquals(Set.of(server.accounts.findByEmail("bea@example.org").uid), plan.likes);
            assertEquals("Good luck!", plan.comments.get(0).text);

            choose(a, "42.2km", null);
            assertTrue(await(() -> chips(a).get("42.2km"), 5000));
            assertEquals("1011", server.races.planOf(uid, "101").itemId);
            choose(a, a.getString(R.string.item_race_not_participate), null);
            assertTrue(await(() -> chips(a).get(a.getString(R.string.item_race_not_participate)), 5000));
            assertNull(server.races.planOf(uid, "101"));
        }
    }

    /** Taps an item's chip on the race detail and confirms the plan dialog, with a comment if given. */
    private static void choose(MWMainActivity a, String label, String comment) {
        chip(a, label).performClick();
        await(() -> false, 300);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("RaceInfoView");
        if (comment != null) ((EditText) dialog.requireView().findViewById(R.id.DF_updateRacePlanComment)).setText(comment);
        dialog.requireView().findViewById(R.id.DF_updateRacePlanConfirm).performClick();
        await(() -> false, 300);
    }

    /**
     * The Me tab lists the user's race plans for races ahead, the nearest first with the days left, and one
     * opens its race; My races lists the races the user has run, in groups by distance, with the results.
     */
    @Test
    public void myRaces() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            MwRace race = new MwRace(pref);
            assertEquals(MwBase.ErrorType.OK, race.addRacePlanNew("101", "1013", "First 10K by the harbour"));
            assertEquals(MwBase.ErrorType.OK, race.addRacePlanNew("102", "1021", null));
            uploadRaceRecord(pref, "1001", "2025-11-16 07:00:00", 4 * 3600 + 5 * 60);
            uploadRaceRecord(pref, "1051", "2024-04-14 08:00:00", 52 * 60 + 30);
            MWMainActivity a = AppHarness.launch().get();

            ViewGroup plans = (ViewGroup) view(a, R.id.MyRacePlans_ll);
            assertTrue(await(() -> plans.getChildCount() == 2, 5000));
            assertEquals("03/19 Valley Half Marathon", ((TextView) plans.getChildAt(0).findViewById(R.id.race_name_txt)).getText().toString());
            assertEquals("11/12 Harbour City Marathon 2028", ((TextView) plans.getChildAt(1).findViewById(R.id.race_name_txt)).getText().toString());
            long days = Long.parseLong(((TextView) plans.getChildAt(0).findViewById(R.id.remain_day_num_txt)).getText().toString());
            assertTrue(days > 0 && days < 500);
            plans.getChildAt(0).performClick();
            assertTrue(await(() -> screen(a) instanceof RaceDetailFragmentNew
                    && AppHarness.text(a, R.id.fragRaceDetailNew_raceName).equals("Valley Half Marathon"), 5000));
            assertTrue(chips(a).get("21.1km"));

            AppHarness.open(a, FragID.MY_RACES_LIST, null);
            ListView list = (ListView) view(a, R.id.fragMyRacesList_list);
            assertTrue(await(() -> texts(list).contains("Riverside 10K 2024"), 5000));
            List<String> shown = texts(list);
            int marathons = shown.indexOf(a.getString(R.string.marathon)), others = shown.indexOf(a.getString(R.string.race_header_run_other));
            assertTrue(shown.toString(), marathons >= 0 && others > marathons);
            assertTrue(shown.indexOf("Harbour City Marathon 2025") > marathons && shown.indexOf("Harbour City Marathon 2025") < others);
            assertTrue(shown.contains("2025-11-16 04:05:00") && shown.contains("2024-04-14 00:52:30"));
            assertEquals("1013", server.races.planOf(pref.getUid(), "101").itemId);
        }
    }

    /**
     * A past edition's scores on a race's detail open its ratings: the average and count of the ratings given,
     * and each rating. The user, who ran it, rates it: without a score the rating screen asks for one and
     * sends nothing; with a score and a text the rating is kept and the average follows. The user likes a
     * second user's rating and comments on it.
     */
    @Test
    public void rateRace() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            uploadRaceRecord(pref, "1002", "2025-11-16 07:30:00", 2 * 3600);
            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            assertTrue(new MwRating(bea).addRaceRating("100", 4, "Flat and fast").isOK());
            MWMainActivity a = AppHarness.launch().get();

            openRatings(a);
            assertEquals("4.0", AppHarness.text(a, R.id.viewRatingHeader_averageStars));
            assertEquals("1 ratings", AppHarness.text(a, R.id.viewRatingHeader_raters));
            view(a, R.id.viewRatingHeader_addNew).performClick();
            assertTrue(await(() -> screen(a) instanceof RatingFragment, 3000));
            assertEquals("Harbour City Marathon 2025", AppHarness.text(a, R.id.ratingFrag_title));
            AppHarness.type(a, R.id.ratingFrag_desc, "Great crowd at the finish");
            click(a, R.id.ratingFrag_finish);
            assertEquals(a.getString(R.string.please_give_score_and_comment), ((EditText) view(a, R.id.ratingFrag_desc)).getError().toString());
            assertEquals(1, server.races.ratingsOf("100").size());

            click(a, R.id.ratingFrag_veryGood);
            click(a, R.id.ratingFrag_finish);
            assertTrue(await(() -> server.races.ratingsOf("100").size() == 2, 5000));
            assertEquals(5, server.races.ratingsOf("100").get(1).score);

            openRatings(a);
            assertEquals("4.5", AppHarness.text(a, R.id.viewRatingHeader_averageStars));
            ListView list = (ListView) view(a, R.id.fragRaceRatingNew_list);
            assertTrue(await(() -> texts(list).contains("Great crowd at the finish") && texts(list).contains("Flat and fast"), 5000));
            View beas = row(rows(list), "Flat and fast");
            beas.findViewById(R.id.viewLikeAndComment_likeFrame).performClick();
            beas.findViewById(R.id.viewLikeAndComment_comment).performClick();
            ((EditText) beas.findViewById(R.id.viewLikeAndComment_message)).setText("Agreed, a fast course");
            beas.findViewById(R.id.viewLikeAndComment_confirm).performClick();
            Races.Rating rating = server.races.ratingsOf("100").get(0);
            assertTrue(await(() -> rating.likes.contains(pref.getUid()) && rating.comments.size() == 1, 5000));
            assertEquals("Agreed, a fast course", rating.comments.get(0).text);
            assertTrue(await(() -> texts(beas).contains("Agreed, a fast course"), 3000));
        }
    }

    /** From the next edition's detail, taps the 2025 edition's scores, which open its ratings. */
    private static void openRatings(MWMainActivity a) {
        openRace(a, "101");
        row(List.of(((ViewGroup) view(a, R.id.viewRaceInfo_ratingFrame)).getChildAt(0)), "2025")
                .findViewById(R.id.viewRatingHistory_frame).performClick();
        assertTrue(await(() -> screen(a) instanceof RaceRatingFragmentNew, 5000));
    }

    /** Holds the named endpoints' answers until held is counted down; answered is set once one goes out. */
    private static void hold(BackendServer server, CountDownLatch held, AtomicBoolean answered, String... names) {
        Map<String, BackendServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        for (String name : names) {
            BackendServer.Endpoint real = endpoints.get(name);
            server.register(name, q -> {
                held.await(5, TimeUnit.SECONDS);
                answered.set(true);
                return real.handle(q);
            });
        }
    }

    /** Ratings opened by race id (as a link does) show while the race is on its way, and its name once it comes. */
    @Test
    public void ratingsByIdOpenWhileTheRaceLoads() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            CountDownLatch held = new CountDownLatch(1);
            AtomicBoolean answered = new AtomicBoolean();
            hold(server, held, answered, "getRaceById.php");
            AppHarness.open(a, FragID.RACE_RATING_LIST, "100");
            assertTrue(screen(a) instanceof RaceRatingFragmentNew);
            assertFalse("the screen waited for its race", answered.get());
            held.countDown();
            assertTrue(await(() -> "Harbour City Marathon 2025".equals(AppHarness.text(a, R.id.fragRaceRatingNew_raceName)), 5000));
        }
    }

    /**
     * Recommended races from the More tab list the races still ahead with how many plan each; planning one
     * from its dialog shows the item chosen on its row and adds it to the user's races.
     */
    @Test
    public void recommendedRaces() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            assertEquals(MwBase.ErrorType.OK, new MwRace(bea).addRacePlanNew("102", "1022", null));
            AppHarness.tap(a, R.id.mainLayout_moreButton);
            click(a, R.id.fragMoreOptionNew_recommendRace);
            assertTrue(await(() -> screen(a) instanceof RecommendRacesFragment, 5000));
            RecyclerView list = (RecyclerView) view(a, R.id.fragRecommendRaces_list);
            List<String> names = new ArrayList<>();
            for (View r : rows(list)) names.add(((TextView) r.findViewById(R.id.itemRecycleRecommendRace_name)).getText().toString());
            assertEquals(List.of("Lakeside 10K", "Valley Half Marathon", "Harbour City Marathon 2028", "Sunrise Coast Triathlon"), names);
            assertEquals("1", ((TextView) rows(list).get(1).findViewById(R.id.itemRecycleRecommendRace_joinNumber)).getText().toString());

            View valley = list.findViewHolderForAdapterPosition(1).itemView;
            valley.findViewById(R.id.itemRecycleRecommendRace_frame).performClick();
            await(() -> false, 300);
            DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AdapterRecommendRaces");
            ((TextPicker) dialog.requireView().findViewById(R.id.DF_updateRacePlanPicker)).setValue(1);
            dialog.requireView().findViewById(R.id.DF_updateRacePlanConfirm).performClick();
            TextView item = valley.findViewById(R.id.itemRecycleRecommendRace_item);
            assertTrue(await(() -> item.getVisibility() == View.VISIBLE, 5000));
            assertEquals("21.1km", item.getText().toString());
            assertEquals("1021", server.races.planOf(a.getPref().getUid(), "102").itemId);
        }
    }

    /** A recommended race's plan dialog left open when the screen is recreated (as on rotation) closes, the app running on. */
    @Test
    public void recommendedRacePlanOpenWhenRecreated() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            ActivityController<MWMainActivity> c = AppHarness.launch();
            MWMainActivity a = c.get();
            AppHarness.tap(a, R.id.mainLayout_moreButton);
            click(a, R.id.fragMoreOptionNew_recommendRace);
            assertTrue(await(() -> screen(a) instanceof RecommendRacesFragment, 5000));
            RecyclerView list = (RecyclerView) view(a, R.id.fragRecommendRaces_list);
            assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemRecycleRecommendRace_frame).performClick();
            AppHarness.dialog(a, "AdapterRecommendRaces");
            c.recreate();
            await(() -> false, 300);
            assertNull(c.get().getSupportFragmentManager().findFragmentByTag("AdapterRecommendRaces"));
        }
    }

    /** The Me tab's online races list those of the catalogue running today, with their sign-up state. */
    @Test
    public void onlineRaces() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            view(a, R.id.homeFrag_onlineRace).performClick();
            assertTrue(await(() -> screen(a) instanceof OnlineRaceListFragment, 3000));
            RecyclerView list = (RecyclerView) view(a, R.id.fragOnlineRace_list);
            assertTrue(await(() -> list.getAdapter().getItemCount() == 2, 5000));
            assertEquals(List.of(a.getString(R.string.sign_up_status_unsigned), a.getString(R.string.sign_up_status_close)), texts(list));
            assertEquals(3, server.catalogue.getJSONObject("races").getJSONArray("online_races").length());
        }
    }

    /**
     * The race calendar (EventsFragment) opens while its country and city lists are still on their way, and its
     * country picker lists the catalogue's countries once they come.
     */
    @Test
    public void raceCalendarOpensWhileItsListsLoad() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            CountDownLatch held = new CountDownLatch(1);
            AtomicBoolean answered = new AtomicBoolean();
            hold(server, held, answered, "getCountryList.php", "getCityList.php");
            AppHarness.open(a, FragID.EVENT_LIST, null);
            assertTrue(screen(a) instanceof EventsFragment);
            assertFalse("the screen waited for its lists", answered.get());
            held.countDown();
            Spinner countries = (Spinner) view(a, R.id.event_spinner_country);
            assertTrue(await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 3, 5000));
            assertEquals("Taiwan", countries.getAdapter().getItem(0));
        }
    }

    /**
     * Race results of a race that is over. Its detail's "add a result" opens the record form: the finish time
     * picked is kept as the race item's record and sent to the upload. The result form sends the item, the
     * official time, the ranks and a description, which the server keeps: the race then counts as run, its page
     * lists its results, a second user's too, and the Me tab counts the user's races, whose entry opens My races
     * with it.
     */
    @Test
    public void raceResults() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            String uid = a.getPref().getUid();
            openRace(a, "100");
            view(a, R.id.viewRaceInfo_status).performClick();
            assertTrue(await(() -> screen(a) instanceof RaceRecordEditFragmentNew, 3000));
            pickTime(a, R.id.raceGrade_gradeTime, 3, 58, 20);
            MyTracksProviderUtils tracks = MyTracksProviderUtils.Factory.get(a);
            long before = tracks.getLastTrainingId();
            click(a, R.id.recordEditFrag_ok);
            Training saved = tracks.getTraining(tracks.getLastTrainingId());
            assertTrue(tracks.getLastTrainingId() > before);
            assertEquals("1001", saved.getRaceItemId());
            assertEquals(3 * 3600 + 58 * 60 + 20, saved.getRaceOfficialTime());
            assertTrue(await(() -> {
                try {
                    return !WorkManager.getInstance(a).getWorkInfosByTag("TrUploadWorker").get().isEmpty();
                } catch (Exception e) {
                    return false;
                }
            }, 3000));

            Race race = Race.getInstancesNew(new MwRace(a.getPref()).getRaceById("100").ret_str);
            AppHarness.open(a, FragID.RACE_RECORD, race);
            pickTime(a, R.id.sport_time_txt, 3, 58, 20);
            AppHarness.type(a, R.id.total_attend_num_edit, "8000");
            AppHarness.type(a, R.id.total_rank_edit, "812");
            AppHarness.type(a, R.id.group_attend_num_edit, "900");
            AppHarness.type(a, R.id.group_rank_edit, "95");
            AppHarness.type(a, R.id.sport_desc_edit, "Negative split");
            view(a, R.id.mw_send_btn).performClick();
            assertTrue(await(() -> server.races.resultsOf(uid).size() == 1, 5000));
            Races.Result result = server.races.resultsOf(uid).get(0);
            assertEquals("1001", result.itemId);
            assertEquals(3 * 3600 + 58 * 60 + 20, result.officialTime);
            assertEquals(8000, result.totalPeople);
            assertEquals(812, result.totalRank);
            assertEquals(95, result.groupRank);
            assertEquals("Negative split", result.description);

            // the result form closes the app, as its send button does; the next start shows the result
            MWMainActivity b = AppHarness.launch().get();
            bibNumberOfManualRaceRecord(b, server);
            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            uploadRaceRecord(bea, "1002", "2025-11-16 07:30:00", 2 * 3600);
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the results' first page is "before now"
            openRace(b, "100");
            assertEquals(View.GONE, view(b, R.id.viewRaceInfo_status).getVisibility());
            ListView results = (ListView) view(b, R.id.fragRaceDetailNew_list);
            // the race's results under its header: both users' race records, newest first
            assertTrue(await(() -> results.getCount() == 3, 5000));
            assertEquals("1002", server.records.of(bea.getUid()).get(0).raceItemId);
            assertEquals(42.195, server.records.of(uid).get(0).distanceKm, 0.001); // the marathon item's, for a finish time
            assertEquals(List.of("Bea", "Runner"), List.of(texts(rows(results).get(1)).get(0), texts(rows(results).get(2)).get(0)));
            // the form's record (workout type 0) counts as running: its card's month total holds the race's km
            assertEquals(0, server.records.of(uid).get(0).typeId);
            TextView monthTotal = rows(results).get(2).findViewById(R.id.dailyRecordItem_monthValue);
            assertEquals("42.20", monthTotal.getText().toString());
            AppHarness.tap(b, R.id.mainLayout_meButton);
            assertTrue(await(() -> AppHarness.text(b, R.id.homeFrag_numberOfRace).equals(b.getString(R.string.home_races_count, 2)), 5000));
            click(b, R.id.homeFrag_myRaces);
            assertTrue(await(() -> texts(view(b, R.id.fragMyRacesList_list)).contains("2025-11-16 03:58:20"), 5000));
        }
    }

    /** A race result sent with a rank left empty is not sent: the form stays with what was typed, and says so. */
    @Test
    public void raceResultWithAnEmptyRankStays() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            Race race = Race.getInstancesNew(new MwRace(a.getPref()).getRaceById("100").ret_str);
            AppHarness.open(a, FragID.RACE_RECORD, race);
            AppHarness.type(a, R.id.total_attend_num_edit, "8000");
            AppHarness.type(a, R.id.sport_desc_edit, "Negative split");
            click(a, R.id.mw_send_btn);
            assertFalse(a.isFinishing());
            assertEquals("Negative split", AppHarness.text(a, R.id.sport_desc_edit));
            assertEquals(a.getString(R.string.item_please_complete_the_information), ShadowToast.getTextOfLatestToast());
            assertTrue(server.races.resultsOf(a.getPref().getUid()).isEmpty());
        }
    }

    /** A certificate picked for a race result and then removed leaves the form, its row hidden. */
    @Test
    public void raceResultCertificateRemoved() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            MWMainActivity a = start(server);
            Race race = Race.getInstancesNew(new MwRace(a.getPref()).getRaceById("100").ret_str);
            AppHarness.open(a, FragID.RACE_RECORD, race);
            File cert = File.createTempFile("cert", ".png", a.getCacheDir());
            click(a, R.id.add_cert_imgbtn);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cert)));
            ViewGroup certs = (ViewGroup) view(a, R.id.cert_layout);
            assertEquals(1, certs.getChildCount());
            certs.getChildAt(0).findViewById(R.id.remove_btn).performClick();
            AppHarness.dialog(a, "RaceRecordEditView").findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
            await(() -> false, 300);
            assertEquals(0, certs.getChildCount());
            assertEquals(View.GONE, certs.getVisibility());
        }
    }

    /** Picks a time in the time dialog that a tap on the view opens. */
    private static void pickTime(MWMainActivity a, int id, int h, int m, int s) {
        click(a, id);
        SimpleDlg dlg = (SimpleDlg) a.getSupportFragmentManager().findFragmentByTag(SimpleDlg.TAG);
        ((TimePickerView) dlg.getChildView().getTag()).setTime(h, m, s);
        dlg.requireView().findViewById(R.id.action_btn).performClick();
        await(() -> false, 200);
    }

    /**
     * A record added by hand as a race of 2025-11-16: the race, which analyses results, asks for the bib
     * number, which the server keeps for the race item; the race not yet rated, the rating screen follows.
     */
    private static void bibNumberOfManualRaceRecord(MWMainActivity a, BackendServer server) {
        RecordEditActivity e = Robolectric.buildActivity(RecordEditActivity.class, new Intent(a, RecordEditActivity.class)).setup().get();
        View form = e.getSupportFragmentManager().findFragmentById(R.id.content_view).requireView();
        Spinner races = form.findViewById(R.id.raceOption_raceNameSpinner), items = form.findViewById(R.id.raceOption_raceItemSpinner);
        assertTrue(await(() -> ((Spinner) form.findViewById(R.id.raceOption_countrySpinner)).getAdapter() != null, 5000));
        // the sport type picker a record added by hand opens with: running, the first
        CommentEditDlgFragment types = (CommentEditDlgFragment) e.getSupportFragmentManager().findFragmentByTag(SimpleDlg.TAG);
        ((ViewGroup) ((ViewGroup) types.getChildView()).getChildAt(0)).getChildAt(0).performClick();
        await(() -> false, 200);
        form.findViewById(R.id.sport_date_txt).performClick();
        await(() -> false, 200);
        SimpleDlg date = (SimpleDlg) e.getSupportFragmentManager().findFragmentByTag(SimpleDlg.TAG);
        ((DatePickerView) date.getChildView().getTag()).setDate(2025, 11, 16);
        date.requireView().findViewById(R.id.action_btn).performClick();
        await(() -> false, 200);
        form.findViewById(R.id.recordTypeRace).performClick();
        assertTrue(await(() -> races.getAdapter() != null && races.getAdapter().getCount() == 2, 5000));
        // the race spinner shows its first entry (the prompt) before another is picked
        assertTrue(await(() -> races.getChildCount() > 0, 3000));
        await(() -> false, 300);
        races.setSelection(1);
        assertTrue(await(() -> items.getAdapter().getCount() == 3, 3000));
        items.setSelection(1);
        form.findViewById(R.id.raceGrade_gradeTime).performClick();
        await(() -> false, 200);
        SimpleDlg time = (SimpleDlg) e.getSupportFragmentManager().findFragmentByTag(SimpleDlg.TAG);
        ((TimePickerView) time.getChildView().getTag()).setTime(3, 58, 20);
        time.requireView().findViewById(R.id.action_btn).performClick();
        await(() -> false, 200);
        form.findViewById(R.id.recordEditFrag_ok).performClick();
        await(() -> false, 200);
        DialogFragment bib = (DialogFragment) e.getSupportFragmentManager().findFragmentByTag(RecordEditFragment.TAG);
        ((EditText) bib.requireView().findViewById(R.id.dialogFragSimpleEditText_content)).setText("A1234");
        bib.requireView().findViewById(R.id.dialogFragSimpleEditText_confirm).performClick();
        String uid = a.getPref().getUid();
        assertTrue(await(() -> server.races.bibOf(uid, "100") != null, 5000));
        assertEquals("A1234", server.races.bibOf(uid, "100").number);
        assertEquals("1001", server.races.bibOf(uid, "100").itemId);
        assertTrue(await(() -> e.getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof RatingFragment, 5000));
    }
}
