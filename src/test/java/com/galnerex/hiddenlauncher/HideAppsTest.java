/*
 * Drives the hide-apps screen through the eye icons on its rows. It checks the row order, the icon
 * each row shows, the ForHidingApps lists and the settings flag, then that a freshly started home
 * screen drops the hidden app. Rows are read again after every click, because Apps.rows binds
 * fresh views from the adapter's current data.
 */
package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {

    private static List<View> rows(HideApps activity) {
        return Apps.rows((RecyclerView) activity.findViewById(R.id.recycler_view));
    }

    /**
     * Returns the drawable resource the eye icon was created from, to tell ic_hide from ic_unhide.
     */
    private static int eye(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.hide_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eyeTogglesHiddenAndTheDrawerFollows() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        Apps.install("Gamma", "org.example.gamma");
        Apps.prefs("ForHidingApps").edit().putString("HideAppsList", "org.example.gamma").commit();
        HideApps activity = Robolectric.buildActivity(HideApps.class).setup().get();
        // Hidden apps come first: Gamma, seeded as hidden, leads and shows ic_hide, while visible
        // Beta shows ic_unhide.
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), Apps.names(rows(activity)));
        assertEquals(R.drawable.ic_hide, eye(rows(activity).get(0)));
        assertEquals(R.drawable.ic_unhide, eye(rows(activity).get(2)));

        rows(activity).get(2).findViewById(R.id.hide_icon).performClick();
        // Hiding Beta moves it up behind Gamma and appends it to HideAppsList, giving gamma|beta.
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), Apps.names(rows(activity)));
        assertEquals(R.drawable.ic_hide, eye(rows(activity).get(1)));
        assertEquals("org.example.gamma|org.example.beta", Apps.prefs("ForHidingApps").getString("HideAppsList", null));

        rows(activity).get(0).findViewById(R.id.hide_icon).performClick();
        // Unhiding Gamma drops it from HideAppsList, records it in UnHideAppsList and moves it
        // below the visible rows.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), Apps.names(rows(activity)));
        assertEquals("org.example.beta", Apps.prefs("ForHidingApps").getString("HideAppsList", null));
        assertEquals("org.example.gamma", Apps.prefs("ForHidingApps").getString("UnHideAppsList", null));
        assertTrue(Apps.prefs("HL_SETTINGS").getBoolean("IsSettingChanged", false));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No saved order exists, so the home drawer shows the visible apps and then both built-in
        // entries, with Beta left out.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Uninstall Apps", "Launcher Settings"),
                Apps.labels(((GridView) home.findViewById(R.id.grid_view)).getAdapter()));
    }

    @Test
    public void anAppWithTwoLauncherActivitiesKeepsOneRowThroughHideAndUnhide() {
        Apps.install("Alpha", "org.example.alpha");
        // This is the same package with a second launcher activity, and the screen still lists one
        // row per package, not per activity.
        Apps.install("Alpha", new ComponentName("org.example.alpha", "org.example.alpha.Second"));
        Apps.install("Beta", "org.example.beta");
        HideApps activity = Robolectric.buildActivity(HideApps.class).setup().get();
        assertEquals(Arrays.asList("Alpha", "Beta"), Apps.names(rows(activity)));

        rows(activity).get(1).findViewById(R.id.hide_icon).performClick();
        // Row 1 is Beta, which moves to row 0 once hidden, so the second click unhides the same
        // app and the list returns to Alpha, Beta.
        rows(activity).get(0).findViewById(R.id.hide_icon).performClick();
        assertEquals(Arrays.asList("Alpha", "Beta"), Apps.names(rows(activity)));
    }
}
