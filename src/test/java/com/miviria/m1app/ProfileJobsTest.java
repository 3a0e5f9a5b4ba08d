/*
 * Drives the app's More tab, settings, profile editor, goal editor, shoes and bikes screens,
 * feedback list, web pages and upgrade notice under Robolectric against a BackendServer that each
 * test starts on its own. Each test seeds data through the app's own Mw* API classes or the
 * server, launches MWMainActivity with AppHarness, acts on views, and checks the server's stored
 * maps and the screen. setUp must run first: it points the app at the new server and logs one user
 * in, whose uid keys the server's per-user state. Many checks poll with AppHarness.await because
 * the app loads and saves in the background.
 */
package com.miviria.m1app;

import static com.miviria.m1app.AppHarness.on;
import static com.miviria.m1app.AppHarness.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEquipment;
import com.miviria.m1app.connects.mwapiv1.MwFeedbackNew;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.BikesFragment;
import com.miviria.m1app.frgs.DialogFragmentMessage;
import com.miviria.m1app.frgs.GoalEditFragment;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.MyMessageFragment;
import com.miviria.m1app.frgs.NormalSetupFragment;
import com.miviria.m1app.frgs.PersonalEditFragment;
import com.miviria.m1app.frgs.ShoesEditFragmentNew;
import com.miviria.m1app.frgs.ShoesFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.WeightManageFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.frgs.utils.UrCommitFeedbackTask;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.DatePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.backend.Accounts;
import standin.backend.BackendServer;
import standin.backend.Profile;
import standin.backend.Records;

/** The jobs of the More tab, settings, profile, goals, shoes, bikes, feedback, web pages and upgrade notice. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Started afresh in setUp and closed in tearDown, so no test sees another test's shoes, bikes,
     * goals or feedback.
     */
    private BackendServer server;
    /**
     * Preferences of the logged-in user; the Mw* API objects built from it act as that user.
     */
    private MwPref me;
    /**
     * The key under which the server files this user's privacy, goals, default shoes and default
     * bike.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Robolectric's clock, which android.text.format.Time reads, starts in 1970: the device shows today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The order matters: the app is pointed at this server before the login, so the account
        // and every later call go to it.
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        // The login happens before any test launches the activity, so each launch opens as this
        // user.
        me = AppHarness.loggedIn("Pat Profile", "pat@example.com", "pw-pat");
        uid = me.getUid();
    }

    @After
    public void tearDown() {
        // Closing the server after each test leaves the next setUp free to start a new one.
        server.close();
    }

    /** The content of a dialog the app shows under the given tag. */
    /** Uploads a record as the app's manual add fills it, through the app's own MwRecord. */
    private void upload(int type, long seconds, double km, String shoesId) {
        // The record is filled the way the manual add fills it; a null shoesId leaves the record
        // without shoes.
        TrainingRecord tr = new TrainingRecord();
        tr._workout_type = type;
        // The record's time is held in milliseconds, so an upload made for now-3600 seconds is
        // stored as that value times 1000.
        tr._date_time_utc = seconds * 1000;
        tr._distance_km = km;
        // Every uploaded record lasts 3600 seconds; only the distance and the shoes vary between
        // the tests' uploads.
        tr._time_interval = 3600;
        tr._shoed_id = shoesId;
        // Checking isOK here makes a refused upload fail at once instead of showing up later as a
        // wrong distance or percentage.
        assertTrue(new MwRecord(me).createTrainingRecord(tr, 8, 0).isOK());
    }

    private static File picture(String name) throws Exception {
        // The file sits in the app's cache directory, where the app can read it back as a chosen
        // photo or attachment.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 16 by 16 PNG gives the upload paths a decodable image rather than an empty
            // file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The More tab's entries, and the Me tab's shoes and bikes, open their screens; the mall member
     * area is offered to a user whose profile on the server is in a country the mall serves. The More tab
     * counts the coupons left to use, the unread messages from Bea, and this year's races (the two online
     * races that run through it).
     */
    @Test
    public void moreTabEntriesOpenTheirScreens() throws Exception {
        // Country 1 is saved on the server before the launch, so the More tab finds a country that
        // the mall serves on its first load.
        UserProfile profile = me.getUserProfile();
        profile.country_id = 1;
        assertTrue(new MwUser(me).updateUserInfo(profile, null).isOK());
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // The other user sends two messages, and both stay unread; the check further down counts
        // them on the server before the badge is read.
        assertTrue(new MwMessage(bea).addMessage(Long.parseLong(uid), 0, 0, "Hi Pat", null).isOK());
        assertTrue(new MwMessage(bea).addMessage(Long.parseLong(uid), 0, 0, "Run at 7?", null).isOK());
        // The launch comes after all the seeding, so the first loads of the Me and More tabs
        // already see it.
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.click(a, R.id.homeFrag_myShoes);
        on(a, ShoesFragment.class);
        // Going back returns to the Me tab, where the bikes entry lives.
        a.onBackPressed();
        AppHarness.click(a, R.id.homeFrag_myBikes);
        on(a, BikesFragment.class);

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        // The expected coupon label follows the catalogue: three coupons there would give the item
        // label followed by "(3)" after the slash.
        String coupons = "/" + a.getString(R.string.item_coupons) + "(" + server.catalogue.getJSONObject("mall").getJSONArray("coupons").length() + ")";
        // Both texts fill in only after background loads, so they are polled together for up to
        // five seconds.
        assertTrue(AppHarness.await(() -> AppHarness.text(a, R.id.fragMoreOptionNew_mallTop).equals(coupons)
                && !AppHarness.text(a, R.id.fragMoreOptionNew_yearRaces).isEmpty(), 5000));
        // Unread means status 0 and addressed to this user; two such messages are what the badge
        // should count.
        assertEquals(2, server.people.messages(uid, bea.getUid()).stream().filter(m -> m.to.equals(uid) && m.status == 0).count());
        // The unread badge is the second child of the message entry's parent, so it is reached
        // through the parent layout.
        View badge = ((ViewGroup) AppHarness.view(a, R.id.fragMoreOptionNew_message).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());
        // The year-total label is formatted with the current year, which holds only because setUp
        // moved Robolectric's clock to now.
        assertEquals(a.getString(R.string.more_option_new_year_total, String.valueOf(LocalDate.now().getYear())),
                AppHarness.text(a, R.id.fragMoreOptionNew_yearTotal));
        assertEquals("2", AppHarness.text(a, R.id.fragMoreOptionNew_yearRaces));
        AppHarness.click(a, R.id.fragMoreOptionNew_setting);
        on(a, NormalSetupFragment.class);
        AppHarness.click(a, R.id.fragNormalSetup_personalInfo);
        on(a, PersonalEditFragment.class);
        // Each More tap returns to the More tab first, so the next entry is clicked on the screen
        // that holds it.
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_weightManage);
        on(a, WeightManageFragment.class);
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_feedback);
        on(a, MyMessageFragment.class);
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        // Checked right before the mall entry is opened: the server still keeps country 1, which
        // is the condition for the mall screen opening.
        assertEquals("1", server.accounts.findByEmail("pat@example.com").profile.get("country_id"));
        AppHarness.click(a, R.id.fragMoreOptionNew_frameMall);
        on(a, MwMallFragment.class);
    }

    /**
     * The default privacy chosen in the settings is kept by the server and shown on the next open; the
     * workout settings keep their change on the device the same way.
     */
    @Test
    public void privacyChoiceIsKeptAndShownOnTheNextOpen() {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_setting);
        on(a, NormalSetupFragment.class);
        Spinner privacy = (Spinner) AppHarness.view(a, R.id.fragNormalSetup_personalPrivacyType);
        // The condition is never true and the result is ignored, so this only pauses; the stored
        // choice must land first, or its late selection could overwrite the pick made next.
        AppHarness.await(() -> false, 1000); // the stored choice lands first (GetPrivacySettingTask selects it)
        privacy.setSelection(2); // "Friends"
        // Spinner position 2 reaches the server as privacy value 3, so the stored value is one
        // above the position.
        assertTrue(AppHarness.await(() -> Integer.valueOf(3).equals(server.profile.privacy.get(uid)), 5000));

        a.onBackPressed();
        AppHarness.click(a, R.id.fragMoreOptionNew_setting);
        Spinner again = (Spinner) AppHarness.view(a, R.id.fragNormalSetup_personalPrivacyType);
        // On the next open the screen reads 3 back from the server and selects position 2 again.
        assertTrue(AppHarness.await(() -> again.getSelectedItemPosition() == 2, 5000));
        assertEquals("Friends", again.getSelectedItem());
        // A further pause and a second read show that reopening the screen did not write a
        // different value back.
        AppHarness.await(() -> false, 500);
        assertEquals(Integer.valueOf(3), server.profile.privacy.get(uid));

        // The workout settings keep their state on the device; voice encouragement starts ticked.
        AppHarness.open(a, FragID.SETTING, null);
        assertTrue(((CheckBox) AppHarness.view(a, R.id.voice_encouragement_chk)).isChecked());
        AppHarness.click(a, R.id.voice_encouragement_chk);
        a.onBackPressed();
        AppHarness.open(a, FragID.SETTING, null);
        assertFalse(((CheckBox) AppHarness.view(a, R.id.voice_encouragement_chk)).isChecked());
        assertTrue(((CheckBox) AppHarness.view(a, R.id.metronome_chk)).isChecked());
        // The cleared box is read back from MwPref, which shows that the change was kept locally.
        assertFalse(me.getServiceWorkoutVoiceEncouragement());
    }

    /**
     * Name, photo, birthday, gender, height, weight and country edited on the profile screen, then the
     * city among the chosen country's cities, are kept by the server and shown on the Me tab.
     */
    @Test
    public void profileEditIsKeptAndShownOnTheMeTab() throws Exception {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_setting);
        AppHarness.click(a, R.id.fragNormalSetup_personalInfo);
        on(a, PersonalEditFragment.class);
        Spinner country = (Spinner) AppHarness.view(a, R.id.user_country_spinner);
        // The country list fills from the server; the test waits for its three entries before it
        // selects one.
        assertTrue(AppHarness.await(() -> country.getCount() == 3, 5000));
        AppHarness.type(a, R.id.user_name_edit, "Pat Runner");
        AppHarness.type(a, R.id.personalEditView_heightText, "172");
        AppHarness.type(a, R.id.user_weight_edit, "64.5");
        ((Spinner) AppHarness.view(a, R.id.user_gender_spinner)).setSelection(1);
        // Country position 1, "Japan", is stored as country_id "2" in the check below, one above
        // the position.
        country.setSelection(1);
        assertEquals("Japan", country.getSelectedItem());
        AppHarness.click(a, R.id.user_date_txt);
        View date = dialog(a, "simple_dlg_tag");
        ((DatePickerView) ((ViewGroup) date.findViewById(R.id.child_layout)).getChildAt(0).getTag()).setDate(1990, 5, 17);
        date.findViewById(R.id.action_btn).performClick();
        // The photo arrives the way a picker result does, as a broadcast carrying the file's path
        // under PREF_CHOOSE_PHOTO.
        a.sendBroadcast(new Intent("PREF_CHOOSE_PHOTO").setPackage(a.getPackageName())
                .putExtra("PREF_CHOOSE_PHOTO", picture("me.png").getPath()));
        // A pause, so the receiver has taken in the photo before the save is pressed.
        AppHarness.await(() -> false, 300);
        AppHarness.click(a, R.id.mw_send_btn);

        // The account's live profile map on the server, so the awaits below see it change as the
        // save lands.
        Map<String, String> kept = server.accounts.findByEmail("pat@example.com").profile;
        assertTrue(AppHarness.await(() -> "Pat Runner".equals(kept.get("name")), 5000));
        // The typed height "172" is stored as "172.0", so it goes through a floating-point value
        // on its way.
        assertEquals("172.0", kept.get("height"));
        assertEquals("64.5", kept.get("weight"));
        assertEquals("1", kept.get("gender_id"));
        assertEquals("2", kept.get("country_id"));
        assertEquals("1990/5/17", kept.get("birth_year") + "/" + kept.get("birth_month") + "/" + kept.get("birth_day"));
        // After the upload the image URL points under the server's file path.
        assertTrue(kept.get("img_url").contains("/files/"));
        on(a, HomeFragment.class);
        assertTrue(AppHarness.await(() -> AppHarness.text(a, R.id.homeFrag_profileText).contains("Pat Runner"), 5000));

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_setting);
        AppHarness.click(a, R.id.fragNormalSetup_personalInfo);
        Spinner city = (Spinner) AppHarness.view(a, R.id.user_city_spinner);
        // The city list loads the chosen country's cities; position 1, "Osaka", is expected to be
        // stored as city_id 202.
        assertTrue(AppHarness.await(() -> city.getCount() == 2, 5000));
        city.setSelection(1);
        assertEquals("Osaka", city.getSelectedItem());
        // a date scrolled to in the dialog and then cancelled is not saved
        AppHarness.click(a, R.id.user_date_txt);
        date = dialog(a, "simple_dlg_tag");
        ((DatePickerView) ((ViewGroup) date.findViewById(R.id.child_layout)).getChildAt(0).getTag()).setDate(2001, 2, 3);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dlg_tag")).requireDialog().cancel();
        AppHarness.click(a, R.id.mw_send_btn);
        assertTrue(AppHarness.await(() -> "202".equals(kept.get("city_id")), 5000));
        // The birthday is still 1990/5/17 after the save, so the 2001 date scrolled to before the
        // cancel was dropped.
        assertEquals("1990/5/17", kept.get("birth_year") + "/" + kept.get("birth_month") + "/" + kept.get("birth_day"));
        // The device's own copy of the profile is updated as well, not only the server's.
        assertEquals(202, me.getUserProfile().city_id);
        assertEquals("Pat Runner", me.getUserProfile().name);
    }

    /** A profile save with a new photo that the server refuses leaves the user on the profile screen with the edits. */
    @Test
    public void refusedProfileSaveStaysOnTheProfileScreen() throws Exception {
        // An AtomicBoolean, because the handler runs on the server's thread and the test polls it
        // from its own.
        AtomicBoolean refused = new AtomicBoolean();
        // The handler replaces the server's updateUserInfo.php answer with a refusal for every
        // call, so no profile save can succeed in this test.
        server.register("updateUserInfo.php", r -> {
            refused.set(true);
            throw new BackendServer.Refusal(Accounts.FAIL, "Not now.");
        });
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.open(a, FragID.PERSONAL_EDIT, null);
        AppHarness.type(a, R.id.user_name_edit, "Pat Runner");
        a.sendBroadcast(new Intent("PREF_CHOOSE_PHOTO").setPackage(a.getPackageName())
                .putExtra("PREF_CHOOSE_PHOTO", picture("me.png").getPath()));
        AppHarness.await(() -> false, 300);
        AppHarness.click(a, R.id.mw_send_btn);
        assertTrue(AppHarness.await(refused::get, 5000));
        // A pause after the refusal lets any navigation the app would make happen before the
        // screen is checked.
        AppHarness.await(() -> false, 500);
        on(a, PersonalEditFragment.class);
        // The typed name is still in the field, so the failed save did not reset the form.
        assertEquals("Pat Runner", AppHarness.text(a, R.id.user_name_edit));
    }

    /**
     * A user who had a goal last month is asked by the server for this month's; the goal typed on the
     * screen the app opens is kept, and the Me tab shows the month's uploaded run distance against it.
     */
    @Test
    public void goalSetForTheMonthIsShownAgainstTheMonthsRuns() {
        // A goal for last month only is what makes the server ask for this month's goal at launch.
        LocalDate last = LocalDate.now().minusMonths(1), now = LocalDate.now();
        UserProfile.Goal earlier = new UserProfile.Goal();
        earlier.year = last.getYear();
        earlier.month = last.getMonthValue();
        earlier.run_goal = 50;
        assertTrue(new MwUser(me).setUserGoal(earlier).isOK());
        long seconds = System.currentTimeMillis() / 1000;
        // Both runs are uploaded for an hour or two before now, 12.5 and 2.5 km, adding up to 15
        // km for the month.
        upload(Records.RUN, seconds - 3600, 12.5, null);
        upload(Records.RUN, seconds - 7200, 2.5, null);

        MWMainActivity a = AppHarness.launch().get();
        // The app opens the goal editor on its own at launch, with no click.
        on(a, GoalEditFragment.class);
        assertEquals("A new month has begun: set this month's goal.", AppHarness.text(a, R.id.goalEditFrag_cheerUpText));
        // Typing waits until the loading view is gone, so the loaded goal cannot overwrite the
        // typed value.
        assertTrue(AppHarness.await(() -> a.findViewById(R.id.goalEditFrag_loading).getVisibility() == View.GONE, 5000));
        AppHarness.type(a, R.id.goalEditFrag_runGoalText, "60");
        AppHarness.click(a, R.id.goalEditFrag_complete);

        // Goals are keyed by year, a dash and the unpadded month number, so a March goal has 3
        // after the dash.
        String month = now.getYear() + "-" + now.getMonthValue();
        assertTrue(AppHarness.await(() -> server.profile.goals.get(uid).containsKey(month), 5000));
        // Element 0 of the stored goal array holds the run goal.
        assertEquals(60.0, server.profile.goals.get(uid).get(month)[0], 0);
        on(a, HomeFragment.class);
        TextView percent = a.findViewById(R.id.homeFrag_runPercentage);
        // 15 km run against a 60 km goal gives 15 / 60 = 25%.
        assertTrue(AppHarness.await(() -> "25%".equals(percent.getText().toString()), 5000));
        assertEquals("15 km", AppHarness.text(a, R.id.homeFrag_runValue));
    }

    /** The shoes a user has, by "brand model". */
    private Profile.Shoes pair(String name) {
        // Matches on brand and model joined by one space and returns the first match, or null when
        // no pair matches.
        for (Profile.Shoes s : server.profile.shoes) if ((s.brand + " " + s.model).equals(name)) return s;
        return null;
    }

    /** A row of the shoes list (ShoesFragment) as the list shows it. */
    private static View shoesRow(MWMainActivity a, int i) {
        ListView list = (ListView) AppHarness.view(a, R.id.fragShoes_list);
        // The adapter builds a fresh row with no view to recycle, so the row reflects the
        // adapter's data at the moment of the call.
        return list.getAdapter().getView(i, null, list);
    }

    /** Adds Mizuno Wave, 100 km run before, on the older shoes editor, ticked as the default pair or not. */
    private static void addOnOlderEditor(MWMainActivity a, boolean isDefault) {
        // The older editor opens directly by FragID; its add button shows the pair form in a
        // dialog.
        AppHarness.open(a, FragID.SHOES_EDIT, null);
        AppHarness.click(a, R.id.add_shoes_img);
        View form = dialog(a, "simple_dlg_tag");
        ((EditText) form.findViewById(R.id.viewShoesEdit_brand)).setText("Mizuno");
        ((EditText) form.findViewById(R.id.viewShoesEdit_model)).setText("Wave");
        ((EditText) form.findViewById(R.id.viewShoesEdit_initDist)).setText("100");
        // When isDefault is false the default box is left untouched.
        if (isDefault) ((CheckBox) form.findViewById(R.id.viewShoesEdit_default)).setChecked(true);
        form.findViewById(R.id.action_btn).performClick();
    }

    private static String rowText(View row, int id) {
        // Reads a TextView's text inside a row; a view of another type would fail the cast.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Two pairs added (one on the list's form, one with its distance run before on the older editor; an
     * empty model is refused on the form and nothing is sent) and counted on the Me tab, one edited, the default set and removed, one
     * deleted; each pair's total is its distance before plus the records run in it.
     */
    @Test
    public void shoesAddedEditedDefaultedAndDeletedWithTheirDistances() {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.click(a, R.id.homeFrag_myShoes);
        on(a, ShoesFragment.class);
        AppHarness.click(a, R.id.fragShoes_add);
        on(a, ShoesEditFragmentNew.class);
        AppHarness.type(a, R.id.fragShoesEditNew_brand, "Asics");
        // Saving with only the brand filled puts the not-empty error on the model field.
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        assertEquals(a.getString(R.string.error_message_shall_not_empty),
                String.valueOf(((EditText) AppHarness.view(a, R.id.fragShoesEditNew_model)).getError()));
        // The refused form sent nothing: the server still has no shoes.
        assertTrue(server.profile.shoes.isEmpty());
        AppHarness.type(a, R.id.fragShoesEditNew_model, "Gel");
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        on(a, ShoesFragment.class);
        assertNotNull(pair("Asics Gel"));

        // The second pair is added on the older editor with 100 km run before.
        addOnOlderEditor(a, false);
        assertTrue(AppHarness.await(() -> pair("Mizuno Wave") != null, 5000));
        assertEquals(100, pair("Mizuno Wave").initKm, 0);
        long now = System.currentTimeMillis() / 1000;
        // One upload goes to each pair's id, 10 km to the Mizuno pair and 5 km to the Asics pair.
        upload(Records.RUN, now - 3600, 10, pair("Mizuno Wave").id);
        upload(Records.RUN, now - 7200, 5, pair("Asics Gel").id);

        AppHarness.tap(a, R.id.mainLayout_meButton);
        on(a, HomeFragment.class);
        String two = a.getString(R.string.home_shoes_count, 2);
        assertTrue(AppHarness.await(() -> AppHarness.text(a, R.id.homeFrag_numberOfShoes).equals(two), 5000));
        AppHarness.click(a, R.id.homeFrag_myShoes);
        on(a, ShoesFragment.class);
        // rows: the "not set" default header, then the active pairs in the order they were added
        assertTrue(AppHarness.await(() -> ((ListView) AppHarness.view(a, R.id.fragShoes_list)).getCount() == 3, 5000));
        assertEquals(a.getString(R.string.tab_not_setup), rowText(shoesRow(a, 0), R.id.itemShoesView_name));
        assertEquals("Asics Gel", rowText(shoesRow(a, 1), R.id.itemShoesView_name));
        // The Asics pair had no distance before, so its total is 0 + 5 = 5.0km.
        assertEquals("5.0km", rowText(shoesRow(a, 1), R.id.itemShoesView_value));
        // The Mizuno pair shows its 100 km before plus its 10 km record, 110.0km.
        assertEquals("110.0km", rowText(shoesRow(a, 2), R.id.itemShoesView_value));

        // Tapping a pair's row opens the new editor loaded with that pair.
        shoesRow(a, 1).findViewById(R.id.itemShoesView_content).performClick();
        // A pause, so the editor has filled its fields before the model is read.
        AppHarness.await(() -> false, 300);
        assertEquals("Gel", ((EditText) AppHarness.view(a, R.id.fragShoesEditNew_model)).getText().toString());
        AppHarness.type(a, R.id.fragShoesEditNew_model, "Gel Nimbus");
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        // The rename updates the existing pair, and the new brand-and-model name then appears on
        // the server.
        assertTrue(AppHarness.await(() -> pair("Asics Gel Nimbus") != null, 5000));
        on(a, ShoesFragment.class);

        // The header row opens the default-shoes picker.
        shoesRow(a, 0).findViewById(R.id.itemShoesView_content).performClick();
        View pick = dialog(a, "DialogFragmentShoes");
        ((ListView) pick.findViewById(R.id.dlgDefaultShoes_list)).setItemChecked(2, true); // Mizuno Wave
        pick.findViewById(R.id.dlgDefaultShoes_complete).performClick();
        assertTrue(AppHarness.await(() -> pair("Mizuno Wave").id.equals(server.profile.defaultShoes.get(uid)), 5000));
        // Once a default is set, the header row shows that pair's name instead of the not-set
        // text.
        assertTrue(AppHarness.await(() -> "Mizuno Wave".equals(rowText(shoesRow(a, 0), R.id.itemShoesView_name)), 5000));
        shoesRow(a, 0).findViewById(R.id.itemShoesView_content).performClick();
        pick = dialog(a, "DialogFragmentShoes");
        ((ListView) pick.findViewById(R.id.dlgDefaultShoes_list)).setItemChecked(0, true); // no default
        pick.findViewById(R.id.dlgDefaultShoes_complete).performClick();
        assertTrue(AppHarness.await(() -> !server.profile.defaultShoes.containsKey(uid), 5000));

        AppHarness.open(a, FragID.SHOES_EDIT, null);
        ViewGroup active = (ViewGroup) AppHarness.view(a, R.id.duty_shoes_layout);
        // The older editor lists the two active pairs under duty_shoes_layout.
        assertTrue(AppHarness.await(() -> active.getChildCount() == 2, 5000));
        // Removing the first listed pair needs the confirm dialog's action button; the checks that
        // follow show it was the renamed Asics pair.
        active.getChildAt(0).findViewById(R.id.shoes_remove_ll).performClick();
        dialog(a, "simple_dlg_tag").findViewById(R.id.action_btn).performClick();
        assertTrue(AppHarness.await(() -> server.profile.shoes.size() == 1, 5000));
        assertNull(pair("Asics Gel Nimbus"));
        assertTrue(AppHarness.await(() -> active.getChildCount() == 1, 5000));
    }

    /** A pair added on the older editor with "default" ticked becomes the user's default pair. */
    @Test
    public void shoesAddedAsDefaultBecomeTheDefault() {
        MWMainActivity a = AppHarness.launch().get();
        addOnOlderEditor(a, true);
        assertTrue(AppHarness.await(() -> pair("Mizuno Wave") != null, 5000));
        // The result is ignored; the pause gives the default time to land before the exact id is
        // compared.
        AppHarness.await(() -> server.profile.defaultShoes.containsKey(uid), 2000);
        assertEquals(pair("Mizuno Wave").id, server.profile.defaultShoes.get(uid));
    }

    /** A pair saved and the form left before the save answers: the pair is kept and the app runs on. */
    @Test
    public void shoesFormLeftWhileSaving() {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.click(a, R.id.homeFrag_myShoes);
        AppHarness.click(a, R.id.fragShoes_add);
        on(a, ShoesEditFragmentNew.class);
        AppHarness.type(a, R.id.fragShoesEditNew_brand, "Asics");
        AppHarness.type(a, R.id.fragShoesEditNew_model, "Gel");
        // The complete button is pressed directly, and the back press right after it leaves the
        // form before the save answers.
        AppHarness.view(a, R.id.fragShoesEditNew_complete).performClick();
        a.onBackPressed();
        assertTrue(AppHarness.await(() -> pair("Asics Gel") != null, 5000));
        // A pause after the save lands, so a late answer reaching the closed form would act before
        // the final screen check.
        AppHarness.await(() -> false, 500);
        on(a, ShoesFragment.class);
    }

    /** The default-shoes picker left open when the screen is recreated (as on rotation) closes, the app running on. */
    @Test
    public void shoesPickerOpenWhenRecreated() {
        // The controller is kept so that the activity can be recreated later.
        ActivityController<MWMainActivity> c = AppHarness.launch();
        MWMainActivity a = c.get();
        addOnOlderEditor(a, false);
        assertTrue(AppHarness.await(() -> pair("Mizuno Wave") != null, 5000));
        AppHarness.tap(a, R.id.mainLayout_meButton);
        on(a, HomeFragment.class);
        AppHarness.click(a, R.id.homeFrag_myShoes);
        on(a, ShoesFragment.class);
        // Two rows: the default header and the one pair.
        assertTrue(AppHarness.await(() -> ((ListView) AppHarness.view(a, R.id.fragShoes_list)).getCount() == 2, 5000));
        shoesRow(a, 0).findViewById(R.id.itemShoesView_content).performClick();
        dialog(a, "DialogFragmentShoes");
        // Recreating the activity while the picker is open.
        c.recreate();
        AppHarness.await(() -> false, 300);
        // No fragment is left under the picker's tag on the recreated activity.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes"));
    }

    /** A row of the bikes list as the list binds it. */
    private static View bikeRow(MWMainActivity a, int i) {
        RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragBikes_recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound for position i outside the layout pass, giving the row as
        // the adapter binds it even if it is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private long bikeId(String name) {
        // Returns -1 when no bike has the name; the checks that use it require an id above 0.
        for (Profile.Bike b : server.profile.bikes) if (b.name.equals(name)) return b.id;
        return -1;
    }

    /** Two bikes added, one renamed, and one made the default. */
    @Test
    public void bikesAddedRenamedAndDefaulted() {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.click(a, R.id.homeFrag_myBikes);
        on(a, BikesFragment.class);
        // Bikes are added on the same ShoesEditFragmentNew, with the brand field used as the
        // bike's name.
        for (String name : new String[]{"Giant", "Brompton"}) {
            AppHarness.click(a, R.id.fragBikes_add);
            on(a, ShoesEditFragmentNew.class);
            AppHarness.type(a, R.id.fragShoesEditNew_brand, name);
            AppHarness.click(a, R.id.fragShoesEditNew_complete);
            on(a, BikesFragment.class);
        }
        assertEquals(2, server.profile.bikes.size());
        RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragBikes_recyclerView);
        // Three items: the not-set header plus the two bikes.
        assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 3, 5000));
        assertEquals(a.getString(R.string.tab_not_setup), rowText(bikeRow(a, 0), R.id.itemViewBike_name));

        // Row 1 is the first bike added.
        bikeRow(a, 1).findViewById(R.id.itemViewBike_content).performClick();
        on(a, ShoesEditFragmentNew.class);
        assertEquals("Giant", AppHarness.text(a, R.id.fragShoesEditNew_brand));
        AppHarness.type(a, R.id.fragShoesEditNew_brand, "Giant TCR");
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        on(a, BikesFragment.class);
        assertTrue(AppHarness.await(() -> bikeId("Giant TCR") > 0, 5000));
        // The count is still two, so the rename edited the bike rather than adding one.
        assertEquals(2, server.profile.bikes.size());

        // The bike picker is shown under the same tag as the shoes picker.
        bikeRow(a, 0).findViewById(R.id.itemViewBike_content).performClick();
        View pick = dialog(a, "DialogFragmentShoes");
        ((ListView) pick.findViewById(R.id.dialogDefaultBike_list)).setItemChecked(2, true); // Brompton
        pick.findViewById(R.id.dialogDefaultBike_complete).performClick();
        // The server keeps the default bike as the id's decimal text, so the id is turned into a
        // string to compare.
        assertTrue(AppHarness.await(() -> String.valueOf(bikeId("Brompton")).equals(server.profile.defaultBike.get(uid)), 5000));
        assertTrue(AppHarness.await(() -> "Brompton".equals(rowText(bikeRow(a, 0), R.id.itemViewBike_name)), 5000));
        // With a default set, the header row shows it and row 1 still shows the renamed bike.
        assertEquals("Giant TCR", rowText(bikeRow(a, 1), R.id.itemViewBike_name));
    }

    /** The default-bike picker left open when the screen is recreated (as on rotation) closes, the app running on. */
    @Test
    public void bikePickerOpenWhenRecreated() {
        ActivityController<MWMainActivity> c = AppHarness.launch();
        MWMainActivity a = c.get();
        AppHarness.click(a, R.id.homeFrag_myBikes);
        on(a, BikesFragment.class);
        AppHarness.click(a, R.id.fragBikes_add);
        on(a, ShoesEditFragmentNew.class);
        AppHarness.type(a, R.id.fragShoesEditNew_brand, "Giant");
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        on(a, BikesFragment.class);
        RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragBikes_recyclerView);
        assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 2, 5000));
        bikeRow(a, 0).findViewById(R.id.itemViewBike_content).performClick();
        dialog(a, "DialogFragmentShoes");
        c.recreate();
        AppHarness.await(() -> false, 300);
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentShoes"));
    }

    /** A retired bike bought in 2023 and renamed stays retired with its buy date. */
    @Test
    public void bikeRenamedKeepsItsBuyDateAndDuty() {
        // The bike is added through the app's MwEquipment with a buy date and a duty tag of 0
        // before the launch.
        Bike bike = new Bike();
        bike.setName("Giant");
        bike.setBuyDate(1700000000L);
        bike.setDutyTag(0);
        assertTrue(new MwEquipment(me).addOwnerBikes(bike, false).isOK());
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.click(a, R.id.homeFrag_myBikes);
        on(a, BikesFragment.class);
        RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragBikes_recyclerView);
        // Two items: the header and the one bike.
        assertTrue(AppHarness.await(() -> list.getAdapter().getItemCount() == 2, 5000));
        bikeRow(a, 1).findViewById(R.id.itemViewBike_content).performClick();
        on(a, ShoesEditFragmentNew.class);
        AppHarness.type(a, R.id.fragShoesEditNew_brand, "Giant TCR");
        AppHarness.click(a, R.id.fragShoesEditNew_complete);
        on(a, BikesFragment.class);
        assertTrue(AppHarness.await(() -> bikeId("Giant TCR") > 0, 5000));
        // The buy date survives the rename unchanged.
        assertEquals(1700000000L, server.profile.bikes.get(0).buyDate);
        // A duty tag of 0 is kept as not on duty after the rename.
        assertFalse(server.profile.bikes.get(0).duty);
    }

    /**
     * Reports sent (one about another user from that user's page, one with a photo) are listed, newest
     * first; a comment left on one is kept, and a reply from another user is listed under it and liked.
     */
    @Test
    public void feedbackReportsListedAndCommented() throws Exception {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        MWMainActivity a = AppHarness.launch().get();
        // A Like carrying the other user's id and name opens that user's dashboard.
        Like other = new Like();
        other.setId(bea.getUid());
        other.setName("Bea");
        AppHarness.open(a, FragID.DASHBOARD, other);
        // The more button gets its listener only once the page has loaded, so the test waits for
        // that before clicking.
        assertTrue(AppHarness.await(() -> AppHarness.view(a, R.id.homeFrag_more).hasOnClickListeners(), 5000));
        AppHarness.click(a, R.id.homeFrag_more);
        // The report entry lives in a popup window, which Robolectric's shadow hands over as the
        // latest one shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.viewHomeMore_report).performClick();
        View report = dialog(a, "DialogFragmentReportUser");
        ((EditText) report.findViewById(R.id.DF_reportUserDescription)).setText("Spam in the comments");
        report.findViewById(R.id.DF_reportUser_confirm).performClick();
        assertTrue(AppHarness.await(() -> server.profile.feedback.size() == 1, 5000));
        // The report is filed against the other user's uid.
        assertEquals(bea.getUid(), server.profile.feedback.get(0).reportUid);

        FeedbackReport crash = new FeedbackReport();
        crash.setType("6");
        crash.setDescription("The map froze");
        // The second report goes through UrCommitFeedbackTask directly, with a picture attached.
        new UrCommitFeedbackTask(a, crash, picture("map.png")).execute();
        assertTrue(AppHarness.await(() -> server.profile.feedback.size() == 2, 5000));
        assertNotNull(server.profile.feedback.get(1).photo);

        AppHarness.open(a, FragID.FEEDBACK, null);
        ListView list = (ListView) AppHarness.view(a, R.id.listViewHistory);
        // At least two rows, since the list is only required to contain the two reports sent.
        assertTrue(AppHarness.await(() -> list.getAdapter().getCount() >= 2, 5000));
        // Newest first: row 0 is the later report with the photo, row 1 the user report.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("The map froze", rowText(first, R.id.textViewDescription_Item));
        assertEquals(View.VISIBLE, first.findViewById(R.id.linearLayoutAttach).getVisibility());
        assertTrue(rowText(second, R.id.textViewDescription_Item).contains("Spam in the comments"));
        // The user report is labelled with the report type text.
        assertEquals(a.getString(R.string.feedback_type_report), rowText(second, R.id.textViewProblemType_Item));

        first.findViewById(R.id.linearLayoutLeaveComment).performClick();
        View comment = dialog(a, "simple_dlg_tag");
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("It froze again today");
        comment.findViewById(R.id.action_btn).performClick();
        Profile.Feedback map = server.profile.feedback.get(1);
        // The comment is stored on the server under the photo report.
        assertTrue(AppHarness.await(() -> map.comments.size() == 1, 5000));
        // The row's comments label reads the formatted view-comments text for one comment.
        assertTrue(AppHarness.await(() -> String.format(a.getString(R.string.view_comments), 1)
                .equals(rowText(first, R.id.textViewMoreComment)), 5000));
        // The reply is added as the other user through the API, so it appears only once the list
        // reloads.
        assertTrue(new MwFeedbackNew(bea).addFeedbackComment(map.id, "We are on it").isOK());

        a.onBackPressed();
        // Reopening the list reloads it from the server, which picks up the reply.
        AppHarness.open(a, FragID.FEEDBACK, null);
        ListView again = (ListView) AppHarness.view(a, R.id.listViewHistory);
        assertTrue(AppHarness.await(() -> again.getAdapter().getCount() >= 2, 5000));
        View row = again.getAdapter().getView(0, null, again);
        // Tapping the comments label expands the comments into linearLayoutCommentsContent.
        row.findViewById(R.id.textViewMoreComment).performClick();
        ViewGroup comments = row.findViewById(R.id.linearLayoutCommentsContent);
        assertEquals(2, comments.getChildCount());
        assertEquals("It froze again today", rowText(comments.getChildAt(0), R.id.feedbackItem_commentText));
        assertEquals("Pat Profile", rowText(comments.getChildAt(0), R.id.feedbackItem_profileText));
        assertEquals("We are on it", rowText(comments.getChildAt(1), R.id.feedbackItem_commentText));
        assertEquals("Bea", rowText(comments.getChildAt(1), R.id.feedbackItem_profileText));

        // the reply is liked (setCommentLike.php hands a feedback comment to Profile)
        comments.getChildAt(1).findViewById(R.id.feedbackItem_likeImage).performClick();
        // The reply is the second comment on the server's record of the photo report.
        Profile.Comment reply = map.comments.get(1);
        assertTrue(AppHarness.await(() -> reply.likes.contains(uid), 5000));
        // The like count on the row goes from nothing to "1".
        assertTrue(AppHarness.await(() -> "1".equals(rowText(comments.getChildAt(1), R.id.feedbackItem_likeText)), 5000));
    }

    /** The privacy and activity pages of the More tab are loaded from the URLs the app names, signed for the user. */
    @Test
    public void webPagesLoadTheUrlsTheAppNames() {
        MWMainActivity a = AppHarness.launch().get();
        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_privacy);
        on(a, WebFragment.class);
        WebView page = (WebView) AppHarness.view(a, R.id.webFrag_web);
        // The privacy page is loaded from a fixed URL with lang=0.
        assertEquals("https://www.racehub.example/artapp/privacy_policy_app.php?lang=0", shadowOf(page).getLastLoadedUrl());

        AppHarness.tap(a, R.id.mainLayout_moreButton);
        AppHarness.click(a, R.id.fragMoreOptionNew_activity);
        on(a, WebFragment.class);
        // The activity page URL carries the user's identity, so it is parsed to read its parts.
        Uri signed = Uri.parse(shadowOf((WebView) AppHarness.view(a, R.id.webFrag_web)).getLastLoadedUrl());
        assertEquals("/product/event/activity/showActivity.php", signed.getPath());
        Accounts.Account pat = server.accounts.findByEmail("pat@example.com");
        assertEquals(pat.uid, signed.getQueryParameter("uid"));
        // The token is derived from the account's signature and password by MwBase.getToken, the
        // same way the app signs it.
        assertEquals(MwBase.getToken(pat.signature, pat.password), signed.getQueryParameter("token"));
    }

    /** The upgrade notice shows only while the app's version is below the catalogue's latest. */
    @Test
    public void upgradeNoticeShowsOnlyForAnOlderApp() {
        MWMainActivity a = AppHarness.launch().get();
        // A pause long enough for the version check to answer before the absence of the notice is
        // checked.
        AppHarness.await(() -> false, 1500);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("MWMainActivity"));

        // Robolectric's own package info is changed in place, so the next launch sees version code
        // 0.
        PackageInfo installed = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        installed.versionCode = 0;
        MWMainActivity older = AppHarness.launch().get();
        // The notice is a DialogFragmentMessage under the activity's tag, shown once the check
        // finds the app older than the catalogue's latest.
        assertTrue(AppHarness.await(() -> older.getSupportFragmentManager().findFragmentByTag("MWMainActivity") instanceof DialogFragmentMessage, 5000));
        View notice = dialog(older, "MWMainActivity");
        assertEquals("A new version of the app is out. Please update it from the store.",
                ((TextView) notice.findViewById(R.id.DF_messageContent)).getText().toString());
    }
}
