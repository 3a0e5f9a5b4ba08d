package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.PersonalEditFragment;
import com.miviria.m1app.frgs.SettingFragment;
import com.miviria.m1app.frgs.ShoesFragment;
import com.miviria.m1app.frgs.WeightManageFragment;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.backend.BackendServer;

/** Settings, profile, shoes and weight (P10): their screens open logged in, showing the owner's data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private MWMainActivity a;

    private <T extends Fragment> T open(FragID id, Object data, Class<T> type) {
        Fragment f = AppHarness.open(a, id, data);
        assertTrue(id + " opened " + f, type.isInstance(f));
        assertTrue(id + " is not resumed", f.isResumed());
        return type.cast(f);
    }

    private <V extends View> V shown(int id) {
        V v = a.findViewById(id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " missing", v);
        assertTrue(a.getResources().getResourceEntryName(id) + " not shown", v.isShown());
        return v;
    }

    /**
     * Settings: the workout checkboxes show the stored choice and a tap stores the new one. Profile edit
     * shows the owner's stored profile (the name given at sign-up). Shoes, opened from the dashboard with
     * the owner's data, is the owner's own list (add row, "my shoes" title) and leaves its loading state once
     * the load is answered. Weight shows today's date; adding with no weight asks for one.
     */
    @Test
    public void settingsProfileShoesAndWeightOpen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Otto", "otto@example.com", "pw12345");
            a = AppHarness.launch().get();
            Fragment home = AppHarness.screen(a);
            assertTrue(home instanceof HomeFragment);
            Method prepare = HomeFragment.class.getDeclaredMethod("prepareUserData");
            prepare.setAccessible(true);
            Object personal = prepare.invoke(home);

            open(FragID.SETTING, null, SettingFragment.class);
            CheckBox voice = shown(R.id.voice_encouragement_chk);
            CheckBox metronome = shown(R.id.metronome_chk);
            assertTrue(voice.isChecked() && metronome.isChecked());
            voice.performClick();
            assertFalse(pref.getServiceWorkoutVoiceEncouragement());
            assertTrue(pref.getServiceWorkoutMetronomeContinue());

            open(FragID.PERSONAL_EDIT, null, PersonalEditFragment.class);
            shown(R.id.personal_edit_layout);
            shown(R.id.mw_send_btn);
            assertEquals("Otto", ((EditText) shown(R.id.user_name_edit)).getText().toString());

            open(FragID.NEW_SHOES, personal, ShoesFragment.class);
            shown(R.id.fragShoes_add);
            shown(R.id.fragShoes_list);
            assertEquals(a.getString(R.string.tab_my_shoes), ((TextView) shown(R.id.fragShoes_title)).getText().toString());
            assertTrue(AppHarness.await(() -> a.findViewById(R.id.fragShoes_loading).getVisibility() == View.GONE, 5000));

            open(FragID.WEIGHT_MANAGE, null, WeightManageFragment.class);
            shown(R.id.fragWeightManagement_weightChart);
            assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                    ((TextView) shown(R.id.fragWeightManagement_date)).getText().toString());
            EditText weight = shown(R.id.fragWeightManagement_weightEdit);
            shown(R.id.fragWeightManagement_weightAdd).performClick();
            assertEquals(a.getString(R.string.error_message_shall_not_empty), String.valueOf(weight.getError()));
        }
    }
}
