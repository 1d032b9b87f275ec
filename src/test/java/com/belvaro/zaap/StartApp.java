/*
 * Renders the app's first screen for a quick look, following at most one hand-over from
 * MainActivity before drawing the window.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the launcher activity under Robolectric as a phone would,
 * follows the screen it hands on to, and writes a picture of the window to target/start-screen.png.
 * Not part of the test run (its name matches no surefire pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is fixed to MainActivity; the launch Intent only carries what a launcher would
        // send along with it.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work MainActivity posted to the main looper, so a screen it starts from there is
        // recorded before the check below.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is taken over only when MainActivity both finished and started
        // something; a further hand-over by that screen is not followed.
        if (activity.isFinishing() && next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        View decor = activity.getWindow().getDecorView();
        // setup() has measured and laid out the window, so the decor has a size; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, as in a Maven build, because FileOutputStream does
        // not create missing folders.
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + png);
    }
}
