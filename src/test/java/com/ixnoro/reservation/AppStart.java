package com.ixnoro.reservation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as a user's first run: the launcher activity against the REST stand-in, and a
 * screenshot of the screen it leads to in target/start.png. Run by the README's start command, not
 * by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends JobTest {

    @Test
    public void start() throws Exception {
        System.out.println("REST stand-in: " + System.getProperty("reservation.api"));
        Activity launcher = start(HomeActivity.class);
        Activity shown = launcher.isFinishing() ? next(launcher, WelcomeActivity.class) : launcher;
        // About a second, on the clock too, so that the pictures have loaded and faded in.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println(shown.getClass().getSimpleName() + " shown; screenshot: " + file.getAbsolutePath());
    }
}
