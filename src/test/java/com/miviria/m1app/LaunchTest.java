package com.miviria.m1app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.miviria.m1app.frgs.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** With no account stored, the launcher shows the login screen and its buttons. */
    @Test
    public void launchWithoutAccountShowsLogin() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            // Both harness calls run before launch(), so the activity starts already aimed at this
            // server.
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            assertTrue(AppHarness.screen(a) instanceof LoginFragment);
            Button login = a.findViewById(R.id.loginFrag_mwLoginButton);
            Button signUp = a.findViewById(R.id.loginFrag_signUpButton);
            assertNotNull(login);
            assertNotNull(signUp);
            // isShown holds only when the view and all its ancestors are visible, which the
            // non-null lookups do not prove.
            assertTrue(login.isShown() && signUp.isShown());
        }
    }
}
