/*
 * Fakes installed apps in the framework's package manager and reads back what the launcher's
 * screens render. Each installed app gets an activity with a MAIN/LAUNCHER intent filter, so
 * launcher queries find it. labels and rows build adapter views directly, outside layout, and idle
 * advances the main looper so posted work runs before assertions.
 */
package com.galnerex.hiddenlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Installs apps in Robolectric's package manager, the host's part, and reads what screens show. */
final class Apps {

    private Apps() {
    }

    /** An installed app with one MAIN/LAUNCHER activity. */
    static ActivityInfo install(String label, String packageName) {
        // The component is the package plus ".Main", e.g.
        // org.example.alpha/org.example.alpha.Main, which uninstall rebuilds to reach the same
        // activity.
        return install(label, launcherActivity(packageName));
    }

    /** One more MAIN/LAUNCHER activity; an app may have several. */
    static ActivityInfo install(String label, ComponentName component) {
        // If the component already exists its info is returned and only relabelled, so installing
        // the same component twice leaves one activity.
        ActivityInfo info = shadowOf(packageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this filter the activity exists but is not returned for a MAIN/LAUNCHER query,
        // so it would not appear in the drawer.
        shadowOf(packageManager()).addIntentFilterForActivity(component, filter);
        return info;
    }

    /** Takes the app's launcher activity away again, as an uninstall does. */
    static void uninstall(String packageName) {
        // Only the .Main activity goes, and an extra activity added with install(label, component)
        // stays behind.
        shadowOf(packageManager()).removeActivity(launcherActivity(packageName));
    }

    private static ComponentName launcherActivity(String packageName) {
        return new ComponentName(packageName, packageName + ".Main");
    }

    static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    static SharedPreferences prefs(String name) {
        // Returns the application's own store of that name, so what a test writes here is what the
        // screens read.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app names that a drawer grid's adapter lists. */
    static List<String> labels(Adapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item must be an AppObject, and any other item type fails with
            // ClassCastException.
            labels.add(((AppObject) adapter.getItem(i)).getAppName());
        }
        return labels;
    }

    /** Each row of a list screen, bound by the screen's own adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates a new holder of view type 0 for each position and never attaches it to the
            // list, so each call shows the adapter's current data. Clicking a bound row reaches
            // the listeners the adapter sets on it, and rows must be read again after a click to
            // see the change.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    static boolean toasted(String text) {
        // Matches only toasts whose custom view holds R.id.textvv showing exactly this text.
        return ShadowToast.showedCustomToast(text, R.id.textvv);
    }

    static void idle(int millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then, so 0 runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
