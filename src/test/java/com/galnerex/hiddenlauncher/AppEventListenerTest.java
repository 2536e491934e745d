/*
 * Checks how the launcher reacts to package-added and package-fully-removed broadcasts while its
 * home screen is paused. The saved drawer order in HL_DATA and the hidden and unhidden lists in
 * ForHidingApps are edited at once, and IsSettingChanged is raised. The drawer itself is rebuilt
 * only when the paused home screen resumes and restarts. Each test seeds preferences, changes the
 * fake package manager, broadcasts, then reads preferences or the restarted drawer.
 */
package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** AppEventListener as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class AppEventListenerTest {

    /**
     * Left paused between a test's steps, so that the resume in backHome is what notices the flag
     * and restarts the screen.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void startHomeScreen() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        // Betamax shares Beta's prefix, so the removal tests show that entries are matched whole,
        // not by prefix.
        Apps.install("Betamax", "org.example.betamax");
        // setup() runs create, start and resume, and pause() then leaves the home screen in the
        // background, as when another app is in front.
        home = Robolectric.buildActivity(MainActivity.class).setup().pause();
    }

    /** Back on the home screen, which restarts itself when the settings were flagged; its drawer's names. */
    private List<String> backHome() {
        // Resume reads IsSettingChanged, and these tests expect it to start a fresh MainActivity
        // rather than redraw in place.
        home.resume();
        Intent restart = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted screen is built from the very intent the old one sent, so it takes the
        // same path a real restart would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        return Apps.labels(((GridView) activity.findViewById(R.id.grid_view)).getAdapter());
    }

    private static void broadcast(String action, String packageName) {
        // The data URI carries the package as its scheme-specific part, e.g.
        // package:org.example.beta.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        // Delivery is posted to the main looper, and idling for zero time runs what is already
        // queued, so the receiver has finished before the assertions.
        Apps.idle(0);
    }

    private static boolean settingChanged() {
        return Apps.prefs("HL_SETTINGS").getBoolean("IsSettingChanged", false);
    }

    @Test
    public void removedAppLeavesEverySavedList() {
        Apps.prefs("ForHidingApps").edit().putString("HideAppsList", "org.example.beta")
                .putString("UnHideAppsList", "org.example.betamax|org.example.beta|org.example.alpha").commit();
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta|example.hlapp.uni.pra").commit();
        Apps.uninstall("org.example.beta");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.beta");

        // Beta disappears from all three lists while Betamax stays in UnHideAppsList. The built-in
        // key example.hlapp.uni.pra has no package behind it and survives in APP_LIST.
        assertEquals("", Apps.prefs("ForHidingApps").getString("HideAppsList", null));
        assertEquals("org.example.betamax|org.example.alpha", Apps.prefs("ForHidingApps").getString("UnHideAppsList", null));
        assertEquals("example.hlapp.uni.pra", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void removalOfAnAppThatIsStillListedChangesNoListButFlagsTheSettings() {
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta").commit();
        // Nothing listed matches org.example.other, yet the flag is still raised, so any removal
        // leads to a restart.
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.other");

        assertEquals("org.example.beta", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void addedAppIsAppendedToTheSavedOrder() {
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta|org.example.alpha").commit();
        Apps.install("Gamma", "org.example.gamma");
        // The new package goes to the end, after the saved entries, rather than into label order.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.gamma");

        assertEquals("org.example.beta|org.example.alpha|org.example.gamma", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void addedAppLeavesAnEmptySavedOrderAloneAndShowsBackHome() {
        Apps.install("Gamma", "org.example.gamma");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.gamma");

        // With no saved order there is nothing to append to, and the key is not created. The
        // restarted drawer still finds Gamma among the installed apps.
        assertFalse(Apps.prefs("HL_DATA").contains("APP_LIST"));
        assertTrue(backHome().contains("Gamma"));
    }

    @Test
    public void eventsInARowAreEachHandledBeforeTheHomeScreenRestarts() {
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta|org.example.alpha|org.example.betamax").commit();
        Apps.prefs("ForHidingApps").edit().putString("HideAppsList", "org.example.beta|org.example.betamax").commit();
        // Two additions and two removals arrive while the screen stays paused, and the saved lists
        // must reflect all four before the single restart.
        Apps.install("Gallery", "org.example.gallery");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.gallery");
        Apps.install("Music", "org.example.music");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.music");
        Apps.uninstall("org.example.beta");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.beta");
        Apps.uninstall("org.example.betamax");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.betamax");

        assertEquals("org.example.alpha|org.example.gallery|org.example.music", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertEquals("", Apps.prefs("ForHidingApps").getString("HideAppsList", null));
        // With a saved order, the built-in entries show only when their keys are in it. This
        // APP_LIST has none, so the drawer holds just the three apps.
        assertEquals(Arrays.asList("Alpha", "Gallery", "Music"), backHome());
    }
}
