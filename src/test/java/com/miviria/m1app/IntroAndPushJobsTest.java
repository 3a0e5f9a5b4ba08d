/*
 * Drives the app under Robolectric against a BackendServer on a free port, which AppHarness points
 * the app at before any launch. The first test walks the introduction to the login screen, then
 * checks the URLs that the sign-up terms link and the More tab's terms pages load into their
 * WebViews. The second feeds two pushes to MyFcmListenerService while the activity is stopped,
 * then fires the posted notifications' content and delete intents. The third hands a command push
 * to the service and waits for the running activity to show the named page. Every push is built by
 * push().
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.miviria.m1app.AppHarness.await;
import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.screen;
import static com.miviria.m1app.AppHarness.text;
import static com.miviria.m1app.AppHarness.view;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.LoginFragment;
import com.miviria.m1app.frgs.PresentAppFragment;
import com.miviria.m1app.frgs.RecordEventFragment;
import com.miviria.m1app.frgs.SignUpFragment;
import com.miviria.m1app.frgs.TermsAndPoliciesFragment;
import com.miviria.m1app.frgs.UserTermFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.services.gcm.MyFcmListenerService;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.backend.BackendServer;
import standin.backend.Records;

/** The introduction, the terms pages and received pushes, through the app's own screens and service. */
@RunWith(RobolectricTestRunner.class)
public class IntroAndPushJobsTest {

    /**
     * A first start shows the introduction over the login screen and its last page leads to it, once; the sign-up
     * form's terms link and the More tab's terms entry load the pages that the app names.
     */
    @Test
    public void introLeadsToLoginAndTheTermsPagesLoad() throws Exception {
        // Port 0 lets the server take any free port, and try-with-resources closes it even when an
        // assertion throws.
        try (BackendServer server = BackendServer.start(0)) {
            // Done before launch, so that the activity's requests go to this server.
            AppHarness.pointAt(server);
            MWMainActivity a = AppHarness.launch().get();
            // await polls the condition for up to 5000 ms; with no login stored, the first screen
            // is the introduction.
            assertTrue(await(() -> screen(a) instanceof PresentAppFragment, 5000));
            AppHarness.passIntro(a);
            assertTrue(await(() -> screen(a) instanceof LoginFragment, 5000));
            // Passing the introduction stores this flag in the app's prefs.
            assertTrue(a.getPref().isPresentAppYet());

            click(a, R.id.loginFrag_signUpButton);
            assertTrue(screen(a) instanceof SignUpFragment);
            click(a, R.id.signUpFrag_termTip);
            assertTrue(screen(a) instanceof UserTermFragment);
            // The loaded URL carries an auth value, so only its prefix and the presence of a lang
            // parameter are checked.
            String terms = shadowOf((WebView) view(a, R.id.fragUserTerm_webView)).getLastLoadedUrl();
            assertTrue(terms, terms.startsWith("https://www.app-host.example/artapp/privacy_policy_app.php?auth="));
            assertTrue(terms, terms.contains("&lang="));

            // Stores a signed-in user in the prefs, so the next launch opens the main tabs instead
            // of the login screen.
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            MWMainActivity b = AppHarness.launch().get();
            AppHarness.tap(b, R.id.mainLayout_moreButton);
            click(b, R.id.fragMoreOptionNew_termsAndPolicies);
            assertTrue(screen(b) instanceof TermsAndPoliciesFragment);
            click(b, R.id.fragTermsAndPolicies_termsAndPolicies);
            assertTrue(await(() -> screen(b) instanceof WebFragment, 5000));
            // For a signed-in user, the More tab's pages load from a different host, with lang=0
            // and no auth parameter.
            assertEquals("https://www.sportsapp.example/artapp/privacy_policy_app.php?lang=0",
                    shadowOf((WebView) view(b, R.id.webFrag_web)).getLastLoadedUrl());
            b.onBackPressed();
            // The condition never holds, so this just waits 300 ms for the back navigation to
            // settle before the next click.
            await(() -> false, 300);
            click(b, R.id.fragTermsAndPolicies_communityCode);
            assertTrue(await(() -> screen(b) instanceof WebFragment, 5000));
            assertEquals("https://www.sportsapp.example/artapp/community_code.php?lang=0",
                    shadowOf((WebView) view(b, R.id.webFrag_web)).getLastLoadedUrl());
        }
    }

    /**
     * With the app in the background a push of a new fastest 5 km (the time of the user's record on the server)
     * and one of a comment on that record post two notifications; tapping the first opens MWMainActivity on the
     * record badge it names and clears it, and dismissing the second clears its stored messages and channel.
     */
    @Test
    public void pushPostsNotificationsThatOpenTheirScreenOrAreDismissed() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Runner", "runner@example.org", "pw-run");
            // A 5 km run of 1478 seconds is saved through the app's own MwRecord, so the server
            // holds a record that the pushes can refer to.
            TrainingRecord run = new TrainingRecord();
            run._workout_type = Records.RUN;
            run._date_time_utc = System.currentTimeMillis();
            run._distance_km = 5;
            run._time_interval = 1478;
            assertTrue(new MwRecord(pref).createTrainingRecord(run, 8, 0).isOK());
            // The server's first record for this user supplies the duration for the badge push and
            // the link_id for the comment push.
            Records.Record record = server.records.of(pref.getUid()).get(0);
            ActivityController<MWMainActivity> app = AppHarness.launch();
            // The test checks how notifications behave with the activity in the background.
            app.pause().stop(); // the user leaves the app

            Application context = RuntimeEnvironment.getApplication();
            // The service is created directly, and messages are delivered to onMessageReceived the
            // way Firebase would deliver them.
            MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
            // Type 24 with link_id 6000 carries, in "extra", the record's distance and duration as
            // a JSON string.
            fcm.onMessageReceived(push(new JSONObject().put("notification_type", "24").put("link_id", "6000")
                    .put("message", "New fastest 5 km this month!")
                    .put("extra", new JSONObject().put("distance", 5).put("duration", record.timeInterval).put("year", 2024).put("month", 5).toString())));
            fcm.onMessageReceived(push(new JSONObject().put("notification_type", "2").put("link_id", record.id)
                    .put("message", "Bea commented on your run")));
            NotificationManager system = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notifications = shadowOf(system);
            // Each notification is posted under its link_id: 6000 for the badge, and the record id
            // parsed as an int for the comment.
            Notification badge = notifications.getNotification(6000);
            Notification comment = notifications.getNotification(Integer.parseInt(record.id));
            assertEquals("New fastest 5 km this month!", shadowOf(badge).getContentText().toString());
            assertEquals("Bea commented on your run", shadowOf(comment).getContentText().toString());

            // Robolectric records the started activity rather than running it, so the intent is
            // read back and launched by hand.
            badge.contentIntent.send();
            Intent open = shadowOf(context).getNextStartedActivity();
            assertEquals(MWMainActivity.class.getName(), open.getComponent().getClassName());
            MWMainActivity a = AppHarness.launch(open).get();
            assertTrue(await(() -> screen(a) instanceof RecordEventFragment, 5000));
            // 1478 s shows as 24:38, since 24 × 60 + 38 = 1478.
            assertEquals("24:38", text(a, R.id.recordEventFrag_badgeDigit));
            // Opening the badge also cancels its notification.
            assertNull(notifications.getNotification(6000));

            comment.deleteIntent.send();
            // Handling the delete intent removes the notification channel named by the record id;
            // the removal is polled for up to 5 s.
            assertTrue(await(() -> system.getNotificationChannel(record.id) == null, 5000));
            assertTrue(pref.getNotificationMessages(record.id).isEmpty());
        }
    }

    /**
     * An app command (do_cmd: a command push handed to MyFcmListenerService as Firebase would) opens the web page
     * that it names in the running app.
     */
    @Test
    public void appCommandOpensTheWebPageItNames() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.loggedIn("Runner", "runner@example.org", "pw-r");
            MWMainActivity a = AppHarness.launch().get();

            // Type 201 carries in cmd_info the prefix "mwapp:" followed by JSON that names the
            // command (webview) and its url.
            Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(push(new JSONObject()
                    .put("message", "News").put("notification_type", "201")
                    .put("cmd_info", "mwapp:{\"cmd\":\"webview\",\"url\":\"https://www.example.org/news\"}")));
            assertTrue(await(() -> screen(a) instanceof WebFragment, 5000));
            // The WebFragment receives the page through its "url" argument.
            assertEquals("https://www.example.org/news", screen(a).requireArguments().getString("url"));
            // Any do_cmd broadcast that was sent must be limited to the app's own package.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "do_cmd".equals(i.getAction())).allMatch(i -> a.getPackageName().equals(i.getPackage())));
        }
    }

    /**
     * The payload is serialized under the single data key GCM_json; the sender address only
     * satisfies the builder's required target.
     */
    private static RemoteMessage push(JSONObject gcm) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("GCM_json", gcm.toString()).build();
    }
}
