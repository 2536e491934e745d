/*
 * Holds launcher state in static fields shared across the app's screens, and saves app and hide
 * lists to SharedPreferences as package names joined by "|". saveToSharedPreferences writes the
 * order of applist under HL_DATA. saveToSharedPreferencesHidden and unHideApp keep two lists in
 * ForHidingApps, HideAppsList and UnHideAppsList, and each moves a package from one list to the
 * other. Both hide methods also set IsSettingChanged in HL_SETTINGS. ShowToast shows a message in
 * a custom layout.
 */
package com.galnerex.hiddenlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class ReUsableStaticObjects {

    /**
     * Static and shared by every class in the package; saveToSharedPreferences reads it, so it
     * must be filled before that call.
     */
    static List<AppObject> applist;
    static boolean isAppSelect=false;
    static String selectedAppPackageName="";
    static BottomSheetBehavior bottomSheetBehavior;
    static boolean isReplaceAllowed=false;
    static boolean isAppNameHidden=false;
    static int appNameColor= Color.parseColor("#04d9ff");
    static int gridSize=4;
    static boolean isAnalogClock=false;
    static int clockColor= Color.parseColor("#04d9ff");
    static boolean isClockHidden=false;
    static boolean isClockSmall=false;
    static boolean isDrawerHidden=false;
    static String drawerBGColor="000000";
    static String drawerTransperency="BF";
    static boolean isDrawerOpen=false;
    static EditText searchView;
    /**
     * Source for saveToSharedPreferencesHidden: only entries whose isHidden() is true are written
     * to HideAppsList.
     */
    static List<AppObjectHide> hiddenAppList;



    // Package names are stored as a single "|"-separated string.
    static boolean saveToSharedPreferences(Context context){
        StringBuilder allList=new StringBuilder("");
        for(AppObject app: applist){
            allList.append(app.getAppPackageName()).append("|");
        }
        SharedPreferences.Editor editor=context.getSharedPreferences("HL_DATA",Context.MODE_PRIVATE).edit();
        // The trailing "|" is cut off, so apps a, b and c are stored as "a|b|c".
        editor.putString("APP_LIST",allList.toString().substring(0,allList.toString().length()-1));
        return editor.commit();
    }
    /**
     * Rewrites HideAppsList from the hidden entries of hiddenAppList and drops packageName from
     * UnHideAppsList, so a package that was just hidden is no longer listed as unhidden.
     */
    static void saveToSharedPreferencesHidden(Context context,String packageName){
        StringBuilder hiddenAppsList=new StringBuilder("");
        for (AppObjectHide app: hiddenAppList){
            if(app.isHidden()){
                hiddenAppsList.append(app.getAppPackageName()).append("|");
            }
        }
        SharedPreferences saveRef=context.getSharedPreferences("ForHidingApps",Context.MODE_PRIVATE);
        // An empty stored value splits into one empty item, which is kept; that gives "|", and the
        // trim below turns it back into "".
        String[] existingUnhideList=saveRef.getString("UnHideAppsList","").split("\\|");
        StringBuilder newUnHideList=new StringBuilder("");
        for(String item:existingUnhideList){
            // Items are trimmed before comparing, so spaces around a stored name still match
            // packageName.
            if(!(item.trim().equals(packageName))){
                newUnHideList.append(item).append("|");
            }
        }
        SharedPreferences.Editor editor=saveRef.edit();
        if(newUnHideList.length()!=0)
            editor.putString("UnHideAppsList",newUnHideList.toString().substring(0,newUnHideList.toString().length()-1));
        else
            editor.putString("UnHideAppsList","");
        editor.putString("HideAppsList",hiddenAppsList.toString().substring(0,hiddenAppsList.toString().length()-1));
        SharedPreferences.Editor setEditor=context.getSharedPreferences("HL_SETTINGS",Context.MODE_PRIVATE).edit();
        // IsSettingChanged is committed here, before the hide lists are committed below.
        setEditor.putBoolean("IsSettingChanged",true);
        setEditor.commit();

        editor.commit();
    }
/**
 * length goes straight to Toast.setDuration; UninstallApps passes Toast.LENGTH_LONG.
 */
static void ShowToast(Activity activity,String toast,int length){
    LayoutInflater inflater = activity.getLayoutInflater();
    // custom_toast is inflated with the activity's custom_toast view, if it has one, as the
    // parent; the textvv TextView inside carries the message.
    View view = inflater.inflate(R.layout.custom_toast,activity.findViewById(R.id.custom_toast));
    TextView textView=view.findViewById(R.id.textvv);
    textView.setText(toast);
    Toast customToast=new Toast(activity.getApplicationContext());
    customToast.setDuration(length);
    customToast.setView(view);
    customToast.show();
}

/**
 * Removes packageName from HideAppsList by exact match, without trimming, and appends it to
 * UnHideAppsList. For example, HideAppsList "a|b|c" and UnHideAppsList "x" with packageName "b"
 * become "a|c" and "x|b". A package already in UnHideAppsList is appended again.
 */
public static void unHideApp(Context context,String packageName){
    SharedPreferences hideSharedPref=context.getSharedPreferences("ForHidingApps",Context.MODE_PRIVATE);
    String[] hiddenPackages=hideSharedPref.getString("HideAppsList","").split("\\|");
    StringBuilder newHideList=new StringBuilder("");
    for(String hiddenPackage: hiddenPackages){
        if(!(hiddenPackage.equals(packageName))){
            newHideList.append(hiddenPackage).append("|");
        }
    }
    SharedPreferences.Editor hideListEditor=hideSharedPref.edit();
    if(newHideList.length()!=0)
    hideListEditor.putString("HideAppsList",newHideList.toString().substring(0,newHideList.length()-1));
    else
    hideListEditor.putString("HideAppsList","");

    SharedPreferences.Editor setEditor=context.getSharedPreferences("HL_SETTINGS",Context.MODE_PRIVATE).edit();
    setEditor.putBoolean("IsSettingChanged",true);
    setEditor.commit();

    String unhidelist=hideSharedPref.getString("UnHideAppsList","");
    if(unhidelist.length()!=0)
    unhidelist+="|"+packageName;
    else
    unhidelist=packageName;
    // Both lists go through the same editor, so the one commit below writes them together.
    hideListEditor.putString("UnHideAppsList",unhidelist);
    hideListEditor.commit();
    }
}
