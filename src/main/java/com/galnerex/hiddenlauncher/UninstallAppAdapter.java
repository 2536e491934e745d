/*
 * Fills a RecyclerView with one row per AppObject, using the app_list_item layout with its hide
 * icon removed and its info and uninstall buttons shown. Each button opens a system screen for the
 * row's package: the app details settings or the uninstall dialog. The adapter keeps the caller's
 * list by reference, and UninstallApps refills that list and sets a new adapter to update the
 * rows.
 */
package com.galnerex.hiddenlauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class UninstallAppAdapter  extends RecyclerView.Adapter<UninstallAppAdapter.ViewHolder> {

    private Context context;
    private List<AppObject> appObjectList;

    public UninstallAppAdapter(Context context, List<AppObject> appObjectList) {
        this.context = context;
        this.appObjectList = appObjectList;
    }

    @Override
    public UninstallAppAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.app_list_item, viewGroup, false);

        return new UninstallAppAdapter.ViewHolder(v);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppObject app=appObjectList.get(position);
        holder.appName.setText(app.getAppName());

        holder.appIcon.setImageDrawable(app.getAppIcon());
        // Set on every bind, not only at creation, so a recycled holder always shows the same
        // buttons.
        holder.hide.setVisibility(View.GONE);
        holder.appInfo.setVisibility(View.VISIBLE);
        holder.uninstall.setVisibility(View.VISIBLE);

        // If no activity handles the details screen for this package, startActivity throws
        // ActivityNotFoundException and the general manage-applications screen opens instead.
        holder.appInfo.setOnClickListener((view)->{
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + app.getAppPackageName()));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

                context.startActivity(intent);
            }
            });
        holder.uninstall.setOnClickListener((view)->{
            // The system asks the user to confirm; UninstallApps learns of the removal through its
            // package broadcast receiver.
            Intent i = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            i.setData(Uri.parse("package:" + app.getAppPackageName()));
            context.startActivity(i);
        });

    }


    @Override
    public int getItemCount() {
        // Reads the size live from the list it was given, which the owner clears and refills.
        return appObjectList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView appName;
        ImageView appIcon,uninstall,appInfo,hide;


        public ViewHolder(View itemView) {
            super(itemView);

            appName=itemView.findViewById(R.id.app_name);
            appIcon=itemView.findViewById(R.id.icon);
            uninstall=itemView.findViewById(R.id.app_uninstall);
            appInfo=itemView.findViewById(R.id.app_info);
            hide=itemView.findViewById(R.id.hide_icon);

        }
    }
}
