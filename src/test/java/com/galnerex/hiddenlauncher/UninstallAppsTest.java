/*
 * Checks UninstallApps against three example packages that start() installs before every test, one
 * of them flagged as a system app, and then builds the activity through resume. The tests read the
 * list back as row views and labels, drive the search bar and the row buttons by clicks, and read
 * the started intents through Robolectric's shadows. The controller is kept so that a test can
 * destroy the activity and check what its teardown leaves behind.
 */
package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppsTest {

    private ActivityController<UninstallApps> controller;
    private UninstallApps activity;

    @Before
    public void start() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        // The flag is set on the returned package's info, and the expected lists below never
        // contain System, so the list leaves system apps out.
        Apps.install("System", "org.example.system").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        controller = Robolectric.buildActivity(UninstallApps.class).setup();
        activity = controller.get();
    }

    private List<View> rows() {
        return Apps.rows((RecyclerView) activity.findViewById(R.id.recycler_view));
    }

    /**
     * The launcher itself appears in the unfiltered list as Hidden Launcher, so it is removed
     * before comparing.
     */
    private List<String> userApps() {
        List<String> names = Apps.names(rows());
        names.remove("Hidden Launcher");
        return names;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void listsUserAppsAndSearchFiltersThem() {
        assertEquals(Arrays.asList("Alpha", "Beta"), userApps());

        view(R.id.search_icon).performClick();
        assertEquals(View.GONE, view(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_bar).getVisibility());
        ((EditText) view(R.id.search_view)).setText("BET");
        // BET finds Beta, so matching ignores case.
        assertEquals(Arrays.asList("Beta"), Apps.names(rows()));
        assertEquals(View.VISIBLE, view(R.id.cancel_button).getVisibility());

        view(R.id.cancel_button).performClick();
        assertEquals(Arrays.asList("Alpha", "Beta"), userApps());
        ((EditText) view(R.id.search_view)).setText("alp");
        // Back is pressed while alp is still typed, yet the full list returns, so leaving search
        // also drops the filter.
        view(R.id.back_icon).performClick();
        assertEquals(View.VISIBLE, view(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.search_bar).getVisibility());
        assertEquals(Arrays.asList("Alpha", "Beta"), userApps());
    }

    @Test
    public void infoAndUninstallButtonsAndTheRemovedBroadcastKeepingTheTypedSearch() {
        View alpha = rows().get(Apps.names(rows()).indexOf("Alpha"));
        alpha.findViewById(R.id.app_info).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the uninstall
        // click yields the uninstall intent rather than this one.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:org.example.alpha"), info.getData());
        alpha.findViewById(R.id.app_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.example.alpha"), uninstall.getData());

        ((EditText) view(R.id.search_view)).setText("a ");
        // The package leaves the package manager before the broadcast goes out, as in a real
        // removal, and the query "a " is typed beforehand; Beta is still expected afterwards, so
        // the reload keeps that query and Beta still matches it.
        Apps.uninstall("org.example.alpha");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:org.example.alpha"));
        RuntimeEnvironment.getApplication().sendBroadcast(removed);
        Apps.idle(0);
        assertEquals(Arrays.asList("Beta"), userApps());
        assertTrue(Apps.toasted("Uninstalled"));

        controller.destroy();
        // After destroy nothing is registered for the removal broadcast, so the activity's
        // receiver must be unregistered during teardown.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(removed));
    }

    @Test
    public void infoFallsBackToTheAppListWhenNoDetailsPageExists() {
        ComponentName appList = new ComponentName("org.example.settings", "org.example.settings.AppList");
        shadowOf(Apps.packageManager()).addActivityIfNotPresent(appList);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Apps.packageManager()).addIntentFilterForActivity(appList, filter);
        // Only the manage-applications action resolves, and its filter needs CATEGORY_DEFAULT
        // because startActivity adds that category to implicit intents; with checkActivities on,
        // the details intent finds no activity and startActivity throws, which is what sends the
        // click to the app list.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        rows().get(Apps.names(rows()).indexOf("Alpha")).findViewById(R.id.app_info).performClick();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
