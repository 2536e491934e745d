/*
 * Supplies the rows of an AdapterView of launcher apps, each with an icon and, unless names are
 * hidden, a label, and turns taps into either app launches or position swaps. A long press on a
 * row, allowed only while ReUsableStaticObjects.isReplaceAllowed is set, stores that package as
 * the current selection. The next tap on a different row swaps the two entries in
 * ReUsableStaticObjects.applist, saves, and refreshes. All selection state lives in static fields
 * of ReUsableStaticObjects, and each tap or long press sets or clears it before the adapter is
 * refreshed.
 */
package com.galnerex.hiddenlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, reach system services, show toasts and start activities.
     */
    Activity activity;
    /**
     * Rows are drawn from this list by position, while swaps are written to
     * ReUsableStaticObjects.applist.
     */
    List<AppObject> appObjectList;
    View bottomSheet;

    public AppAdapter(Activity activity, List<AppObject> appObjectList, View bottomSheet) {
        this.activity = activity;
        this.appObjectList = appObjectList;
        this.bottomSheet = bottomSheet;
    }



    @Override
    public int getCount() {
        return appObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return appObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after a swap an id follows the slot, not the app.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated; a recycled row is reused. The views and both
        // listeners below are set again on every call, so a recycled row never keeps an earlier
        // position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_app, parent, false);
        }

        LinearLayout appLayout = convertView.findViewById(R.id.appLayout);
        ImageView appIcon = convertView.findViewById(R.id.image);
        TextView appName = convertView.findViewById(R.id.textLabel);
        appIcon.setImageDrawable(appObjectList.get(position).getAppIcon());

        // When names are hidden, the label is collapsed and its text and color are left unset. A
        // recycled row gets its label shown again when names are not hidden.
        if (ReUsableStaticObjects.isAppNameHidden){
            appName.setVisibility(View.GONE);
        }else {
            appName.setVisibility(View.VISIBLE);
            appName.setText(appObjectList.get(position).getAppName());
            appName.setTextColor(ReUsableStaticObjects.appNameColor);
        }


        // The listener captures this call's position and is replaced on each rebind.
        appLayout.setOnClickListener((View v) -> {
            if (ReUsableStaticObjects.isAppSelect) {
                if (!appObjectList.get(position).getAppPackageName().trim().equals(ReUsableStaticObjects.selectedAppPackageName)) {
                    // Find the positions of the selected app and the tapped app, stop once both are found
                    byte found = 0;
                    int i1 = -1, i2 = -1;
                    // Matching uses trimmed package names from applist. E.g. with applist [A, B,
                    // C, D], A selected and C tapped, i1 = 0 and i2 = 2, and the swap below gives
                    // [C, B, A, D].
                    for (int j = 0; j < ReUsableStaticObjects.applist.size(); j++) {
                        if (ReUsableStaticObjects.applist.get(j).getAppPackageName().trim().equals(ReUsableStaticObjects.selectedAppPackageName)) {
                            i1 = j;
                            found++;
                        }
                        if (ReUsableStaticObjects.applist.get(j).getAppPackageName().trim().equals(appObjectList.get(position).getAppPackageName())) {
                            i2 = j;
                            found++;
                        }
                        if (found == 2)
                            break;
                    }

                    AppObject temp1 = ReUsableStaticObjects.applist.get(i1);
                    AppObject temp2 = ReUsableStaticObjects.applist.get(i2);
                    ReUsableStaticObjects.applist.set(i1, temp2);
                    ReUsableStaticObjects.applist.set(i2, temp1);

                    // Selection mode ends once the swap is made, whether or not the save below
                    // succeeds.
                    ReUsableStaticObjects.isAppSelect = false;
                    ReUsableStaticObjects.selectedAppPackageName = "";

                    // The rows are redrawn only when saving reports success.
                    if (ReUsableStaticObjects.saveToSharedPreferences(activity))
                        notifyDataSetChanged();
                } else {
                    // Tapping the selected app itself cancels the selection without moving
                    // anything.
                    ReUsableStaticObjects.isAppSelect = false;
                    ReUsableStaticObjects.selectedAppPackageName = "";
                    notifyDataSetChanged();
                }
            } else {


                // If a view holds focus, the soft keyboard is dismissed before anything is opened.
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // These two package names are not looked up in the package manager; they open this
                // app's own UninstallApps and Settings screens.
                if (appObjectList.get(position).getAppPackageName().equals("example.hlapp.uni.pra")) {
                    Intent intent1 = new Intent(activity, UninstallApps.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity.startActivity(intent1);
                }
                else if (appObjectList.get(position).getAppPackageName().equals("example.hlapp.set.pra")) {
                    Intent intent1 = new Intent(activity, Settings.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity.startActivity(intent1);
                }
                else {
                    // A package with no launchable activity yields null, and the tap then does
                    // nothing.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appObjectList.get(position).getAppPackageName());
                    if (intent != null)
                        activity.startActivity(intent);
                    }
                }
        });

        appLayout.setOnLongClickListener((View v) -> {
            // Reordering works only while isReplaceAllowed is set; otherwise a hint toast is
            // shown.
            if (ReUsableStaticObjects.isReplaceAllowed) {

                // A second long press on the selected app cancels the selection. A long press on
                // another app only shows a hint, and the first selection stays.
                if (ReUsableStaticObjects.isAppSelect) {
                    if (appObjectList.get(position).getAppPackageName().trim().equals(ReUsableStaticObjects.selectedAppPackageName)) {
                        ReUsableStaticObjects.isAppSelect = false;
                        ReUsableStaticObjects.selectedAppPackageName = "";
                        notifyDataSetChanged();
                    } else {
                        ReUsableStaticObjects.ShowToast(activity, "You have already selected the app to move this app tap on other app to swap position", Toast.LENGTH_LONG);
                    }
                } else {

                    // Enters selection mode; the click listener completes the swap on the next tap
                    // on another row.
                    ReUsableStaticObjects.isAppSelect = true;
                    ReUsableStaticObjects.selectedAppPackageName = appObjectList.get(position).getAppPackageName();
                    notifyDataSetChanged();
                    ReUsableStaticObjects.ShowToast(activity,"To move this app tap on other app to swap position",Toast.LENGTH_LONG);
                }

            } else {
                ReUsableStaticObjects.ShowToast(activity,"To move swap the apps you need to swipe up/open the drawer",Toast.LENGTH_LONG);
            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        });


        return convertView;
    }


}
