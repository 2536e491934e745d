/*
 * Runs the home screen: init reads display settings from the "HL_SETTINGS" preferences into static
 * fields of ReUsableStaticObjects, shows the wallpaper and an optional analog or digital clock,
 * and builds a bottom-sheet app drawer. The drawer's list comes from the package manager's
 * launcher activities, ordered by a saved list and filtered by hide and unhide lists kept in other
 * preference files. It is shown in two grids: a single row while the sheet is collapsed, and a
 * full, searchable grid while it is expanded. Settings must be read before initializeBottomDrawer,
 * because the peek height, grid size and colours come from those static fields. A package receiver
 * is registered in init and removed in onDestroy, and onResume relaunches the activity whenever
 * the settings-changed flag is set.
 */
package com.galnerex.hiddenlauncher;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AnalogClock;
import android.widget.DigitalClock;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MainActivity extends AppCompatActivity {


    /**
     * The sheet view itself; every AppAdapter built here receives it, and the sheet callback
     * compares its state to decide which grid is visible.
     */
    private View bottomSheet;
    private GridView gridView;

    private SharedPreferences settingsSharedPreferences;

    private RelativeLayout searchLayout;
    private ImageView cross;


    /**
     * Assigned only inside setBottomGridView, not in init, so it stays null until
     * initializeBottomDrawer has called that method.
     */
    private GridView gridViewBtm;

    private ImageView background;
    private AnalogClock analogClock;
    private DigitalClock digitalClock;

    private GifImageView gifImageView;

    /**
     * Kept as a field so onDestroy can unregister exactly the instance that init registered.
     */
    private AppEventListener appEventListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //connect your setting.sp
        settingsSharedPreferences=getSharedPreferences("HL_SETTINGS",MODE_PRIVATE);


        //Hide the status bar if it is disabled in the settings or hide mode is on
        if(settingsSharedPreferences.getBoolean("IsStatusBarHidden",false) || settingsSharedPreferences.getBoolean("IsHideModeOn",false)){
            // Status-bar hiding is decided before the layout is inflated; hide mode forces it even
            // when the separate status-bar setting is off.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//It means hide it
        }


        //Check device is in landscape or portrait mode and set you layout accordingly
        if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            // Locks the orientation the activity started in, so a later rotation does not recreate
            // the launcher.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must come before init, because init looks up every view with findViewById, and those
        // lookups would return null without an inflated layout.
        setContentView(R.layout.activity_main);

        // Delete the cache of the app
        FileUtils.deleteQuietly(getCacheDir());

        //Call the init function which will initailize all the variable
        init();
    }

    private void init(){

        //Initialize all view
        background=findViewById(R.id.back);
        analogClock=findViewById(R.id.analog_clock);
        digitalClock=findViewById(R.id.digital_clock);

        // Starts with an empty list so the search and cross listeners registered below have
        // something to iterate; initializeBottomDrawer replaces it with the real list.
        ReUsableStaticObjects.applist=new ArrayList<>();


        ReUsableStaticObjects.searchView=findViewById(R.id.search_view);
        ReUsableStaticObjects.searchView.setVisibility(View.GONE);

        searchLayout=findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.GONE);

        cross=findViewById(R.id.cross);
        cross.setVisibility(View.GONE);


        gifImageView=findViewById(R.id.gif_view);

        //Hide action bar
        this.getSupportActionBar().hide();


        //This if will make the variable true if hidemode switch is on
        if(settingsSharedPreferences.getBoolean("IsHideModeOn",false)){
            // Hide mode overrides the individual drawer and clock settings, forcing both hidden
            // whatever those keys hold.
            ReUsableStaticObjects.isDrawerHidden=true;
            ReUsableStaticObjects.isClockHidden=true;
        }else{
            ReUsableStaticObjects.isDrawerHidden=settingsSharedPreferences.getBoolean("IsBottomDrawerHidden",false);
            ReUsableStaticObjects.isClockHidden=settingsSharedPreferences.getBoolean("IsClockHidden",false);
        }

        //used for get those diffrent vaule which you have to store in setting.sp
        ReUsableStaticObjects.drawerTransperency=settingsSharedPreferences.getString("DrawerTransparency","BF");
        ReUsableStaticObjects.drawerBGColor=settingsSharedPreferences.getString("DrawerColor","000000");
        ReUsableStaticObjects.isAnalogClock=settingsSharedPreferences.getBoolean("IsAnalogClock",false);
        ReUsableStaticObjects.isClockSmall=settingsSharedPreferences.getBoolean("IsClockSmall",false);
        ReUsableStaticObjects.isAppNameHidden=settingsSharedPreferences.getBoolean("IsAppNameHidden",false);
        // parseColor throws IllegalArgumentException on a malformed stored string, so these keys
        // must hold valid "#RRGGBB" or "#AARRGGBB" text.
        ReUsableStaticObjects.appNameColor=Color.parseColor(settingsSharedPreferences.getString("AppNameColor","#04d9ff"));
        ReUsableStaticObjects.gridSize=settingsSharedPreferences.getInt("GridSize",4);
        ReUsableStaticObjects.clockColor=Color.parseColor(settingsSharedPreferences.getString("ClockColor","#04d9ff"));

        // Declared final because the delayed animation callback below captures it and commits
        // later through the same editor.
        final SharedPreferences.Editor editor=settingsSharedPreferences.edit();
        // Clearing this flag here is what ends the relaunch in onResume: the new instance resets
        // it, so its own onResume does not restart again.
        editor.putBoolean("IsSettingChanged",false);
        editor.commit();

        //Show the swipe up animation from the assets once if it is requested
        gifImageView.setVisibility(View.GONE);
        // ShowAnim is a one-shot request: both the timer path and the failure path write it back
        // to false, so the hint appears at most once per request.
        if(settingsSharedPreferences.getBoolean("ShowAnim",false)){

            gifImageView.setVisibility(View.VISIBLE);

            ReUsableStaticObjects.ShowToast(MainActivity.this,"Drawer is still there just swipe up from the bottom part which is invisible drawer",Toast.LENGTH_LONG);

            try{

                InputStream gifStream=getAssets().open("swipe_up.gif");
                // Reads the whole GIF asset into memory, because GifImageView takes its frames
                // from a byte array rather than a stream.
                byte[] myGifBytes= IOUtils.toByteArray(gifStream);
                gifStream.close();

                gifImageView.setBytes(myGifBytes);

                gifImageView.startAnimation();

                // A Handler created on the main thread posts to the main looper, so after 8000 ms
                // the animation is stopped and cleared on the UI thread.
                new Handler().postDelayed(()->{
                    gifImageView.stopAnimation();
                    gifImageView.clear();
                    gifImageView.setVisibility(View.GONE);
                    ReUsableStaticObjects.ShowToast(MainActivity.this,"Drawer is still there just swipe up from the bottom part which is an invisible drawer",Toast.LENGTH_LONG);
                    editor.putBoolean("ShowAnim",false);
                    editor.commit();
                },8000);

            }catch(Exception xc){
                // If the asset cannot be opened or read, the hint falls back to a toast and the
                // flag is still cleared, so the failure does not repeat on each launch.
                gifImageView.setVisibility(View.GONE);
                ReUsableStaticObjects.ShowToast(MainActivity.this,"Drawer is still there just swipe up from the bottom part which is an invisible drawer",Toast.LENGTH_LONG);
                editor.putBoolean("ShowAnim",false);
                editor.commit();
            }
        }

        //editor box action listener and text change listener
        ReUsableStaticObjects.searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing the keyboard's search key runs the same filter as typing; returning true
            // consumes the action so the IME does not handle it further.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterApps(ReUsableStaticObjects.searchView.getText().toString().trim());
                return true;
            }
            return false;
        });

        ReUsableStaticObjects.searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the view's text rather than the s argument and trims it, so text made only
                // of spaces counts as empty and hides the cross.
                String txt=ReUsableStaticObjects.searchView.getText().toString().trim();
                if(!txt.equals("")){
                    cross.setVisibility(View.VISIBLE);
                }else{
                    cross.setVisibility(View.GONE);
                }
                // An empty string matches every app name in filterApps, so clearing the field
                // restores the full list.
                filterApps(txt);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cross.setOnClickListener((v)->{
            // setText("") also fires onTextChanged, which filters with an empty string; the
            // explicit adapter reset then shows the full list again.
            ReUsableStaticObjects.searchView.setText("");
            cross.setVisibility(View.GONE);
            gridView.setAdapter(new AppAdapter(MainActivity.this,ReUsableStaticObjects.applist,bottomSheet));
        });

        // Set up the clock
        if(!ReUsableStaticObjects.isClockHidden){
            // Size and style are applied only when the clock is shown;
            // hideAndShowClockForDrawerOpen later restores visibility under the same hidden check.
            setClock(ReUsableStaticObjects.isClockSmall,ReUsableStaticObjects.isAnalogClock);
        }

        initializeBottomDrawer();

        //getting wallpaper from your phone
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
            background.setImageDrawable(wallpaperDrawable);
        }else{
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},12);
        }

        //app listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");

        // The receiver is registered on the application context and unregistered in onDestroy,
        // so a relaunched home screen does not leave its old receiver behind.
        appEventListener=new AppEventListener();
        getApplicationContext().registerReceiver(appEventListener,filter);
    }

    /**
     * Builds the drawer: it creates the behaviour, loads the app list, fills both grids and
     * attaches the state callback that swaps the grids, search bar and clock.
     */
    private void initializeBottomDrawer(){

        bottomSheet = findViewById(R.id.bottom_sheet);
        gridView=findViewById(R.id.grid_view);

        // The full grid starts gone; only the collapsed row is shown until the sheet expands.
        gridView.setVisibility(View.GONE);

        // The behaviour is stored in a static field of ReUsableStaticObjects rather than on this
        // instance; onBackPressed collapses the sheet through that field.
        ReUsableStaticObjects.bottomSheetBehavior=BottomSheetBehavior.from(bottomSheet);
        ReUsableStaticObjects.bottomSheetBehavior.setHideable(false);
        // getPeekHeight reads isAppNameHidden, so this call depends on init having already loaded
        // that setting.
        ReUsableStaticObjects.bottomSheetBehavior.setPeekHeight(getPeekHeight());
        ReUsableStaticObjects.applist= getInstalledAppObjectList();
        gridView.setAdapter(new AppAdapter(MainActivity.this,ReUsableStaticObjects.applist,bottomSheet));

        // Must run before the next line, because it is what assigns gridViewBtm.
        setBottomGridView(ReUsableStaticObjects.gridSize);


        gridViewBtm.setNumColumns(ReUsableStaticObjects.gridSize);
        gridView.setNumColumns(ReUsableStaticObjects.gridSize);

        // The stored transparency is prefixed as the alpha byte: the defaults "BF" and "000000"
        // give "#BF000000", black at 191 of 255 opacity.
        bottomSheet.setBackgroundColor(Color.parseColor("#"+ReUsableStaticObjects.drawerTransperency+ReUsableStaticObjects.drawerBGColor));

        // Make the drawer invisible and transparent if it is hidden
        if(ReUsableStaticObjects.isDrawerHidden){
            // INVISIBLE rather than GONE keeps the grids' space, so the transparent sheet keeps
            // its size and can still be swiped up.
            gridView.setVisibility(View.INVISIBLE);
            gridViewBtm.setVisibility(View.INVISIBLE);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        }


        ReUsableStaticObjects.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {


            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // getChildAt(0) is the first visible cell; while its Y is not 0 the grid is
                // scrolled away from its top, so a collapse or drag is turned back into an
                // expansion. The user must scroll the grid to the top before the sheet can close.
                if(gridView.getChildAt(0)!=null){
                    if(i==BottomSheetBehavior.STATE_COLLAPSED && gridView.getChildAt(0).getY()!=0){
                        ReUsableStaticObjects.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    if(i==BottomSheetBehavior.STATE_DRAGGING && gridView.getChildAt(0).getY()!=0){
                        ReUsableStaticObjects.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                switch (i){
                    case BottomSheetBehavior.STATE_EXPANDED:{
                        ReUsableStaticObjects.searchView.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);

                        gridViewBtm.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);

                        // Set only in the expanded state and cleared on collapse; the
                        // half-expanded case leaves it unchanged.
                        ReUsableStaticObjects.isReplaceAllowed=true;

                        // In hidden-drawer mode the sheet is transparent while closed, so opening
                        // it has to restore the configured background colour.
                        if(ReUsableStaticObjects.isDrawerHidden){
                            gridView.setVisibility(View.VISIBLE);
                            view.setBackgroundColor(Color.parseColor("#"+ReUsableStaticObjects.drawerTransperency+ReUsableStaticObjects.drawerBGColor));
                        }
                        hideAndShowClockForDrawerOpen(true);
                        ReUsableStaticObjects.isDrawerOpen=true;
                    }
                    break;

                    case BottomSheetBehavior.STATE_COLLAPSED:{
                        // The keyboard is hidden through whatever view holds focus, usually the
                        // search field; when nothing is focused there is no window token to use
                        // and the step is skipped.
                        View focusedView=MainActivity.this.getCurrentFocus();
                        if(focusedView!=null){
                            InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                        }

                        ReUsableStaticObjects.searchView.setText("");
                        ReUsableStaticObjects.searchView.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        gridViewBtm.setVisibility(View.VISIBLE);

                        // Collapsing discards any app selection in progress, leaving an empty
                        // package name rather than null.
                        ReUsableStaticObjects.isAppSelect=false;
                        ReUsableStaticObjects.selectedAppPackageName="";

                        ReUsableStaticObjects.isReplaceAllowed=false;

                        if(ReUsableStaticObjects.isDrawerHidden){
                            gridViewBtm.setVisibility(View.INVISIBLE);
                                view.setBackgroundColor(Color.TRANSPARENT);
                        }
                        hideAndShowClockForDrawerOpen(false);

                        ReUsableStaticObjects.isDrawerOpen=false;
                        ReUsableStaticObjects.searchView.setText("");
                        // The full grid is reset to the unfiltered list, and the collapsed row is
                        // rebuilt from the current applist, in case the list changed while the
                        // drawer was open.
                        gridView.setAdapter(new AppAdapter(MainActivity.this,ReUsableStaticObjects.applist,view));
                        setBottomGridView(ReUsableStaticObjects.gridSize);
                    }
                    break;

                    case BottomSheetBehavior.STATE_HALF_EXPANDED:{
                        // Half-expanded shows the search bar and full grid like the expanded
                        // state, but it does not hide the clock or set isDrawerOpen.
                        ReUsableStaticObjects.searchView.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        gridViewBtm.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);

                        if(ReUsableStaticObjects.isDrawerHidden){
                            gridView.setVisibility(View.VISIBLE);
                            view.setBackgroundColor(Color.parseColor("#"+ReUsableStaticObjects.drawerTransperency+ReUsableStaticObjects.drawerBGColor));
                        }
                    }
                    break;
                }
            }
            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
    }

    /**
     * Sizes the clock from the display height in pixels, dividing margins and text size by the
     * screen density. Example: height 1920 and density 3, small: size 384, side margins 768/3=256,
     * top 480/3=160, text 96/3=32. Large: size 640, side margins 213, top 160, text 137/3≈45.7.
     */
    private void setClock(boolean isSmall,boolean isAnalogClock){
        int height=0;
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        height = outSize.y;

        RelativeLayout.LayoutParams rl=null;

        float dygitalClockSize=0f;

        if(isSmall){

            // The integer divisions here and for the text size truncate before the density
            // division, so 1920/14 becomes 137, not 137.14.
            int size=height/5;
            rl=new RelativeLayout.LayoutParams(size,ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.setMargins((int) ((size*2)/this.getResources().getDisplayMetrics().density),(int) ((height/4)/this.getResources().getDisplayMetrics().density), (int) ((size*2)/this.getResources().getDisplayMetrics().density), 0);

            dygitalClockSize=(height/20)/ this.getResources().getDisplayMetrics().density;

        }else{
            int size=height/3;

            dygitalClockSize=(height/14)/this.getResources().getDisplayMetrics().density;

            rl=new RelativeLayout.LayoutParams(size,ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.setMargins((int) ((size)/this.getResources().getDisplayMetrics().density),(int) ((height/4)/this.getResources().getDisplayMetrics().density), (int) ((size)/this.getResources().getDisplayMetrics().density), 0);
        }

        // Only one clock is made visible; the other is set GONE so the two never overlap.
        if(isAnalogClock){
            digitalClock.setVisibility(View.GONE);
            analogClock.setLayoutParams(rl);
            analogClock.setVisibility(View.VISIBLE);
        }else{
            digitalClock.setTextSize(dygitalClockSize);
            analogClock.setVisibility(View.GONE);
            digitalClock.setLayoutParams(rl);
            digitalClock.setVisibility(View.VISIBLE);
            digitalClock.setTextColor(ReUsableStaticObjects.clockColor);
        }
    }

    /**
     * Builds the drawer list. Without a saved order it lists launcher apps as the package manager
     * returns them, minus this launcher, duplicates and hidden apps, then appends the two built-in
     * entries. With a saved order it follows that order, adds the built-ins where their keys
     * appear, then appends any unhidden apps not yet present.
     */
    private List<AppObject> getInstalledAppObjectList(){

        List<AppObject> applists=new ArrayList<AppObject>();
        SharedPreferences sharedPreferences =getSharedPreferences("HL_DATA", Activity.MODE_PRIVATE);
        String inAppList=sharedPreferences.getString("APP_LIST",null);

        SharedPreferences hider=getSharedPreferences("ForHidingApps", MODE_PRIVATE);
        // "HideAppsList" and the saved order are "|"-separated package names; split needs "\\|"
        // because a bare "|" is regex alternation.
        String hlist=hider.getString("HideAppsList","");

        if(inAppList==null){

            //No saved app order and no hidden apps: list every launcher app except this launcher
            if(hlist.trim().equals("")){
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(mainIntent, 0);

                for(ResolveInfo resolveInfo : list){
                    // Skips this launcher's own package so it does not list itself.
                    if(!resolveInfo.activityInfo.packageName.trim().equals("com.galnerex.hiddenlauncher")){
                        // One package can declare several launcher activities; only its first
                        // match is kept, so each package appears once here.
                        if(!isAlreadyAdded(applists,resolveInfo.activityInfo.packageName)){
                             applists.add(new AppObject(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.loadIcon(getPackageManager())));
                        }
                    }
                }

                //Added the uninstall app
                applists.add(new AppObject("Uninstall Apps","example.hlapp.uni.pra",getResources().getDrawable(R.mipmap.ic_uninstall_round)));
                //Added the launcher settings
                applists.add(new AppObject("Launcher Settings","example.hlapp.set.pra",getResources().getDrawable(R.mipmap.ic_settings_round)));

                //No saved app order: list every launcher app except this launcher and the hidden apps
            }else{

                String[] arr=hlist.split("\\|");

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(mainIntent, 0);

                for(ResolveInfo resolveInfo : list){
                    if(!resolveInfo.activityInfo.packageName.trim().equals("com.galnerex.hiddenlauncher")){
                        if(!isAlreadyAdded(applists,resolveInfo.activityInfo.packageName) && !isInHiddenList(arr,resolveInfo.activityInfo.packageName)){
                            applists.add(new AppObject(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.loadIcon(getPackageManager())));
                        }
                    }
                }

                //Added the uninstall app
                applists.add(new AppObject("Uninstall Apps","example.hlapp.uni.pra",getResources().getDrawable(R.mipmap.ic_uninstall_round)));
                //Added the launcher settings
                applists.add(new AppObject("Launcher Settings","example.hlapp.set.pra",getResources().getDrawable(R.mipmap.ic_settings_round)));
            }


        }else{

             // In the saved-order branches a package is added only if it is both in the saved list
             // and still returned as a launcher activity, so removed apps drop out. Installed apps
             // missing from the saved list are not added here.
             if(!hlist.equals("")){
                 String[] arr=inAppList.split("\\|");
                 String[] arr1=hlist.split("\\|");

                 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                 mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                 List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(mainIntent, 0);

                 for(String entry:arr){
                     for(ResolveInfo resolveInfo : list){

                             // The hidden check uses the untrimmed entry and an exact,
                             // case-sensitive match, unlike isAlreadyAdded, which trims and
                             // ignores case.
                             if(entry.trim().equals(resolveInfo.activityInfo.packageName.trim()) && !isInHiddenList(arr1,entry)){
                                 applists.add(new AppObject(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.loadIcon(getPackageManager())));
                                 // Stops at the first launcher activity for the entry, so a
                                 // package with several launcher activities is added once per
                                 // saved entry.
                                 break;
                             }

                     }
                     if(entry.trim().equals("example.hlapp.uni.pra")){
                         applists.add(new AppObject("Uninstall Apps","example.hlapp.uni.pra",getResources().getDrawable(R.mipmap.ic_uninstall_round)));
                     }

                     if(entry.trim().equals("example.hlapp.set.pra")){
                         applists.add(new AppObject("Launcher Settings","example.hlapp.set.pra",getResources().getDrawable(R.mipmap.ic_settings_round)));
                     }
                 }
             }else{
                 String[] arr=inAppList.split("\\|");

                 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                 mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                 List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(mainIntent, 0);

                 for(String entry:arr){
                     for(ResolveInfo resolveInfo : list){

                             if(entry.trim().equals(resolveInfo.activityInfo.packageName.trim())){
                                 applists.add(new AppObject(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.loadIcon(getPackageManager())));
                                 break;
                             }

                     }
                     if(entry.trim().equals("example.hlapp.uni.pra")){
                         applists.add(new AppObject("Uninstall Apps","example.hlapp.uni.pra",getResources().getDrawable(R.mipmap.ic_uninstall_round)));
                     }

                     if(entry.trim().equals("example.hlapp.set.pra")){
                         applists.add(new AppObject("Launcher Settings","example.hlapp.set.pra",getResources().getDrawable(R.mipmap.ic_settings_round)));
                     }
                 }

             }

            String ulist=hider.getString("UnHideAppsList","");

            // Apps in the unhide list are appended at the end, after the saved order, and only
            // when they are not already present.
            if(ulist.length()!=0){
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(mainIntent, 0);

                String[] arr=ulist.split("\\|");

                for(String entry:arr){
                    for(ResolveInfo resolveInfo : list){
                        if(entry.trim().equals(resolveInfo.activityInfo.packageName)){
                            if(!isAlreadyAdded(applists,entry)){
                                applists.add(new AppObject(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.loadIcon(getPackageManager())));
                            }
                        }
                    }
                }

            }

        }

        // Saves the current launcher packages to "AppEvents"/"IN_APP_LIST", a different file and
        // key from the "HL_DATA"/"APP_LIST" order read above.
        saveInstalledAppList(this);
        return applists;
    }

    //hide and show clock accordingly when the drawer opens.
    private void hideAndShowClockForDrawerOpen(boolean isOpen){
        if(isOpen){
            digitalClock.setVisibility(View.GONE);
            analogClock.setVisibility(View.GONE);
        }else{
            // Reopening the clock depends on both the type and the hidden flag, so a hidden clock
            // stays hidden after the drawer closes.
            if(ReUsableStaticObjects.isAnalogClock && !ReUsableStaticObjects.isClockHidden){
                analogClock.setVisibility(View.VISIBLE);
            }
            if(!ReUsableStaticObjects.isAnalogClock && !ReUsableStaticObjects.isClockHidden){
                digitalClock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match on the app name: "cam" matches "Camera" and "Webcam". The
     * result goes only to the full grid, and applist itself is never changed.
     */
    private void filterApps(String filter){
        List<AppObject> filteredApps = new ArrayList<>();
        for (AppObject app : ReUsableStaticObjects.applist) {
            if (app.getAppName().toLowerCase().contains(filter.toLowerCase())) {
                filteredApps.add(app);
            }
        }
        gridView.setAdapter(new AppAdapter(MainActivity.this,filteredApps,bottomSheet));
    }

    /**
     * Scales a peek designed for a 1280-pixel-tall screen to the real height: 1920 px gives
     * 210*1920/1280=315, or 262 when app names are hidden. Below API 17 screenHeight stays 0, so
     * the peek is 0.
     */
    private int getPeekHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        int screenHeight = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealMetrics includes the system bars, so the height is the full physical screen
            // rather than the usable window.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels ;
        }

        if(ReUsableStaticObjects.isAppNameHidden)
        {
            return (175 * screenHeight) / 1280;
        }
        return (210 * screenHeight) / 1280;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and it belongs to the first permission in the request
        // array made in init.
        if(requestCode==12 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
            background.setImageDrawable(wallpaperDrawable);
        }else{
            ReUsableStaticObjects.ShowToast(MainActivity.this,"Please grant provide permission for getting wallpaper",Toast.LENGTH_LONG);
        }
    }

    private boolean isAlreadyAdded(List<AppObject> appObjectList,String packageName){
        for(AppObject entry:appObjectList){
            // Both sides are trimmed and lower-cased, so names differing only in case or
            // surrounding spaces count as the same package.
            if(entry.getAppPackageName().trim().toLowerCase().equals(packageName.trim().toLowerCase())){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {

        // Re-reads the preferences so a change made in another activity is seen when the home
        // screen returns to the front.
        settingsSharedPreferences=getSharedPreferences("HL_SETTINGS",MODE_PRIVATE);

        if(settingsSharedPreferences.getBoolean("IsSettingChanged",false)){
            // Starting a fresh instance and finishing this one reruns onCreate and init, which
            // reapplies every setting and clears the flag.
            MainActivity.this.startActivity(new Intent(MainActivity.this,MainActivity.class));
            finish();
        }


        super.onResume();
    }

    /**
     * Fills the collapsed row with the first gsize apps, or fewer if the list is shorter: gsize 4
     * with 10 apps gives apps 0 to 3, and with 2 apps gives both.
     */
    private void setBottomGridView(int gsize){
        // Fill the collapsed drawer row with the first apps of the list
        gridViewBtm=findViewById(R.id.grid_view_btm);

        List<AppObject> l=new ArrayList<>();

        for(int i=0;i<gsize && i<ReUsableStaticObjects.applist.size();i=i+1){
              l.add(ReUsableStaticObjects.applist.get(i));
        }
        gridViewBtm.setAdapter(new AppAdapter(MainActivity.this,l,bottomSheet));
    }

    @Override
    protected void onDestroy() {
        // Unregistering must use the same application context the receiver was registered on.
        getApplicationContext().unregisterReceiver(appEventListener);
        super.onDestroy();
    }

    /**
     * super is never called, so back never closes the home screen; it only collapses an open
     * drawer and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if(ReUsableStaticObjects.isDrawerOpen){
            View focusedView=MainActivity.this.getCurrentFocus();
            if(focusedView!=null){
                InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
            }

            ReUsableStaticObjects.searchView.setText("");
            // Setting the state fires the collapse callback, which resets the grids and clock.
            // isDrawerOpen is also cleared here directly.
            ReUsableStaticObjects.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ReUsableStaticObjects.isDrawerOpen=false;
        }
    }

    /**
     * Exact, case-sensitive comparison with no trimming; an entry matches only if it is spelled
     * identically in the split hidden list.
     */
    private boolean isInHiddenList(String[] hiddenList,String entry){
        for(String val:hiddenList){
            if(entry.equals(val)){
                return  true;
            }
        }
        return false;
    }

    // Also called by AppEventListener after each package event.
    static void saveInstalledAppList(Context context) {

        // Builds "a|b|c|" from each launcher activity, including this launcher and repeated
        // packages, then drops the final separator.
        StringBuilder stringBuilderInAppList = new StringBuilder("");

        //collect the package names of all launcher apps separated by "|"
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);


        for(ResolveInfo resolveInfo : list){
            stringBuilderInAppList.append(resolveInfo.activityInfo.packageName);
            stringBuilderInAppList.append("|");
        }

        SharedPreferences inApp=context.getSharedPreferences("AppEvents",MODE_PRIVATE);
        SharedPreferences.Editor editor=inApp.edit();

        // The substring removes the trailing "|": for packages a and b the builder holds "a|b|"
        // (length 4), and substring(0,3) gives "a|b".
        editor.putString("IN_APP_LIST",stringBuilderInAppList.toString().substring(0,stringBuilderInAppList.length()-1));
        // commit writes synchronously, so the stored list is current by the time this method
        // returns to its caller.
        editor.commit();
    }
}
