/*
 * main hands the class to JUnitCore instead of calling start() itself, so the Robolectric runner,
 * native graphics and device qualifiers apply as under a test runner; any failure prints its trace
 * and the process exits with 1.
 */
package com.galnerex.hiddenlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (see README): does the host's part under Robolectric, installs a few example apps,
 * starts MainActivity from the manifest, prints what its drawer lists and writes a screenshot of
 * the home screen to target/home.png. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Apps.install("Calculator", "org.example.calculator");
        Apps.install("Camera", "org.example.camera");
        Apps.install("Notes", "org.example.notes");
        // setup() takes the activity through create, start and resume and lays out its views,
        // which both the drawer query and the screenshot need.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Drawer: " + Apps.labels(((GridView) activity.findViewById(R.id.grid_view)).getAdapter()));
        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from that layout, so the bitmap matches the screen the
        // qualifiers set: 360 by 640 dp at three pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // folder exists there, which fails the run.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
