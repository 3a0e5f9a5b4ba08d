/*
 * Signs up a new user, then opens Home, the workout setup and the mall screen in turn, so that
 * several screens are stacked in one container. It then checks that the top screen's background is
 * fully opaque, and that taps on it reach none of the clickable views of the screens beneath.
 * Those views get touch listeners that record each touch without consuming it. Taps are sent
 * through the window's decor view only where the top screen has no clickable view of its own.
 */
package com.miviria.m1app;

import static com.miviria.m1app.AppHarness.click;
import static com.miviria.m1app.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.WorkoutSetupFragmentNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/** Each screen that replaceFragment adds covers the ones beneath it: they neither show through nor take its touches. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCoverTest {
    @Test
    public void theTopScreenCoversAndTakesTheTouchesOfTheScreensBeneath() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            click(a, R.id.loginFrag_signUpButton);
            type(a, R.id.signUpFrag_nameEdit, "Runner");
            type(a, R.id.signUpFrag_emailEdit, "runner@example.org");
            type(a, R.id.signUpFrag_passwordEdit, "trail-42");
            type(a, R.id.signUpFrag_confirmPasswordEdit, "trail-42");
            click(a, R.id.signUpFrag_signUpButton);
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof HomeFragment, 10000));
            a.findViewById(R.id.mainLayout_startButton).performClick();
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof WorkoutSetupFragmentNew, 3000));
            a.findViewById(R.id.mainLayout_mall).performClick();
            assertTrue(AppHarness.await(() -> AppHarness.screen(a) instanceof MwMallFragment, 3000));

            List<Fragment> screens = a.getSupportFragmentManager().getFragments();
            Fragment top = AppHarness.screen(a);
            View root = top.requireView();
            // The cast throws if the root's background is not a ColorDrawable; an alpha of 255
            // means nothing beneath shows through.
            assertEquals(255, ((ColorDrawable) root.getBackground()).getAlpha());

            // the views of the screens beneath (the login and sign-up forms, the Start tab's setup) note any touch
            List<View> beneath = new ArrayList<>();
            List<View> touched = new ArrayList<>();
            for (Fragment f : screens) {
                // Only fragments whose views share the top root's parent count as beneath it,
                // since they sit in the same container.
                if (f != top && f.getView() != null && f.getView().getParent() == root.getParent()) clickables(f.getView(), beneath);
            }
            // The add yields true, so the listener returns false: the touch is recorded but not
            // consumed, and the view's own handling still runs.
            for (View v : beneath) v.setOnTouchListener((v1, e) -> touched.add(v1) && false);
            // taps on every spot of the top screen that lies over a clickable view beneath and under none of its own
            int taps = 0;
            View decor = a.getWindow().getDecorView();
            for (View v : beneath) {
                Rect r = new Rect();
                // A spot is skipped if its view is off screen or has an empty rect. It is also
                // skipped if a clickable view of the top screen sits there, since that view is
                // meant to take the tap.
                if (!v.getGlobalVisibleRect(r) || r.isEmpty() || coveredByClickable(root, r.centerX(), r.centerY())) continue;
                long t = SystemClock.uptimeMillis();
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
                // A DOWN and an UP at the same point, 50 ms apart, make one tap.
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
                taps++;
            }
            // The condition never holds, so this only lets 300 ms pass for queued work to run.
            AppHarness.await(() -> false, 300);
            // Without at least one tap, an empty touched list would prove nothing.
            assertTrue("no view beneath lies under an empty spot of the top screen", taps > 0);
            assertTrue("touched beneath: " + touched, touched.isEmpty());
            assertTrue(AppHarness.screen(a) instanceof MwMallFragment);
        }
    }

    private static void clickables(View v, List<View> out) {
        // The recursion goes on into every child, so a clickable view nested in a non-clickable
        // group is still collected, in depth-first order.
        if (v.isClickable() && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Whether a clickable view of the top screen, other than its root, lies at the point. */
    private static boolean coveredByClickable(View root, int x, int y) {
        List<View> own = new ArrayList<>();
        clickables(root, own);
        for (View v : own) {
            Rect r = new Rect();
            // The root is excluded: if clickable, its rect would contain every point.
            if (v != root && v.getGlobalVisibleRect(r) && r.contains(x, y)) return true;
        }
        return false;
    }
}
