/*
 * Holds one drawer or uninstall-screen entry as three values fixed at construction and read only
 * through getters. The tests read entries back by casting adapter items to it and calling
 * getAppName.
 */
package com.galnerex.hiddenlauncher;

import android.graphics.drawable.Drawable;

/**
 * One entry of the launcher's drawer and of the uninstall screen: an installed app's label,
 * package and icon, or one of the launcher's own built-in entries.
 */
public class AppObject {

    private String appName;
    private String appPackageName;
    private Drawable appIcon;


    public AppObject(String appName, String appPackageName, Drawable appIcon) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;    }

    public String getAppPackageName() {
        return appPackageName;    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
