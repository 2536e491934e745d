/*
 * Runs the launcher's settings screen. It loads stored values from the private "HL_SETTINGS" file
 * into switches, radio groups, a seek bar and colour swatches, then attaches listeners that write
 * each change back with a synchronous commit and raise "IsSettingChanged" through
 * setSettingChangeToTrue. Several values are also copied into static fields of
 * ReUsableStaticObjects, which outlive this activity. Widgets get their stored values before their
 * listeners are attached, so loading the screen never counts as a change. Wallpaper work runs
 * through permission requests 12 and 13 and the crop flow started by OnChooseFile, which ends in
 * setWallpaper.
 */
package com.galnerex.hiddenlauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.theartofdev.edmodo.cropper.CropImage;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity that holds one SharedPreferences instance and one Editor, both created in onCreate and
 * used by every listener for the life of the screen.
 */
public class Settings extends AppCompatActivity {
    private RelativeLayout titleBar;
    private ImageView wallpaper;
    private TextView change_wp;
    private ImageView preview, hideApps;
    private SwitchCompat hideModeSwitch, hideStatusBar, hideBottomDrawer, hideClock, clockSize, hideAppName;
    TextView drawer_color;
    LinearLayout drawerPrevLayout;
    TextView appNameColor;
    TextView appName;
    private TextView resetDefault;
    private SharedPreferences sharedPreferences;
    /**
     * Single editor shared by all handlers; because commit writes every pending put, a value put
     * in one handler is saved by whichever commit runs next.
     */
    SharedPreferences.Editor editor;
    private TextView drawerTransparencyTv;
    private ImageView drawerPrevImg;
    private RadioGroup drawerTransparencyRadioGroup, clockRadioGroup, gridSize;
    private SeekBar drawerTransparencySeekBar;
    private RelativeLayout clockColorLayout;
    TextView clockColorTv;

    /**
     * Opaque colours now shown in the drawer and app-name swatches; each is passed as the starting
     * colour of its picker dialog and replaced when that picker confirms.
     */
    int drawerClr, appNClr;
    // Alpha hex codes indexed by transparency: index 0 = "FF" (opaque), index 255 = "00" (fully transparent)
    private String hexTcodes[] = {"FF", "FE", "FD", "FC", "FB", "FA", "F9", "F8", "F7", "F6", "F5", "F4", "F3", "F2", "F1", "F0", "EF", "EE", "ED", "EC", "EB", "EA", "E9", "E8", "E7", "E6", "E5", "E4", "E3", "E2", "E1", "E0", "DF", "DE", "DD", "DC", "DB", "DA", "D9", "D8", "D7", "D6", "D5", "D4", "D3", "D2", "D1", "D0", "CF", "CE", "CD", "CC", "CB", "CA", "C9", "C8", "C7", "C6", "C5", "C4", "C3", "C2", "C1", "C0", "BF", "BE", "BD", "BC", "BB", "BA", "B9", "B8", "B7", "B6", "B5", "B4", "B3", "B2", "B1", "B0", "AF", "AE", "AD", "AC", "AB", "AA", "A9", "A8", "A7", "A6", "A5", "A4", "A3", "A2", "A1", "A0", "9F", "9E", "9D", "9C", "9B", "9A", "99", "98", "97", "96", "95", "94", "93", "92", "91", "90", "8F", "8E", "8D", "8C", "8B", "8A", "89", "88", "87", "86", "85", "84", "83", "82", "81", "80", "7F", "7E", "7D", "7C", "7B", "7A", "79", "78", "77", "76", "75", "74", "73", "72", "71", "70", "6F", "6E", "6D", "6C", "6B", "6A", "69", "68", "67", "66", "65", "64", "63", "62", "61", "60", "5F", "5E", "5D", "5C", "5B", "5A", "59", "58", "57", "56", "55", "54", "53", "52", "51", "50", "4F", "4E", "4D", "4C", "4B", "4A", "49", "48", "47", "46", "45", "44", "43", "42", "41", "40", "3F", "3E", "3D", "3C", "3B", "3A", "39", "38", "37", "36", "35", "34", "33", "32", "31", "30", "2F", "2E", "2D", "2C", "2B", "2A", "29", "28", "27", "26", "25", "24", "23", "22", "21", "20", "1F", "1E", "1D", "1C", "1B", "1A", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "0F", "0E", "0D", "0C", "0B", "0A", "09", "08", "07", "06", "05", "04", "03", "02", "01", "00"};

    /**
     * True while the full-screen wallpaper preview is open; onBackPressed reads it to decide
     * whether back closes the preview or the activity.
     */
    private boolean isWallpaperShown = false;
    /**
     * Cropped image location kept between onActivityResult and onRequestPermissionsResult, so
     * setWallpaper can still run once request 13 is granted.
     */
    private Uri resultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to whichever orientation it was opened in, so a later rotation leaves
        // the layout unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_settings);
        getSupportActionBar().hide();

        titleBar = findViewById(R.id.title_bar);
        wallpaper = findViewById(R.id.preview_image);
        wallpaper.setVisibility(View.GONE);
        // A zero-length animation shrinks the preview to zero scale at once, so the preview click
        // later grows it from nothing to full size over 500 ms.
        wallpaper.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .setDuration(0);


        change_wp = findViewById(R.id.change_wp);
        preview = findViewById(R.id.preview);
        hideModeSwitch = findViewById(R.id.hide_mode_sw);
        drawer_color = findViewById(R.id.drawer_color);
        drawerTransparencyRadioGroup = findViewById(R.id.drawer_t_radiog);
        drawerTransparencySeekBar = findViewById(R.id.drawer_t_sb);
        drawerTransparencyTv = findViewById(R.id.drawer_t_tv);
        drawerPrevImg = findViewById(R.id.drawer_prev_img);
        drawerPrevLayout = findViewById(R.id.drawer_prev);
        hideStatusBar = findViewById(R.id.hide_status_bar);
        hideBottomDrawer = findViewById(R.id.hide_bottom_drawer);
        hideClock = findViewById(R.id.hide_clock);
        clockRadioGroup = findViewById(R.id.clock_radio);
        clockSize = findViewById(R.id.clock_size);
        hideAppName = findViewById(R.id.hide_app_name);
        appNameColor = findViewById(R.id.app_name_color);
        appName = findViewById(R.id.app_name);
        gridSize = findViewById(R.id.grid_size);
        resetDefault = findViewById(R.id.reset_default);
        hideApps = findViewById(R.id.hide_icon);
        clockColorLayout = findViewById(R.id.clock_color_layout);
        clockColorTv = findViewById(R.id.clock_color);

        // The reset handler below writes this same set of keys with their default values, so a key
        // added here needs a default there too.
        sharedPreferences = getSharedPreferences("HL_SETTINGS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        hideModeSwitch.setChecked(sharedPreferences.getBoolean("IsHideModeOn", false));
        hideClock.setChecked(sharedPreferences.getBoolean("IsClockHidden", false));

        // Copied into a static field that outlives this activity, then mirrored by the switch and
        // by the visibility of the sample app name.
        ReUsableStaticObjects.isAppNameHidden = sharedPreferences.getBoolean("IsAppNameHidden", false);
        hideAppName.setChecked(ReUsableStaticObjects.isAppNameHidden);

        // Maps the stored column count, 4 by default, to its radio button; a stored value outside
        // 4 to 8 matches no case and leaves the group with nothing selected.
        switch (sharedPreferences.getInt("GridSize", 4)) {
            case 4: {
                gridSize.check(R.id.GS_4);
                break;
            }
            case 5: {
                gridSize.check(R.id.GS_5);
                break;
            }
            case 6: {
                gridSize.check(R.id.GS_6);
                break;
            }
            case 7: {
                gridSize.check(R.id.GS_7);
                break;
            }
            case 8: {
                gridSize.check(R.id.GS_8);
                break;
            }
        }
        if (ReUsableStaticObjects.isAppNameHidden) {
            appName.setVisibility(View.GONE);
        } else {
            appName.setVisibility(View.VISIBLE);
        }
        // Text colours are stored with a leading '#', e.g. "#04d9ff", and parsed straight into
        // ints; Color.parseColor throws on a string it cannot read.
        appNClr = Color.parseColor(sharedPreferences.getString("AppNameColor", "#04d9ff"));
        ReUsableStaticObjects.clockColor = Color.parseColor(sharedPreferences.getString("ClockColor","#04d9ff"));


        clockColorTv.setBackgroundColor(ReUsableStaticObjects.clockColor);
        appName.setTextColor(appNClr);
        appNameColor.setBackgroundColor(appNClr);

        if (sharedPreferences.getBoolean("IsBottomDrawerHidden", false)) {
            hideBottomDrawer.setChecked(true);
        } else {
            hideBottomDrawer.setChecked(false);
        }

        // Analog hides the clock colour row and digital shows it; the radio listener below applies
        // the same rule when the choice changes.
        if (sharedPreferences.getBoolean("IsAnalogClock", false)) {
            clockRadioGroup.check(R.id.analog_clock);
            clockColorLayout.setVisibility(View.GONE);
        } else {
            clockRadioGroup.check(R.id.digital_clock);
            clockColorLayout.setVisibility(View.VISIBLE);
        }

        clockSize.setChecked(sharedPreferences.getBoolean("IsClockSmall", false));

        // Switch listeners are attached only after setChecked has loaded the stored state, so
        // loading neither writes back nor marks the settings changed.
        clockSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsClockSmall", isChecked);
            editor.commit();
            setSettingChangeToTrue();
        });
        // Transparency is stored as a two-digit alpha hex string; getIndexOfHex turns it back into
        // a seek bar position, e.g. the default "BF" is found at index 64, which checks the 25
        // button.
        ReUsableStaticObjects.drawerTransperency = sharedPreferences.getString("DrawerTransparency", "BF");
        int transparencyValue = getIndexOfHex(ReUsableStaticObjects.drawerTransperency);
        // Only the five preset positions 0, 64, 128, 192 and 255 have buttons; any other position
        // clears the group so no preset looks selected.
        switch (transparencyValue) {
            case 0:
                drawerTransparencyRadioGroup.check(R.id.DT_0);
                break;
            case 64:
                drawerTransparencyRadioGroup.check(R.id.DT_25);
                break;
            case 128:
                drawerTransparencyRadioGroup.check(R.id.DT_50);
                break;
            case 192:
                drawerTransparencyRadioGroup.check(R.id.DT_75);
                break;
            case 255:
                drawerTransparencyRadioGroup.check(R.id.DT_100);
                break;
            default:
                drawerTransparencyRadioGroup.clearCheck();
        }

        drawerTransparencyTv.setText("Transparency: " + transparencyValue);
        drawerTransparencySeekBar.setProgress(transparencyValue);
        // The drawer colour is kept as six hex digits without '#', so the alpha string can go in
        // front: "BF" + "000000" gives "#BF000000" for the preview.
        ReUsableStaticObjects.drawerBGColor = sharedPreferences.getString("DrawerColor", "000000");
        drawerPrevLayout.setBackgroundColor(Color.parseColor("#" + ReUsableStaticObjects.drawerTransperency + ReUsableStaticObjects.drawerBGColor));

        // The swatch shows the colour alone, without transparency, by parsing "#" plus the six
        // digits as an opaque colour.
        drawerClr = Color.parseColor("#" + ReUsableStaticObjects.drawerBGColor);
        drawer_color.setBackgroundColor(drawerClr);

        hideStatusBar.setChecked(sharedPreferences.getBoolean("IsStatusBarHidden", false));
        hideStatusBar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsStatusBarHidden", isChecked);
            editor.commit();
            setSettingChangeToTrue();
        });

        hideClock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsClockHidden", isChecked);
            editor.commit();
            setSettingChangeToTrue();
        });

        // Dragging updates only the label, the static alpha and the preview; saving waits for
        // onStopTrackingTouch, so one drag writes once instead of on every step.
        drawerTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs when the radio listener calls setProgress, so choosing a preset
                // refreshes the label and preview through this path as well.
                drawerTransparencyTv.setText("Transparency: " + progress);
                // Progress indexes hexTcodes directly, so the seek bar range has to stay within 0
                // to 255 to land on one of the 256 codes.
                ReUsableStaticObjects.drawerTransperency = hexTcodes[seekBar.getProgress()];
                drawerPrevLayout.setBackgroundColor(Color.parseColor("#" + ReUsableStaticObjects.drawerTransperency + ReUsableStaticObjects.drawerBGColor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Snaps the radio group to where the drag ended; check fires the radio listener,
                // which saves the same value again, and clearCheck fires it with -1.
                switch (progress) {
                    case 0:
                        drawerTransparencyRadioGroup.check(R.id.DT_0);
                        break;
                    case 64:
                        drawerTransparencyRadioGroup.check(R.id.DT_25);
                        break;
                    case 128:
                        drawerTransparencyRadioGroup.check(R.id.DT_50);
                        break;
                    case 192:
                        drawerTransparencyRadioGroup.check(R.id.DT_75);
                        break;
                    case 255:
                        drawerTransparencyRadioGroup.check(R.id.DT_100);
                        break;
                    default:
                        drawerTransparencyRadioGroup.clearCheck();
                }

                drawerTransparencyTv.setText("Transparency: " + progress);
                ReUsableStaticObjects.drawerTransperency = hexTcodes[seekBar.getProgress()];
                // The alpha string, not the numeric position, is what gets saved; onCreate
                // converts it back with getIndexOfHex.
                editor.putString("DrawerTransparency", hexTcodes[seekBar.getProgress()]);
                editor.commit();
                setSettingChangeToTrue();
                drawerPrevLayout.setBackgroundColor(Color.parseColor("#" + ReUsableStaticObjects.drawerTransperency + ReUsableStaticObjects.drawerBGColor));
            }
        });
        // Each preset sets the seek bar position, the label, the static alpha and the stored value
        // together, so all four agree whichever control was touched last.
        drawerTransparencyRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // check() and clearCheck() first report the button they uncheck; that call is skipped.
            if (checkedId != -1 && !((android.widget.Checkable) group.findViewById(checkedId)).isChecked()) return;
            // An id of -1 from clearCheck matches no case, so nothing is saved and only the
            // preview below is redrawn.
            switch (checkedId) {
                case R.id.DT_0: {
                    drawerTransparencySeekBar.setProgress(0);
                    drawerTransparencyTv.setText("Transparency: " + 0);
                    ReUsableStaticObjects.drawerTransperency = hexTcodes[0];
                    editor.putString("DrawerTransparency", hexTcodes[0]);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.DT_25: {
                    drawerTransparencySeekBar.setProgress(64);
                    drawerTransparencyTv.setText("Transparency: " + 64);
                    ReUsableStaticObjects.drawerTransperency = hexTcodes[64];
                    editor.putString("DrawerTransparency", hexTcodes[64]);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.DT_50: {
                    drawerTransparencySeekBar.setProgress(128);
                    drawerTransparencyTv.setText("Transparency: " + 128);
                    ReUsableStaticObjects.drawerTransperency = hexTcodes[128];
                    editor.putString("DrawerTransparency", hexTcodes[128]);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.DT_75: {
                    drawerTransparencySeekBar.setProgress(192);
                    drawerTransparencyTv.setText("Transparency: " + 192);
                    ReUsableStaticObjects.drawerTransperency = hexTcodes[192];
                    editor.putString("DrawerTransparency", hexTcodes[192]);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.DT_100: {
                    drawerTransparencySeekBar.setProgress(255);
                    drawerTransparencyTv.setText("Transparency: " + 255);
                    ReUsableStaticObjects.drawerTransperency = hexTcodes[255];
                    editor.putString("DrawerTransparency", hexTcodes[255]);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
            }
            drawerPrevLayout.setBackgroundColor(Color.parseColor("#" + ReUsableStaticObjects.drawerTransperency + ReUsableStaticObjects.drawerBGColor));
        });
        // Any id other than the digital button, including -1 from a cleared group, is treated as
        // analog and hides the colour row.
        clockRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.digital_clock) {
                clockColorLayout.setVisibility(View.VISIBLE);
                editor.putBoolean("IsAnalogClock", false);
                editor.commit();
                setSettingChangeToTrue();
            } else {
                clockColorLayout.setVisibility(View.GONE);
                editor.putBoolean("IsAnalogClock", true);
                editor.commit();
                setSettingChangeToTrue();
            }
        });

        // ShowAnim is written with the same value as this switch; the reset handler sets it back
        // to false.
        hideBottomDrawer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsBottomDrawerHidden", isChecked);
            editor.putBoolean("ShowAnim", isChecked);
            editor.commit();
            setSettingChangeToTrue();
        });

        // The sample app name is hidden or shown at once, so the preview matches the saved flag
        // without reopening the screen.
        hideAppName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsAppNameHidden", isChecked);
            editor.commit();
            setSettingChangeToTrue();
            if (isChecked) {
                appName.setVisibility(View.GONE);
            } else {
                appName.setVisibility(View.VISIBLE);
            }
        });

        // The picker opens on the current drawer colour; cancelling leaves the stored value,
        // swatch and preview unchanged.
        drawer_color.setOnClickListener(v -> new AmbilWarnaDialog(Settings.this, drawerClr, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The mask drops the alpha byte and %06X pads to six upper-case digits, e.g.
                // 0xFF0A0B0C becomes "0A0B0C"; no '#' is added because the transparency code is
                // put in front when the colour is used.
                String hexColor = String.format("%06X", (0xFFFFFF & color));
                editor.putString("DrawerColor", hexColor);
                ReUsableStaticObjects.drawerBGColor = hexColor;
                drawerClr = Color.parseColor("#" + hexColor);
                drawer_color.setBackgroundColor(drawerClr);
                editor.commit();
                drawerPrevLayout.setBackgroundColor(Color.parseColor("#" + ReUsableStaticObjects.drawerTransperency + ReUsableStaticObjects.drawerBGColor));
                setSettingChangeToTrue();
            }
        }).show());

        appNameColor.setOnClickListener(v -> new AmbilWarnaDialog(Settings.this, appNClr, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Here the '#' is included because this colour is parsed on its own, e.g.
                // 0xFF04D9FF is stored as "#04D9FF".
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                editor.putString("AppNameColor", hexColor);
                appNClr = Color.parseColor(hexColor);
                appNameColor.setBackgroundColor(appNClr);
                editor.commit();
                appName.setTextColor(appNClr);
                setSettingChangeToTrue();
            }
        }).show());

        clockColorTv.setOnClickListener(v -> new AmbilWarnaDialog(Settings.this, ReUsableStaticObjects.clockColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Stored in the same "#RRGGBB" form as the app name colour and mirrored in the
                // static field that the next picker opens with.
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                editor.putString("ClockColor", hexColor);
                ReUsableStaticObjects.clockColor = Color.parseColor(hexColor);
                clockColorTv.setBackgroundColor(ReUsableStaticObjects.clockColor);
                editor.commit();
                setSettingChangeToTrue();
            }
        }).show());

        // Each button stores its column count from 4 to 8; an id that matches none, such as -1,
        // saves nothing.
        gridSize.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.GS_4: {
                    editor.putInt("GridSize", 4);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.GS_5: {
                    editor.putInt("GridSize", 5);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.GS_6: {
                    editor.putInt("GridSize", 6);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.GS_7: {
                    editor.putInt("GridSize", 7);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
                case R.id.GS_8: {
                    editor.putInt("GridSize", 8);
                    editor.commit();
                    setSettingChangeToTrue();
                    break;
                }
            }
        });


        // Hide mode and ShowAnim are saved together with the same value, then the change flag is
        // raised.
        hideModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("IsHideModeOn", isChecked);
            editor.putBoolean("ShowAnim", isChecked);
            editor.commit();
            setSettingChangeToTrue();
        });

        // Hides the title bar and grows the wallpaper preview to full size; the back button undoes
        // this through onBackPressed.
        preview.setOnClickListener(v -> {
            isWallpaperShown = true;
            titleBar.setVisibility(View.GONE);
            wallpaper.setVisibility(View.VISIBLE);
            wallpaper.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(500);
            ReUsableStaticObjects.ShowToast(Settings.this, "Use Back Button to exit preview", Toast.LENGTH_LONG);
        });

        change_wp.setOnClickListener(v -> {
            OnChooseFile();
        });

        // Without storage read permission the previews stay empty until onRequestPermissionsResult
        // gets code 12; with it, the current system wallpaper fills both the full preview and the
        // drawer preview at once.
        if(ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        }else{
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable bitmapDrawable = wallpaperManager.getDrawable();
            wallpaper.setImageDrawable(bitmapDrawable);
            drawerPrevImg.setImageDrawable(bitmapDrawable);
        }

        // Confirming writes all defaults in one commit, then restarts this activity so onCreate
        // reloads every widget and static field from the new values; if commit returns false the
        // dialog stays open.
        resetDefault.setOnClickListener(v -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
            TextView text = dialogView.findViewById(R.id.text);
            AppCompatButton yes = dialogView.findViewById(R.id.yes);
            AppCompatButton no = dialogView.findViewById(R.id.no);
            text.setText("Are you sure, you want to restore default the settings?");
            alertDialogBuilder.setView(dialogView);

            final AlertDialog dialog = alertDialogBuilder.create();
            // With both cancel options off, the dialog can only be closed through its yes and no
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            yes.setOnClickListener(view -> {
                editor.putBoolean("IsBottomDrawerHidden", false)
                        .putBoolean("IsClockHidden", false)
                        .putString("DrawerTransparency", "BF")
                        .putString("DrawerColor", "000000")
                        .putBoolean("IsAnalogClock", false)
                        .putBoolean("IsClockSmall", false)
                        .putBoolean("IsAppNameHidden", false)
                        .putString("AppNameColor", "#04d9ff")
                        .putInt("GridSize", 4)
                        .putBoolean("IsStatusBarHidden", false)
                        .putBoolean("IsHideModeOn", false)
                        .putBoolean("IsSettingChanged", true)
                        .putBoolean("ShowAnim", false)
                        .putString("ClockColor","#04d9ff");
                if (editor.commit()) {
                    dialog.dismiss();
                    startActivity(new Intent(this, Settings.class));
                    finish();
                }
            });

            no.setOnClickListener(view -> {
                dialog.dismiss();
            });
        });

        hideApps.setOnClickListener(v -> {
            startActivity(new Intent(Settings.this, HideApps.class));
        });

        // Any exception thrown while setting up the review is discarded, so the settings screen
        // still opens normally.
        try{
            validAndShowInAppReview();
        }catch (Exception e){}
    }

    /**
     * Counts screen openings in a separate "ForInAppReview" file: while a review is pending, the
     * first ten calls raise USE_COUNT from 0 to 10, and the eleventh call, finding 10, asks Play
     * for the review flow. Success, failure and an SDK below Lollipop all set IsReviewYetToShow to
     * false, after which this method does nothing.
     */
    private void validAndShowInAppReview() {
        SharedPreferences sp = getSharedPreferences("ForInAppReview", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int useCount = sp.getInt("USE_COUNT", 0);
        if (sp.getBoolean("IsReviewYetToShow", true)) {
            if (useCount < 10) {
                ed.putInt("USE_COUNT", ++useCount);
                ed.commit();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(request1 -> {
                        if (request1.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = request1.getResult();
                            // Launching needs the ReviewInfo from the first task, so the flow
                            // starts only inside that task's completion listener.
                            com.google.android.play.core.tasks.Task flow = manager.launchReviewFlow(this, reviewInfo);
                            flow.addOnCompleteListener(task -> {
                                // Both branches store the same value, so the outcome of the flow
                                // does not change what is saved.
                                if (task.isSuccessful()) {
                                    ed.putBoolean("IsReviewYetToShow", false);
                                    ed.commit();
                                } else {
                                    ed.putBoolean("IsReviewYetToShow", false);
                                    ed.commit();
                                    // There was some problem, continue regardless of the result.
                                }
                            });
                        } else {
                            ed.putBoolean("IsReviewYetToShow", false);
                            ed.commit();
                        }
                    });
                } else {
                    ed.putBoolean("IsReviewYetToShow", false);
                    ed.commit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 203 are read as crop results; a successful crop sets the
        // wallpaper at once when SET_WALLPAPER is granted, otherwise keeps the URI and asks again
        // with code 13.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                if(ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED){
                    setWallpaper(resultUri);
                }else{
                    ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.SET_WALLPAPER, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, the message of the exception from the crop result is shown as a
                // toast.
                Exception error = result.getError();
                ReUsableStaticObjects.ShowToast(Settings.this, error.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which belongs to the first permission in each
        // request: storage read for 12, SET_WALLPAPER for 13.
        if(requestCode == 12){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable bitmapDrawable = wallpaperManager.getDrawable();
                wallpaper.setImageDrawable(bitmapDrawable);
                drawerPrevImg.setImageDrawable(bitmapDrawable);
            }else{
                ReUsableStaticObjects.ShowToast(Settings.this, "Please grant provide permission for getting wallpaper", Toast.LENGTH_LONG);
            }
        }
        if(requestCode == 13){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(resultUri);
            }else{
                ReUsableStaticObjects.ShowToast(Settings.this, "Please grant provide permission for setting wallpaper", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Opens the crop screen with aspect ratio and requested size both set to the display in
     * pixels, e.g. 1080 by 2340, so the crop matches the screen; getRealMetrics counts the system
     * bars too.
     */
    private void OnChooseFile() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        CropImage.activity()
                .setAspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setRequestedSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .start(this);
    }

    /**
     * Decodes the cropped image, makes it the system wallpaper and shows it in the full preview;
     * any failure while reading or setting is shown as a toast instead of being thrown.
     */
    private void setWallpaper(Uri resultUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
            WallpaperManager.getInstance(this)
                    .setBitmap(bitmap);
            wallpaper.setImageBitmap(bitmap);
            // The change flag is raised only after setBitmap has returned without an exception.
            setSettingChangeToTrue();
            ReUsableStaticObjects.ShowToast(Settings.this, "Wallpaper Changed", Toast.LENGTH_LONG);
        } catch (Exception e) {
            ReUsableStaticObjects.ShowToast(Settings.this, "Error" + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back closes it and restores the title bar; only otherwise
        // does it leave the screen.
        if (isWallpaperShown) {
            isWallpaperShown = false;
            wallpaper.animate()
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .setDuration(500);
            wallpaper.setVisibility(View.GONE);

            titleBar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the settings as changed and commits at once; because the editor is shared, this commit
     * also saves any puts still pending from the caller.
     */
    final void setSettingChangeToTrue() {
        editor.putBoolean("IsSettingChanged", true);
        editor.commit();
    }

    /**
     * Linear search of the 256 codes that returns the first match; a string not in the table, such
     * as lower-case "bf" or null, returns 0, the opaque end.
     */
    private int getIndexOfHex(String value) {
        int index = 0;
        for (int i = 0; i < 256; i++) {
            if (hexTcodes[i].equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
