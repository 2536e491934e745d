package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerListsInstalledAppsAndBuiltInEntries() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Alpha", "Beta", "Uninstall Apps", "Launcher Settings"),
                Apps.labels(activity.findViewById(R.id.grid_view)));
    }
}
