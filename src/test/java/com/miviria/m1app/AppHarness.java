package com.miviria.m1app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Joins the app to the backend stand-in, starts MWMainActivity as the launcher does, and waits on the app's work. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Points the app's base-URL settings at the stand-in. */
    public static void pointAt(BackendServer server) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MwBase.PREF_API_BASE_URL, server.apiBaseUrl())
                .putString(MwBase.PREF_MALL_BASE_URL, server.mallBaseUrl())
                .commit();
    }

    /** Points the app at a stand-in that is already closed, as with the backend out of reach: every call fails. */
    public static void pointAtNothing() throws IOException {
        BackendServer offline = BackendServer.start(0);
        offline.close();
        pointAt(offline);
    }

    /** As after the first start: the app's introduction (PresentAppFragment) was already shown. */
    public static void introSeen() {
        new MwPref(RuntimeEnvironment.getApplication()).setPrefPresentApp();
    }

    /**
     * Signs an account up on the stand-in and stores it as SignUpFragment does (login, then the owner's info),
     * so that the next launch opens the app logged in. Returns the app's preferences.
     */
    public static MwPref loggedIn(String name, String email, String password) {
        MwPref pref = signUp(new MwPref(RuntimeEnvironment.getApplication()), name, email, password);
        introSeen();
        return pref;
    }

    /**
     * A second user beside the app's own: signed up on the stand-in and stored in MwPref's preferences file of its
     * own (the app's settings, the base URLs among them, stay shared), so that the app's Mw* classes built with the
     * returned MwPref act as that user.
     */
    public static MwPref otherUser(String name, String email, String password) {
        Context own = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public SharedPreferences getSharedPreferences(String file, int mode) {
                return super.getSharedPreferences(file.endsWith("_pref") ? file + "_" + email : file, mode);
            }
        };
        return signUp(new MwPref(own), name, email, password);
    }

    private static MwPref signUp(MwPref pref, String name, String email, String password) {
        MwBase.RetVal rv = new MwLogin(pref).signup(name, email, password);
        if (!rv.isOK()) throw new IllegalStateException("sign-up refused: " + rv.ret_str);
        MdbLogin login = MdbLogin.getInstance(rv.ret_str);
        pref.setLogin(login.getUid(), password, login.getSignature(), false);
        MwBase.RetVal info = new MwUser(pref).getUserInfo();
        if (!info.isOK()) throw new IllegalStateException("user info refused: " + info.ret_str);
        pref.setOwnerInfoStr(info.ret_str);
        return pref;
    }

    public static ActivityController<MWMainActivity> launch() {
        return launch(null);
    }

    /** Starts MWMainActivity with this intent (a link, a notification's extras), else as the launcher does. */
    public static ActivityController<MWMainActivity> launch(Intent intent) {
        // on a device FirebaseInitProvider and androidx.startup's InitializationProvider (manifest) do this before
        // the app starts; Robolectric runs no providers
        Context app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // the system names the app's process after its package; WorkManager runs queued work only in that process
        app.getApplicationInfo().processName = app.getPackageName();
        // WorkManager keeps its instance in static fields, which outlive a test's app: each app gets its own
        if (WorkManagerImpl.getInstance() == null || WorkManagerImpl.getInstance().getApplicationContext() != app) {
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        ActivityController<MWMainActivity> c = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Runs the main looper (AsyncTasks run on real threads and post back to it) until the condition holds. */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** Opens a screen as the app's own navigation does (MWMainActivity.replaceFragment) and lets it settle. */
    public static Fragment open(MWMainActivity a, FragUtils.FragID id, Object data) {
        a.replaceFragment(id, false, true, data);
        await(() -> false, 300);
        return screen(a);
    }

    /** The screen on top of the main content area. */
    public static Fragment screen(MWMainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.mainLayout_content);
    }

    /** Waits until a screen of this type is on top, and answers it; fails when none comes. */
    public static <T extends Fragment> T on(MWMainActivity a, Class<T> type) {
        if (!await(() -> type.isInstance(screen(a)), 5000)) {
            throw new AssertionError(type.getSimpleName() + " expected, not " + screen(a));
        }
        return type.cast(screen(a));
    }

    /** The view of the dialog the app shows under this tag, once it is shown. */
    public static View dialog(FragmentActivity a, String tag) {
        await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** A view of the screen on top; fails when it has none with this id. */
    public static View view(MWMainActivity a, int id) {
        View v = screen(a).requireView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + screen(a));
        return v;
    }

    /** Clicks a view of the activity (a tab of its bar, a button) and lets the app settle. */
    public static void tap(MWMainActivity a, int id) {
        a.findViewById(id).performClick();
        await(() -> false, 300);
    }

    /** Clicks a view of the screen on top and lets the app settle. */
    public static void click(MWMainActivity a, int id) {
        view(a, id).performClick();
        await(() -> false, 300);
    }

    public static void type(MWMainActivity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** The text a TextView of the screen on top shows. */
    public static String text(MWMainActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Pages to the intro's last page and clicks its login button, as a user does. */
    public static void passIntro(MWMainActivity a) {
        ViewPager pager = (ViewPager) view(a, R.id.fragPresentApp_viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        await(() -> false, 300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.itemPresentImageNew_login).getVisibility() == View.VISIBLE) {
                page.findViewById(R.id.itemPresentImageNew_loginButton).performClick();
            }
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the intro closes itself after 500 ms
    }
}
