/*
 * Reacts to package removal and install broadcasts by finding the one package that changed and
 * updating the stored package lists to match. Both paths query launcher activities and compare
 * them with the saved snapshot. A removal deletes the missing package from the hidden list, the
 * unhidden list and the HL_DATA APP_LIST string. An install appends the new package to APP_LIST.
 * Both paths end with MainActivity.saveInstalledAppList and may raise the HL_SETTINGS flag
 * IsSettingChanged.
 */
package com.galnerex.hiddenlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Keeps the stored package lists in step with installs and removals. It compares the current
 * launcher activities with the "|"-separated snapshot kept under AppEvents/IN_APP_LIST, and
 * rewrites that snapshot after each event so that the next one is compared with it.
 */
public class AppEventListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // The fully-removed action is sent only when the package and its data are gone and the
        // package is not being replaced, so an app update does not take this path.
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())){

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            //get the list of all the apps installed
            List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(i, 0);


            SharedPreferences eventPref = context.getSharedPreferences("AppEvents", Context.MODE_PRIVATE);
            String appEventData = eventPref.getString("IN_APP_LIST", "");
            //We Have Saved Apps list now compare with current app list
            String[] packages = appEventData.split("\\|");
            String deletedAppName = "";
            // Only one package is detected per broadcast: the first saved one with no launcher
            // activity. E.g. snapshot a|b|c with launcher apps a and c gives b.
            for (String savedApp : packages) {
                boolean isDeleteApp = true;
                for (ResolveInfo ri : ril) {
                    if (savedApp.equals(ri.activityInfo.packageName)) {
                        isDeleteApp = false;
                        break;
                    }
                }
                if (isDeleteApp) {
                    deletedAppName = savedApp;
                    break;
                }
            }

            // Each of the three stored strings is rebuilt without the removed package, joined by
            // "|" with the trailing separator cut off. E.g. HideAppsList a|b|c with b removed
            // becomes a|c, and a list holding only b becomes empty.
            if (!deletedAppName.equals("")){
                SharedPreferences hideSharedPref = context.getSharedPreferences("ForHidingApps", Context.MODE_PRIVATE);
                SharedPreferences.Editor hideEditor = hideSharedPref.edit();
                String hiddenAppspkgList = hideSharedPref.getString("HideAppsList", "");
                if (!hiddenAppspkgList.trim().equals("")){
                    String[] apps = hiddenAppspkgList.split("\\|");

                    StringBuilder sb = new StringBuilder("");
                    for (String packageName : apps){

                            if (!packageName.equals(deletedAppName)){
                                sb.append(packageName).append("|");
                            }

                    }

                    if (sb.length()!=0){
                        hideEditor.putString("HideAppsList", sb.toString().substring(0,sb.length()-1));
                    }else {
                        hideEditor.putString("HideAppsList", "");
                    }
                    // commit writes synchronously, so each list is on disk before the installed
                    // list is saved at the end.
                    hideEditor.commit();
            }

                String unHiddenAppspkgList = hideSharedPref.getString("UnHideAppsList", "");
                if (!unHiddenAppspkgList.trim().equals("")){
                    String[] apps = unHiddenAppspkgList.split("\\|");

                    StringBuilder sb = new StringBuilder("");
                    for (String packageName : apps){

                        if (!packageName.equals(deletedAppName)){
                            sb.append(packageName).append("|");
                        }

                    }

                    if (sb.length()!=0){
                        hideEditor.putString("UnHideAppsList", sb.toString().substring(0,sb.length()-1));
                    }else {
                        hideEditor.putString("UnHideAppsList", "");
                    }
                    hideEditor.commit();
                }

                SharedPreferences hlDataPref = context.getSharedPreferences("HL_DATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor hlData = hlDataPref.edit();

                String savedAppList = hlDataPref.getString("APP_LIST", "");
                if (!savedAppList.equals("")){
                    String[] apps = savedAppList.split("\\|");
                    StringBuilder sb = new StringBuilder("");
                    for (String packageName : apps){

                        if (!packageName.equals(deletedAppName)){
                            sb.append(packageName).append("|");
                        }

                    }

                    if (sb.length()!=0){
                        hlData.putString("APP_LIST", sb.toString().substring(0,sb.length()-1));
                    }else {
                        hlData.putString("APP_LIST", "");
                    }
                    hlData.commit();
                }

            }
            // This flag is set after every full removal, whether or not a removed package was
            // found.
            context.getSharedPreferences("HL_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("IsSettingChanged", true).commit();
            MainActivity.saveInstalledAppList(context);
        }



        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            //get the list of all the apps installed
            List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(i, 0);


            SharedPreferences eventPref = context.getSharedPreferences("AppEvents", Context.MODE_PRIVATE);
            String appEventData = eventPref.getString("IN_APP_LIST", "");
            String[] packages = appEventData.split("\\|");

            String newlyInstalledAppName = "";
            // Scans the launcher query in its own order and keeps the first package missing from
            // the snapshot, so one new package is taken per broadcast.
            for (ResolveInfo ri : ril) {
                boolean isNewlyInstalledApp = true;
                for (String savedApp : packages) {
                    if (savedApp.equals(ri.activityInfo.packageName)) {
                        isNewlyInstalledApp = false;
                        break;
                    }
                }

                if (isNewlyInstalledApp) {
                    newlyInstalledAppName = ri.activityInfo.packageName;
                    break;
                }
            }

            if (!newlyInstalledAppName.equals("")) {
                // Set only when a new package was found, unlike the removal path.
                context.getSharedPreferences("HL_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("IsSettingChanged", true).commit();
                SharedPreferences hlData = context.getSharedPreferences("HL_DATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit_hl_data = hlData.edit();
                String savedAppList = hlData.getString("APP_LIST", "");

                // An empty APP_LIST stays empty. The new package is appended only to a non-empty
                // list that lacks it, e.g. a|b with new c becomes a|b|c.
                if(!savedAppList.equals("")) {
                    boolean isNotInAppList = true;
                    for (String savedApp : savedAppList.split("\\|")) {
                        if (savedApp.equals(newlyInstalledAppName)) {
                            isNotInAppList = false;
                            break;
                        }
                    }
                    if (isNotInAppList) {
                        edit_hl_data.putString("APP_LIST", savedAppList + "|" + newlyInstalledAppName);
                        edit_hl_data.commit();
                    }
                }
            }
            // Runs after every install broadcast, even when no new launcher package was found.
            MainActivity.saveInstalledAppList(context);
        }
    }

}
