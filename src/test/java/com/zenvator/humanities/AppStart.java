/*
 * Launches the app against the StubServer and steps until no new screen has appeared for two
 * seconds. It then renders the settled screen to a 720 by 1280 PNG and prints the screen's class
 * name.
 */
package com.zenvator.humanities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app, the server stand-in serves it, the launcher intent starts it; the screen it
 * settles on is printed and saved as target/start.png. Run by name: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.launch();
        Activity shown = AppDriver.current();
        // settled: no new screen for two seconds
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 2000; ) {
            AppDriver.step();
            // Any new screen restarts the two-second quiet window.
            if (AppDriver.current() != shown) {
                shown = AppDriver.current();
                quiet = System.currentTimeMillis();
            }
        }
        View view = shown.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of 2.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app shows " + shown.getClass().getName() + "; picture: target/start.png");
    }
}
