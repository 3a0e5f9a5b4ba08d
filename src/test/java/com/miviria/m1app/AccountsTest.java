package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.type;
import static com.miviria.m1app.AppHarness.view;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.LoginFragment;
import com.miviria.m1app.frgs.PresentAppFragment;
import com.miviria.m1app.frgs.SignUpFragment;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.VerifyCodeNewFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Accounts;
import standin.backend.BackendServer;

/** The account jobs through the app's own screens: sign up, log out, log in, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static final String EMAIL = "runner@example.org";
    private static final String PASSWORD = "trail-42";

    /**
     * Sign-up from the login screen's sign-up button lands logged in on the Me tab; logout from the More tab
     * returns to the login screen; the e-mail and the password typed on the login screens log back in.
     */
    @Test
    public void signUpLogOutAndLogInWithPassword() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            MwPref pref = a.getPref();

            click(a, R.id.loginFrag_signUpButton);
            // The sign-up button opens the sign-up screen straight away, with no network wait.
            assertTrue(AppHarness.screen(a) instanceof SignUpFragment);
            type(a, R.id.signUpFrag_nameEdit, "Runner");
            type(a, R.id.signUpFrag_emailEdit, EMAIL);
            type(a, R.id.signUpFrag_passwordEdit, PASSWORD);
            type(a, R.id.signUpFrag_confirmPasswordEdit, PASSWORD);
            click(a, R.id.signUpFrag_signUpButton);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof HomeFragment && pref.isLogin(), 10000));
            String uid = server.accounts.findByEmail(EMAIL).uid;
            assertEquals(uid, pref.getUid());

            AppHarness.tap(a, R.id.mainLayout_moreButton);
            click(a, R.id.fragMoreOptionNew_logout);
            // The logout confirmation is a SimpleConfirmDialogFragment tagged with the More
            // screen's class name.
            Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("MoreOptionFragmentNew");
            assertTrue(dialog instanceof SimpleConfirmDialogFragment);
            // The left frame is the confirming choice.
            dialog.requireView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
            // the logout clears every setting, the intro's too: the intro shows over the login screen
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof PresentAppFragment, 5000));
            assertFalse(pref.isLogin());
            // The intro must be passed before the login screen is reachable.
            AppHarness.passIntro(a);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof LoginFragment, 5000));

            logIn(a, EMAIL, PASSWORD);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof HomeFragment && pref.isLogin(), 10000));
            assertEquals(uid, pref.getUid());
        }
    }

    /**
     * On the code screen a wrong password shows the server's refusal and stays there, logged out; the code the
     * server issued for the e-mail then logs in (its e-mail + code signs the calls) and lands on the Me tab.
     */
    @Test
    public void wrongPasswordIsRefusedAndTheMailedCodeLogsIn() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
            // The account is made through the API rather than the screens, so the test starts at
            // the login screen.
            assertTrue(new MwLogin(pref).signup("Runner", EMAIL, PASSWORD).isOK());
            MWMainActivity a = AppHarness.launch().get();

            // The code field takes a password too; a wrong one is refused like a wrong code.
            logIn(a, EMAIL, "wrong-password");
            assertTrue(AppHarness.await(() -> Accounts.WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A refusal keeps the user on the code screen.
            assertTrue(AppHarness.screen(a) instanceof VerifyCodeNewFragment);
            assertFalse(pref.isLogin());

            // The server issued this code when the e-mail was entered on the login screen.
            String code = server.accounts.findByEmail(EMAIL).code;
            assertNotNull(code);
            type(a, R.id.verifyCodeNewFrag_code, code);
            click(a, R.id.verifyCodeNewFrag_confirm);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof HomeFragment && pref.isLogin(), 10000));
            assertEquals(server.accounts.findByEmail(EMAIL).uid, pref.getUid());
        }
    }

    /**
     * An e-mail the server doesn't know takes the login screens to sign-up with that e-mail filled in, where a missing
     * name is asked for before anything is sent; signing up with an e-mail that already has an account shows the
     * app's e-mail-exists message and stays logged out.
     */
    @Test
    public void unknownEmailGoesToSignUpAndATakenEmailIsRefused() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
            assertTrue(new MwLogin(pref).signup("Runner", EMAIL, PASSWORD).isOK());
            MWMainActivity a = AppHarness.launch().get();

            click(a, R.id.loginFrag_mwLoginButton);
            type(a, R.id.loginNewFrag_emailEdit, "new@example.org");
            click(a, R.id.loginNewFrag_next);
            // An unknown e-mail skips the code screen and opens sign-up.
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof SignUpFragment, 5000));
            assertEquals("new@example.org", ((EditText) view(a, R.id.signUpFrag_emailEdit)).getText().toString());
            click(a, R.id.signUpFrag_signUpButton); // no name yet: the app asks for it and sends nothing
            assertEquals(a.getString(R.string.msg_need_name), ShadowToast.getTextOfLatestToast());
            // Nothing reached the server, so no account exists for the e-mail.
            assertNull(server.accounts.findByEmail("new@example.org"));

            type(a, R.id.signUpFrag_nameEdit, "Other");
            // Switches to the e-mail that already has an account.
            type(a, R.id.signUpFrag_emailEdit, EMAIL);
            type(a, R.id.signUpFrag_passwordEdit, "other-pw");
            type(a, R.id.signUpFrag_confirmPasswordEdit, "other-pw");
            click(a, R.id.signUpFrag_signUpButton);
            String exists = a.getString(R.string.msg_signup_email_exist);
            assertTrue(AppHarness.await(() -> exists.equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A taken e-mail keeps the user on the sign-up screen.
            assertTrue(AppHarness.screen(a) instanceof SignUpFragment);
            assertFalse(pref.isLogin());
        }
    }

    /**
     * Starts at the login screen. Enters the e-mail, waits for the code screen, then submits a
     * password or a mailed code in the same field. It does not wait for the result.
     */
    private static void logIn(MWMainActivity a, String email, String codeOrPassword) {
        click(a, R.id.loginFrag_mwLoginButton);
        type(a, R.id.loginNewFrag_emailEdit, email);
        click(a, R.id.loginNewFrag_next);
        assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof VerifyCodeNewFragment, 5000));
        type(a, R.id.verifyCodeNewFrag_code, codeOrPassword);
        click(a, R.id.verifyCodeNewFrag_confirm);
    }
}
