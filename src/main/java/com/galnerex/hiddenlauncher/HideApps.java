/*
 * Builds the list of launcher apps for the hide screen and hands it to HideAppAdapter. It reads
 * the "|"-separated HideAppsList from the ForHidingApps preferences. With nothing saved, every
 * launcher app except this launcher is listed as shown. Otherwise the saved hidden apps that are
 * still installed come first, in saved order, followed by the remaining launcher apps as shown.
 * The list lives in ReUsableStaticObjects.hiddenAppList, which the adapter also holds and rebuilds
 * on each toggle.
 */
package com.galnerex.hiddenlauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HideApps extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to the orientation it opened in, so the activity does not rotate while
        // open.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_hide_apps);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        recyclerView = findViewById(R.id.recycler_view);
        sharedPreferences = getSharedPreferences("ForHidingApps" , MODE_PRIVATE);
        String hiddenAppsPackageNameList = sharedPreferences.getString("HideAppsList","");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh list is made on every creation, so entries from an earlier visit do not carry
        // over, and the adapter below gets this same object.
        ReUsableStaticObjects.hiddenAppList = new ArrayList<>();

        if(hiddenAppsPackageNameList.equals("")){
            //It means no app is hide yet
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            //get the list of all the apps installed
            List<ResolveInfo> ril = this.getApplication().getPackageManager().queryIntentActivities(i, 0);
            for (ResolveInfo ri : ril){
                // The launcher itself is never offered for hiding, and an app with several
                // launcher activities is listed once.
                if(ri.activityInfo.packageName.equals("com.galnerex.hiddenlauncher"))continue;
                if(isAlreadyExists(ReUsableStaticObjects.hiddenAppList,ri.activityInfo.packageName))continue;
                ReUsableStaticObjects.hiddenAppList.add(new AppObjectHide(ri.activityInfo.loadLabel(this.getPackageManager()).toString(),ri.activityInfo.packageName, ri.activityInfo.loadIcon(this.getPackageManager()),false));
            }
        }else{
            // E.g. saved C|A with launcher order A, B, C gives [C hidden, A hidden, B shown]. A
            // saved package with no launcher activity gets no row.
            String[] packages = hiddenAppsPackageNameList.split("\\|");
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            //get the list of all the apps installed
            List<ResolveInfo> ril = this.getApplication().getPackageManager().queryIntentActivities(i, 0);
            // Hidden apps first, in saved order
            for (String packageName : packages){
                for (ResolveInfo ri : ril){
                    // Saved names are trimmed before matching, and the first matching activity
                    // supplies the row.
                    if(packageName.trim().equals(ri.activityInfo.packageName)){
                        ReUsableStaticObjects.hiddenAppList.add(new AppObjectHide(ri.activityInfo.loadLabel(this.getPackageManager()).toString(), ri.activityInfo.packageName, ri.activityInfo.loadIcon(this.getPackageManager()),true));
                        break;
                    }
                }
            }

            for (ResolveInfo ri : ril){
                // Packages already placed, either as hidden or through an earlier activity of the
                // same app, are skipped.
                if(isAlreadyExists(ReUsableStaticObjects.hiddenAppList,ri.activityInfo.packageName))continue;
                if(ri.activityInfo.packageName.equals("com.galnerex.hiddenlauncher"))continue;
                ReUsableStaticObjects.hiddenAppList.add(new AppObjectHide(ri.activityInfo.loadLabel(this.getPackageManager()).toString(), ri.activityInfo.packageName, ri.activityInfo.loadIcon(this.getPackageManager()),false));
            }
        }

        HideAppAdapter appAdapter = new HideAppAdapter(this, ReUsableStaticObjects.hiddenAppList);
        recyclerView.setAdapter(appAdapter);

    }


    /**
     * Linear scan by package name that trims the name being looked up and returns true on the
     * first match. It keeps each package to one row.
     */
    private boolean isAlreadyExists(List<AppObjectHide> list, String packageName){
        boolean isOldApp = false;
        for (AppObjectHide appObj: list){
            if(packageName.trim().equals(appObj.getAppPackageName())) {
                isOldApp = true;
                break;
            }
        }
        return isOldApp;
    }
}
