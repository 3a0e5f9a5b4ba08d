package com.miviria.m1app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwLogin;
import com.miviria.m1app.connects.mwapiv1.MwUser;
import com.miviria.m1app.connects.mwapiv1.data.MdbLogin;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.backend.BackendServer;

/** MwBase's wire protocol against the backend stand-in, through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class MwBaseTest {
    private static final String EMAIL = "base@example.org";
    private static final String PASSWORD = "pw-1234";

    /** Signs an account up through MwLogin and stores its login as the app does. */
    private static MwPref signedUp() {
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        // The signup answer is the login JSON. Its uid and signature are stored together with the
        // plain password, as the app stores a login.
        MwBase.RetVal rv = new MwLogin(pref).signup("Base", EMAIL, PASSWORD);
        assertTrue(rv.ret_str, rv.isOK());
        MdbLogin login = MdbLogin.getInstance(rv.ret_str);
        pref.setLogin(login.getUid(), PASSWORD, login.getSignature(), false);
        return pref;
    }

    /** A call signed with the stored signature and password is served; with a wrong token it is SIGNATURE_EXPIRED. */
    @Test
    public void signedCallIsServedAndAWrongTokenIsSignatureExpired() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = signedUp();
            MwBase.RetVal ok = new MwUser(pref).getUserInfo();
            assertTrue(ok.ret_str, ok.isOK());
            JSONObject info = new JSONObject(ok.ret_str);
            assertEquals(pref.getUid(), info.getString("uid"));
            assertEquals(EMAIL, info.getString("email"));

            // Same uid and signature, wrong password. The refusal shows that the password takes
            // part in signing each call.
            pref.setLogin(pref.getUid(), "not-the-password", pref.getSignature(), false);
            MwBase.RetVal refused = new MwUser(pref).getUserInfo();
            assertFalse(refused.isOK());
            assertTrue(refused.isSignatureExpired());
        }
    }

    /**
     * updateUserInfo's multipart form (UTF-8 name, photo part) is stored: getUserInfo then answers the new name
     * and the photo's URL, and downloadImg fetches the same bytes to the owner's image path.
     */
    @Test
    public void multipartProfileUpdateStoresThePhotoThatIsServedBack() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = signedUp();
            MwUser user = new MwUser(pref);
            assertTrue(user.getUserInfo().isOK());

            UserProfile profile = UserProfile.getInstance(user.getUserInfo().ret_str, true);
            // Non-ASCII letters check that the name part of the multipart form is sent and stored
            // as UTF-8.
            profile.name = "Läufer 跑者";
            profile.height = 181;
            File photo = File.createTempFile("photo", ".png");
            byte[] bytes = new byte[3000];
            // Since 7 is odd, i * 7 modulo 256 runs through all 256 byte values; for example, i =
            // 37 gives 259, stored as 3. Any text conversion of the photo part would change these
            // bytes.
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
            Files.write(photo.toPath(), bytes);
            MwBase.RetVal up = user.updateUserInfo(profile, photo.getPath());
            assertTrue(up.ret_str, up.isOK());

            UserProfile back = UserProfile.getInstance(user.getUserInfo().ret_str, true);
            assertEquals("Läufer 跑者", back.name);
            // The height comes back as a floating-point value, so it is compared within 0.01.
            assertEquals(181, back.height, 0.01);
            assertNotNull(back.img_url);
            assertTrue(new MwBase(pref).downloadImg(back.img_url));
            // downloadImg writes to the owner's image path, so the file there must hold exactly
            // the uploaded bytes.
            assertArrayEquals(bytes, Files.readAllBytes(new File(pref.getUserImagePath()).toPath()));
        }
    }

    /** A refusal (login with a wrong password) and an endpoint the server lacks both give FAIL, with the body in ret_str. */
    @Test
    public void refusalsGiveFailWithTheBody() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = signedUp();
            MwBase.RetVal wrong = new MwLogin(pref).login(EMAIL, "not-the-password", null);
            assertEquals(MwBase.ErrorType.FAIL, wrong.err_type);
            // The refusal still carries the server's JSON body, with a non-null error_string.
            assertFalse(new JSONObject(wrong.ret_str).isNull("error_string"));

            // The cast of null selects the runCommand overload that takes a parameter list.
            MwBase.RetVal missing = new MwBase(pref).runCommand("noSuchEndpoint.php", (List<NameValuePair>) null);
            assertEquals(MwBase.ErrorType.FAIL, missing.err_type);
            assertNotNull(missing.ret_str);
        }
    }
}
