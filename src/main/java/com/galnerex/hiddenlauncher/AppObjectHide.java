/*
 * Holds one row of the hide screen: a label, package name and icon fixed at construction, plus a
 * hidden flag, the only field that can change, which HideAppAdapter flips on each tap.
 */
package com.galnerex.hiddenlauncher;

import android.graphics.drawable.Drawable;

public class AppObjectHide {

    private String appName;
    private String appPackageName;
    private Drawable appIcon;
    private boolean isHidden;


    public AppObjectHide(String appName, String appPackageName, Drawable appIcon, boolean isHidden) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appIcon = appIcon;
        this.isHidden = isHidden;
    }

    public String getAppName() {
        return appName;    }

    public String getAppPackageName() {
        return appPackageName;    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }
}
