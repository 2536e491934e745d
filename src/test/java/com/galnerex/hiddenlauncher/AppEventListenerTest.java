package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppEventListener as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class AppEventListenerTest {

    @Before
    public void startHomeScreen() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        Apps.install("Betamax", "org.example.betamax");
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void broadcast(String action, String packageName) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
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

        assertEquals("", Apps.prefs("ForHidingApps").getString("HideAppsList", null));
        assertEquals("org.example.betamax|org.example.alpha", Apps.prefs("ForHidingApps").getString("UnHideAppsList", null));
        assertEquals("example.hlapp.uni.pra", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void removalOfAnAppThatIsStillListedChangesNoListButFlagsTheSettings() {
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta").commit();
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "org.example.other");

        assertEquals("org.example.beta", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void addedAppIsAppendedToTheSavedOrder() {
        Apps.prefs("HL_DATA").edit().putString("APP_LIST", "org.example.beta|org.example.alpha").commit();
        Apps.install("Gamma", "org.example.gamma");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.gamma");

        assertEquals("org.example.beta|org.example.alpha|org.example.gamma", Apps.prefs("HL_DATA").getString("APP_LIST", null));
        assertTrue(settingChanged());
    }

    @Test
    public void addedAppLeavesAnEmptySavedOrderAlone() {
        Apps.install("Gamma", "org.example.gamma");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.gamma");

        assertFalse(Apps.prefs("HL_DATA").contains("APP_LIST"));
        assertFalse(settingChanged());
    }
}
