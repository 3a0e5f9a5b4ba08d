package com.miviria.m1app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

/**
 * The start (README): the backend stand-in on 127.0.0.1 (port from -Dport, else a free one), MWMainActivity
 * launched in Robolectric against it, and a PNG of the screen it shows saved as target/start.png.
 * Not part of the test run; run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // A port of 0 lets the system pick a free one. try-with-resources closes the server even
        // when the run fails.
        try (BackendServer server = BackendServer.start(Integer.getInteger("port", 0))) {
            System.out.println("backend stand-in at " + server.apiBaseUrl());
            AppHarness.pointAt(server);
            AppHarness.introSeen();
            MWMainActivity a = AppHarness.launch().get();
            // Settle for 1.5 s so the first screen has loaded its data before the capture.
            AppHarness.await(() -> false, 1500);
            View v = a.getWindow().getDecorView();
            // The decor view has a size only after setup() laid it out; a zero width or height
            // makes createBitmap throw. The real pixels come from the class's NATIVE graphics
            // mode.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            // The path is relative to the working directory, which is the project's under Maven.
            File out = new File("target/start.png");
            try (FileOutputStream o = new FileOutputStream(out)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screen: " + AppHarness.screen(a).getClass().getSimpleName() + ", saved " + out.getAbsolutePath());
        }
    }
}
