package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.screen;
import static com.miviria.m1app.AppHarness.text;
import static com.miviria.m1app.AppHarness.type;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.login.FacebookStandIn;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbFbLogin;
import com.miviria.m1app.frgs.BackupUserMailFragment;
import com.miviria.m1app.frgs.DialogFragmentMessage;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.LoginFragment;
import com.miviria.m1app.frgs.MallProductDetailFragmentNew;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.MwMallContentFragment;
import com.miviria.m1app.frgs.PhoneVerifyCodeFragment;
import com.miviria.m1app.frgs.PhoneVerifyFragment;
import com.miviria.m1app.frgs.SelectLoginUserFragment;
import com.miviria.m1app.frgs.VerifyCodeNewFragment;
import com.miviria.m1app.services.gcm.MyFcmListenerService;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.Accounts;
import standin.backend.BackendServer;

/** The account jobs beside sign-up and login (AccountsTest), through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookStandIn.class)
public class AccountJobsTest {
    private static final String FB_ID = "100200300";
    private static final String SHARED = "family@example.org";
    private static final String SUMMARY = "getUserProfile.php", STREAK = "getConsecutiveSport.php";

    /**
     * The login screen's Facebook button (getIsFbEnable.php enables it) opens Facebook's login page; once the
     * user signs in there, FBlogin.php creates the account with the Facebook name and the app lands on the Me
     * tab, signed with FBUid + token; logging out through More (a signed logout.php) leads to the login screen;
     * a later Facebook login finds the same account.
     */
    @Test
    public void facebookLoginCreatesTheAccountAndFindsItNextTime() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            MwPref pref = a.getPref();
            await(() -> false, 1500); // getIsFbEnable.php answers

            click(a, R.id.loginFrag_fbLoginButton);
            AccessToken token = FacebookStandIn.logIn(a, FB_ID, "Fay Runner");
            assertTrue(await(() -> screen(a) instanceof HomeFragment && pref.isLogin()
                    && text(a, R.id.homeFrag_profileText).contains("Fay Runner"), 10000));
            Accounts.Account account = server.accounts.findByFacebook(FB_ID);
            assertEquals(account.uid, pref.getUid());
            assertEquals(FB_ID + token.getToken(), pref.getPassword());
            assertEquals("Fay Runner", account.profile.get("name"));

            AppHarness.on(a, BackupUserMailFragment.class); // the account has no e-mail: the Me tab asks for one
            click(a, R.id.fragBackupUserMail_back);
            AppHarness.tap(a, R.id.mainLayout_moreButton);
            click(a, R.id.fragMoreOptionNew_logout);
            AppHarness.dialog(a, "MoreOptionFragmentNew").findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
            assertTrue(await(() -> !pref.isLogin() && a.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof LoginFragment), 5000));

            String next = FacebookStandIn.issue(FB_ID, "Fay Runner");
            MdbFbLogin again = MdbFbLogin.getInstance(new MwLogin(pref).fbLogin("", FB_ID, next, 0, null).ret_str);
            assertFalse(again.isNew());
            assertEquals(account.uid, again.getUid());
        }
    }

    /**
     * From the More tab's phone row, the number typed gets a code from the server; a wrong code shows the server's
     * message, the right one marks the phone verified, which the phone screen then shows.
     */
    @Test
    public void phoneIsVerifiedWithTheCodeTheServerIssued() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-r");
            MWMainActivity a = AppHarness.launch().get();
            Accounts.Account account = server.accounts.findByEmail("runner@example.org");

            AppHarness.tap(a, R.id.mainLayout_moreButton);
            click(a, R.id.fragMoreOptionNew_phoneVerify);
            assertTrue(screen(a) instanceof PhoneVerifyFragment);
            type(a, R.id.fragPhoneVerify_phoneNumber, "0912345678");
            click(a, R.id.fragPhoneVerify_send);
            assertTrue(await(() -> screen(a) instanceof PhoneVerifyCodeFragment, 5000));
            String code = account.phoneCode;
            assertNotNull(code);

            type(a, R.id.fragPhoneVerifyCode_val, code.equals("000000") ? "111111" : "000000");
            click(a, R.id.fragPhoneVerifyCode_send);
            assertTrue(await(() -> messages(a).size() == 1, 5000));
            assertEquals(Accounts.WRONG_PHONE_CODE, messages(a).get(0).getText().toString());
            assertNull(account.phone);

            type(a, R.id.fragPhoneVerifyCode_val, code);
            click(a, R.id.fragPhoneVerifyCode_send);
            assertTrue(await(() -> messages(a).size() == 2, 5000));
            assertEquals("0912345678", account.phone);
            ((View) messages(a).get(1).getParent()).findViewById(R.id.DF_messageConfirm).performClick();
            assertTrue(await(() -> screen(a) instanceof MoreOptionFragmentNew, 5000));
            click(a, R.id.fragMoreOptionNew_phoneVerify);
            String verified = a.getString(R.string.item_phone_is_verify);
            assertTrue(await(() -> verified.equals(text(a, R.id.fragPhoneVerify_send)), 5000));
            assertEquals("0912345678", text(a, R.id.fragPhoneVerify_phoneNumber));
        }
    }

    /**
     * An e-mail that two accounts share (Ann's login e-mail, Bea's backup e-mail): the mailed code lists both on
     * SelectLoginUserFragment, and picking Bea logs in as her; selectLoginUser.php leaves the code login to her.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps to the width it is measured in
    public void oneOfTheAccountsSharingAnEmailIsPicked() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.otherUser("Ann", SHARED, "pw-a");
            MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
            assertTrue(new MwUser(bea).backupUserMail(SHARED).isOK());
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();

            click(a, R.id.loginFrag_mwLoginButton);
            type(a, R.id.loginNewFrag_emailEdit, SHARED);
            click(a, R.id.loginNewFrag_next);
            assertTrue(await(() -> screen(a) instanceof VerifyCodeNewFragment, 5000));
            String code = server.accounts.findByEmail(SHARED).code;
            type(a, R.id.verifyCodeNewFrag_code, code);
            click(a, R.id.verifyCodeNewFrag_confirm);
            assertTrue(await(() -> screen(a) instanceof SelectLoginUserFragment, 5000));
            RecyclerView list = (RecyclerView) AppHarness.view(a, R.id.fragSelectLoginUser_list);
            assertEquals(2, list.getAdapter().getItemCount());
            View second = list.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Bea@" + bea.getUid(), ((TextView) second.findViewById(R.id.viewUserInfo_name)).getText().toString());
            // a later layout pass (a photo that loads, the keyboard that closes) measures the list by its rows
            list.requestLayout();
            await(() -> false, 300);
            assertEquals(second.getBottom(), list.getHeight());
            // a row that changes is laid out anew; its old view, kept by the recycler, still holds its old place
            list.getAdapter().notifyItemChanged(0);
            await(() -> false, 1000);
            list.requestLayout();
            await(() -> false, 300);
            assertEquals(second.getBottom(), list.getHeight());

            second.findViewById(R.id.viewUserInfo_item).performClick();
            assertTrue(await(() -> screen(a) instanceof HomeFragment && a.getPref().isLogin(), 10000));
            assertEquals(bea.getUid(), a.getPref().getUid());
            assertTrue(await(() -> server.accounts.findByEmail(SHARED).codeLogins.isEmpty(), 5000));
            assertTrue(server.accounts.findByEmail("bea@example.org").codeLogins.containsKey(SHARED + code));
        }
    }

    /**
     * A Facebook account has no e-mail: the Me tab's check opens BackupUserMailFragment, whose e-mail the server
     * keeps; the check then passes.
     */
    @Test
    public void facebookAccountBacksUpItsEmail() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = loggedInWithFacebook();
            MWMainActivity a = AppHarness.launch().get();

            assertTrue(await(() -> screen(a) instanceof BackupUserMailFragment, 10000));
            type(a, R.id.fragBackupUserMail_mail, "fay@example.org");
            click(a, R.id.fragBackupUserMail_confirm);
            assertTrue(await(() -> messages(a).size() == 1, 5000));
            assertEquals("fay@example.org", server.accounts.findByFacebook(FB_ID).backupEmail);
            assertTrue(new MwUser(pref).checkUserBackupMail().isOK());
        }
    }

    /**
     * The device's token that Firebase hands to MyFcmListenerService.onNewToken is sent by the app's registration
     * sync (UpdateGCMRegistrationIdNew.php); the server keeps it in place of the account's older one.
     */
    @Test
    public void pushTokenReplacesTheOlderOne() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-r");
            assertTrue(new MwUser(pref).syncRegistrationId("token-of-the-old-phone").isOK());
            MWMainActivity a = AppHarness.launch().get();

            Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-of-this-phone");
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Accounts.Account account = server.accounts.findByEmail("runner@example.org");
            assertTrue(await(() -> "token-of-this-phone".equals(account.registrationId), 5000));
            assertTrue(a.getPref().getRegisterTime() > 0);
        }
    }

    /**
     * After a Facebook login on another phone the account's earlier token no longer signs: once the cached user
     * info has expired, the Me tab's getUserInfo.php is refused (SIGNATURE_EXPIRED) and the 20014 path logs out,
     * shows its message and sets the restart, which opens the login screen.
     */
    @Test
    public void refusedSignatureLogsOutAndRestartsAtTheLoginScreen() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = loggedInWithFacebook();
            new MwLogin(pref).fbLogin("", FB_ID, FacebookStandIn.issue(FB_ID, "Fay Runner"), 0, null);
            ShadowSystemClock.advanceBy(Duration.ofHours(5));
            SecurityManager before = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() { // the restart's System.exit must not end the tests
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                MWMainActivity a = AppHarness.launch().get();
                String relogin = a.getString(R.string.account_check_failed_relogin);
                assertTrue(await(() -> relogin.equals(ShadowToast.getTextOfLatestToast()), 10000));
                assertFalse(pref.isLogin());
                AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
                Intent restart = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
                MWMainActivity b = AppHarness.launch(restart).get();
                assertTrue(await(() -> b.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof LoginFragment), 5000));
            } finally {
                System.setSecurityManager(before);
            }
        }
    }

    /**
     * The Me tab caches its profile summary (getUserProfile.php) and its streak (getConsecutiveSport.php) and reads
     * getCacheTime.php: after the profile is edited (updateUserInfo.php moves the profile's cache time on) it
     * fetches the summary again and shows the new name, and keeps the streak, whose data did not change.
     */
    @Test
    public void meTabRefreshesTheChangedProfileAndKeepsTheRest() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-r");
            Thread.sleep(1100); // cache times are whole seconds: what the app caches now is newer than the account's data
            MWMainActivity a = AppHarness.launch().get();
            assertTrue(await(() -> pref.getApiCache(SUMMARY) != null && pref.getApiCache(STREAK) != null, 10000));
            long summary = pref.getApiCache(SUMMARY).time, streak = pref.getApiCache(STREAK).time;

            Thread.sleep(1100);
            click(a, R.id.homeFrag_profileLayout);
            type(a, R.id.user_name_edit, "Runner Two");
            click(a, R.id.mw_send_btn);
            assertTrue(await(() -> screen(a) instanceof HomeFragment && text(a, R.id.homeFrag_profileText).contains("Runner Two"), 10000));
            assertTrue(server.accounts.findByEmail("runner@example.org").cacheTimes.get(Accounts.CACHE_PROFILE) > summary);
            AppHarness.tap(a, R.id.mainLayout_moreButton);
            a.findViewById(R.id.mainLayout_meButton).performClick();
            assertTrue(await(() -> pref.getApiCache(SUMMARY).time > summary, 10000));
            assertEquals(streak, pref.getApiCache(STREAK).time);
        }
    }

    /**
     * Store links open the mall's screens with what they name: an app link's product path (parseAppLink) with the
     * catalogue's price, its category path listing the catalogue's products of that category, and a Dynamic Links
     * store link (handleDeepLink) naming a product, whose command the app sends itself.
     */
    @Test
    public void storeLinksOpenTheMallScreensTheyName() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-r");

            MWMainActivity a = launchWith("https://www.mallsite.example/product/Trail%20shoe/", null);
            assertTrue(await(() -> screen(a) instanceof MallProductDetailFragmentNew && a.findViewById(R.id.viewMallProductBase_price) != null, 5000));
            assertEquals("NT$1200", text(a, R.id.viewMallProductBase_price));

            MWMainActivity b = launchWith("https://www.mallsite.example/product-category/Shoes/", null);
            assertTrue(await(() -> screen(b) instanceof MwMallContentFragment, 5000));
            RecyclerView list = (RecyclerView) AppHarness.view(b, R.id.fragMallContent_recycleList);
            List<String> shoes = MallJobsTest.names(server.catalogue.getJSONObject("mall").getJSONArray("products"), 12);
            assertTrue(await(() -> list.getAdapter().getItemCount() == shoes.size(), 5000));
            assertEquals(shoes, MallJobsTest.texts(list, R.id.itemRecycleProduct_name));

            MWMainActivity c = launchWith("https://m1app.page.link/x7", "https://www.marathonsworld.com/store/?product=101");
            assertTrue(await(() -> screen(c) instanceof MallProductDetailFragmentNew, 5000));
            Intent command = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "do_cmd".equals(i.getAction())).reduce((x, y) -> y).get();
            assertEquals(101, new JSONObject(command.getStringExtra("cmd_info").substring(6)).getInt("product"));
        }
    }

    /**
     * Launches the app as a link does; a Dynamic Links link carries its deep link as Firebase's service hands it
     * to the app (the SDK's DYNAMIC_LINK_DATA extra), since its host can't be had.
     */
    private static MWMainActivity launchWith(String link, String dynamicDeepLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (dynamicDeepLink != null) {
            SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, dynamicDeepLink, 0, 0, new Bundle(), null),
                    intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        }
        return AppHarness.launch(intent).get();
    }

    /** Logged in with Facebook as LoginFragment stores it (FBUid + token as the password), intro seen. */
    private static MwPref loggedInWithFacebook() {
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        String token = FacebookStandIn.issue(FB_ID, "Fay Runner");
        MdbFbLogin login = MdbFbLogin.getInstance(new MwLogin(pref).fbLogin("", FB_ID, token, 0, null).ret_str);
        pref.setLogin(login.getUid(), FB_ID + token, login.getSignature(), true);
        pref.setOwnerInfoStr(new MwUser(pref).getUserInfo().ret_str);
        AppHarness.introSeen();
        return pref;
    }

    /** The texts of the message dialogs the app shows, oldest first. */
    private static List<TextView> messages(MWMainActivity a) {
        List<TextView> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragmentMessage && f.getView() != null) shown.add(f.requireView().findViewById(R.id.DF_messageContent));
        }
        return shown;
    }
}
