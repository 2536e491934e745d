package com.galnerex.hiddenlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Installs apps in Robolectric's package manager, the host's part, and reads the drawer. */
final class Apps {

    private Apps() {
    }

    /** An installed app with one MAIN/LAUNCHER activity. */
    static ActivityInfo install(String label, String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return info;
    }

    /** The labels that a drawer grid lists. */
    static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((AppObject) grid.getAdapter().getItem(i)).getAppName());
        }
        return labels;
    }
}
