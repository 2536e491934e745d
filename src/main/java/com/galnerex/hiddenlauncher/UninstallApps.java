/*
 * Lists the launchable, non-system apps on a searchable screen and lets the user open each app's
 * settings or uninstall it. fillList is the one path that rebuilds the rows: it queries the
 * launcher activities, filters them by the search text and sets a fresh UninstallAppAdapter over
 * uninstallAppList. The title bar and the search bar take turns being visible, and typing, the
 * search key, clear and back all call fillList. A receiver registered in onCreate and removed in
 * onDestroy refreshes the list with the current query when a package is fully removed.
 */
package com.galnerex.hiddenlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UninstallApps extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<AppObject> uninstallAppList;
    private BroadcastReceiver broadcastReceiver;
    private RelativeLayout titleBar,searchBar;
    private ImageView back,clear;
    private EditText searchView;
    private ImageView search;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locks the screen to the orientation it was opened in, so rotating the device does not
        // turn it while it is open.
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_uninstall_apps);
        getSupportActionBar().hide();
        recyclerView=findViewById(R.id.recycler_view);
        titleBar=findViewById(R.id.title_bar);
        searchBar=findViewById(R.id.search_bar);
        back=findViewById(R.id.back_icon);
        clear=findViewById(R.id.cancel_button);
        search=findViewById(R.id.search_icon);
        searchView=findViewById(R.id.search_view);
        // Starts in title mode, with the search bar and clear button hidden until the search icon
        // is tapped.
        searchBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        clear.setVisibility(View.GONE);
        search.setOnClickListener((view)->{
            titleBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
        });
        // Clearing keeps the search bar open and restores the full list; back also closes the bar
        // and hides the keyboard.
        clear.setOnClickListener((view)->{
            searchView.setText("");
            fillList("");
            clear.setVisibility(View.GONE);
        });
        back.setOnClickListener((view)->{
            searchBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            // The keyboard is hidden only when some view has focus, because its window token is
            // needed.
            View focusedView=this.getCurrentFocus();
            if(focusedView!=null){
                InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
            }
            searchView.setText("");
            fillList("");
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fillList(searchView.getText().toString().trim());
                    View focusedView=getCurrentFocus();
                    if(focusedView!=null){
                        InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                    }
                    handled = true;

                }
                return handled;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the trimmed text is non-empty, and every edit
                // filters again, so results follow typing without pressing search.
                String toSearch=searchView.getText().toString().trim();
                if(!toSearch.equals("")){
                    clear.setVisibility(View.VISIBLE);
                }
                else{
                    clear.setVisibility(View.GONE);
                }

                fillList(toSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created before the first fillList, which clears and refills this same list on every
        // call.
        uninstallAppList=new ArrayList<>();
        fillList("");
        // Refresh the list once an app has been removed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())){
                    // Filters again with the current query, so the removed app drops out and the
                    // search is kept.
                    fillList(searchView.getText().toString().trim());
                    ReUsableStaticObjects.ShowToast(UninstallApps.this,"Uninstalled",Toast.LENGTH_LONG);
                }
            }
        };
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("package");
        UninstallApps.this.registerReceiver(broadcastReceiver,intentFilter);

    }
    private void fillList(String toSearch){
        // Each call starts empty and queries the package manager again, so the list reflects
        // installs and removals since the last call.
        uninstallAppList.clear();
        Intent intent=new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches activities with ACTION_MAIN and CATEGORY_LAUNCHER, so an app with two launcher
        // activities gives two rows.
        List<ResolveInfo> appsList =getApplication().getPackageManager().queryIntentActivities(intent,0);
        for (ResolveInfo ri: appsList ) {
            ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
            // Only user-installed apps can be uninstalled.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appListName = ri.activityInfo.loadLabel(this.getPackageManager()).toString().toLowerCase();
                // Case-insensitive substring match; for example "calc" matches "Calculator", and
                // an empty query matches every label.
                if (appListName.contains(toSearch.toLowerCase())) {

                    uninstallAppList.add(new AppObject(ri.activityInfo.loadLabel(this.getPackageManager()).toString(),ri.activityInfo.packageName,ri.activityInfo.loadIcon(this.getPackageManager())));
                }
            }

        }
        // A new adapter is set on each call rather than notifying the old one.
        UninstallAppAdapter uninstallAppAdapter=new UninstallAppAdapter(UninstallApps.this,uninstallAppList);
        recyclerView.setAdapter(uninstallAppAdapter);
    }
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
