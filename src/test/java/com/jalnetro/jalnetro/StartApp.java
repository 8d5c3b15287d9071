package com.jalnetro.jalnetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (see README): runs the launcher under Robolectric against the stubs/ server,
 * prints the first screen of MainActivity with its visible texts and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void start() throws Exception {
        app.launch();
        View root = app.main.getWindow().getDecorView();
        System.out.println("Showing " + app.screen().getClass().getSimpleName() + ": " + AppDriver.visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from native graphics mode; the bitmap takes the laid-out size of
        // the decor view.
        root.draw(new Canvas(bitmap));
        // The screenshot property overrides the path; the default is relative to the working
        // directory.
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
