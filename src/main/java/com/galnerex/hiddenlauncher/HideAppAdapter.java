/*
 * Shows launcher apps with a toggle that hides or shows each one, keeping hidden apps at the top.
 * A tap flips the row's AppObjectHide flag and persists the change through ReUsableStaticObjects.
 * It then rebuilds ReUsableStaticObjects.hiddenAppList in place and refreshes. HideApps passes
 * that same static list in as appObjectHideList, so the refresh shows the rebuilt order.
 */
package com.galnerex.hiddenlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HideAppAdapter extends RecyclerView.Adapter<HideAppAdapter.ViewHolder> {

    private List<AppObjectHide> appObjectHideList;
    private Context context;

    public HideAppAdapter(Context context, List<AppObjectHide> appObjectHideList) {
        this.context = context;
        this.appObjectHideList = appObjectHideList;
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon, appInfo, uninstall,hide;
        TextView appName;

        public ViewHolder(@NonNull View view) {
            super(view);

            appName = view.findViewById(R.id.app_name);
            appIcon = view.findViewById(R.id.icon);
            uninstall = view.findViewById(R.id.app_uninstall);
            appInfo = view.findViewById(R.id.app_info);
            hide = view.findViewById(R.id.hide_icon);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AppObjectHide obj = appObjectHideList.get(position);
        // The row layout also has info and uninstall buttons, but this screen shows only the hide
        // toggle. All three are set on each bind because holders are recycled.
        holder.hide.setVisibility(View.VISIBLE);
        holder.appInfo.setVisibility(View.GONE);
        holder.uninstall.setVisibility(View.GONE);
        // A hidden app shows the ic_hide image, a shown app ic_unhide.
        if(obj.isHidden())
            holder.hide.setImageResource(R.drawable.ic_hide);
        else
            holder.hide.setImageResource(R.drawable.ic_unhide);

        holder.appName.setText(obj.getAppName());
        holder.appIcon.setImageDrawable(obj.getAppIcon());
        // The listener closes over this bind's obj and position; after notifyDataSetChanged every
        // row is rebound with fresh values.
        holder.hide.setOnClickListener(v->{

            if(obj.isHidden()){

                obj.setHidden(false);
                // Writes to the static list at the bound position, which holds obj as long as the
                // list has not been reordered since this bind.
                ReUsableStaticObjects.hiddenAppList.set(position, obj);
                ReUsableStaticObjects.unHideApp(context, obj.getAppPackageName());

                //reorder list using notify dataset change technique
                List<AppObjectHide> tempHide_appObject = new ArrayList<>(ReUsableStaticObjects.hiddenAppList);
                ReUsableStaticObjects.hiddenAppList.clear();

                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                //get the list of all the apps installed
                List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(i, 0);

                // The list is rebuilt in launcher query order, hidden apps first, then shown ones.
                // Labels and icons are reloaded, and apps that are no longer installed drop out.
                // A matched entry is taken out of the copy, so an app with several launcher
                // activities still gets one row.
                // E.g. [A hidden, B shown, C hidden] with query order C, B, A becomes [C, A, B].
                for (ResolveInfo ri : ril){
                    for (AppObjectHide appObj : tempHide_appObject){
                        if(appObj.getAppPackageName().equals(ri.activityInfo.packageName) && appObj.isHidden()){
                            ReUsableStaticObjects.hiddenAppList.add(new AppObjectHide(ri.activityInfo.loadLabel(context.getPackageManager()).toString(),ri.activityInfo.packageName, ri.activityInfo.loadIcon(context.getPackageManager()),true));
                            // Removing from the copy inside its own for-each works only because
                            // the loop breaks right after it.
                            tempHide_appObject.remove(appObj);
                            break;
                        }
                    }
                }
                // The second pass adds the still-shown apps after every hidden one.
                for (ResolveInfo ri : ril){
                    for (AppObjectHide appObj : tempHide_appObject){
                        if(appObj.getAppPackageName().equals(ri.activityInfo.packageName) && !appObj.isHidden()){
                            ReUsableStaticObjects.hiddenAppList.add(new AppObjectHide(ri.activityInfo.loadLabel(context.getPackageManager()).toString(),ri.activityInfo.packageName, ri.activityInfo.loadIcon(context.getPackageManager()),false));
                            tempHide_appObject.remove(appObj);
                            break;
                        }
                    }
                }

                notifyDataSetChanged();

            }else{
                // Hiding needs no package query: the in-memory entries are reused and only
                // reordered.
                obj.setHidden(true);
                ReUsableStaticObjects.hiddenAppList.set(position, obj);
                ReUsableStaticObjects.saveToSharedPreferencesHidden(context, obj.getAppPackageName());

                List<AppObjectHide> tempHide_appObject = new ArrayList<>(ReUsableStaticObjects.hiddenAppList);
                ReUsableStaticObjects.hiddenAppList.clear();

                // Stable partition: hidden entries keep their relative order, then shown ones
                // follow. E.g. [A hidden, B shown, C shown] after hiding C becomes [A, C, B].
                for (AppObjectHide appObj : tempHide_appObject){
                    if(appObj.isHidden()){
                        ReUsableStaticObjects.hiddenAppList.add(appObj);
                    }
                }

                for (AppObjectHide appObj : tempHide_appObject){
                    if(!appObj.isHidden()){
                        ReUsableStaticObjects.hiddenAppList.add(appObj);
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return appObjectHideList.size();
    }

}
