/*
 * Opens the Settings screen over seeded HL_SETTINGS values and checks that its switches, radio
 * groups, colour pickers, transparency controls, reset dialog and wallpaper flow load from and
 * write back to those preferences. The wallpaper path runs through the cropper library's activity:
 * Settings starts it for a result, the test feeds the cropper a picked file and hands the
 * cropper's result back. Host.Images makes the cropper decode the real file. Native graphics give
 * views real sizes, which the touch-driven pickers and seek bar need.
 */
package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.Wallpaper.class, Host.Images.class})
public class SettingsTest {

    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static SharedPreferences settings() {
        return Apps.prefs("HL_SETTINGS");
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0, and the event goes straight to
        // the view, so its own touch handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Opens a colour swatch's AmbilWarna dialog, picks pure red and presses OK or Cancel. */
    private static void pickRed(View swatch, int button) {
        swatch.performClick();
        // Idling lets the dialog show before its views are looked up.
        Apps.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A touch at the bottom of the hue bar, with the saturation/value square touched at its
        // top right corner for full saturation and brightness, gives the pure red the callers
        // assert.
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getHeight());
        View satVal = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        touch(satVal, MotionEvent.ACTION_DOWN, satVal.getWidth(), 0);
        // The button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, and only OK saves.
        dialog.getButton(button).performClick();
        Apps.idle(100);
    }

    @Test
    public void switchesAndRadioGroupsLoadAndSaveTheSettings() {
        settings().edit().putBoolean("IsHideModeOn", true).putBoolean("IsStatusBarHidden", true)
                .putBoolean("IsBottomDrawerHidden", true).putBoolean("IsClockHidden", true).putBoolean("IsAnalogClock", true)
                .putBoolean("IsClockSmall", true).putBoolean("IsAppNameHidden", true).putInt("GridSize", 6).commit();
        Settings activity = open();
        int[] switches = {R.id.hide_mode_sw, R.id.hide_status_bar, R.id.hide_bottom_drawer, R.id.hide_clock, R.id.clock_size, R.id.hide_app_name};
        // Every stored true value shows as a checked switch.
        for (int id : switches) assertTrue(checked(activity, id));
        assertTrue(checked(activity, R.id.analog_clock));
        assertTrue(checked(activity, R.id.GS_6));
        // The clock colour row is hidden here. Once the switches are off and the digital clock is
        // chosen, below, it shows again.
        assertEquals(View.GONE, activity.findViewById(R.id.clock_color_layout).getVisibility());
        // The app name preview is GONE while app names are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.app_name).getVisibility());
        // Loading the stored values into the controls must not count as a change.
        assertFalse(settings().contains("IsSettingChanged"));

        // Each click turns its switch off and saves at once.
        for (int id : switches) activity.findViewById(id).performClick();
        String[] keys = {"IsHideModeOn", "IsStatusBarHidden", "IsBottomDrawerHidden", "IsClockHidden", "IsClockSmall", "IsAppNameHidden", "ShowAnim"};
        // ShowAnim is in the list because switching hide mode off also clears it, and switching
        // hide mode on again, below, sets it.
        for (String key : keys) assertFalse(key, settings().getBoolean(key, true));
        assertTrue(settings().getBoolean("IsSettingChanged", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_name).getVisibility());
        activity.findViewById(R.id.hide_mode_sw).performClick();
        assertTrue(settings().getBoolean("ShowAnim", false));

        activity.findViewById(R.id.digital_clock).performClick();
        assertFalse(settings().getBoolean("IsAnalogClock", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock_color_layout).getVisibility());
        activity.findViewById(R.id.GS_8).performClick();
        assertEquals(8, settings().getInt("GridSize", 0));
    }

    @Test
    public void colourPickersSaveTheirColours() {
        Settings activity = open();
        pickRed(activity.findViewById(R.id.app_name_color), AlertDialog.BUTTON_NEGATIVE);
        // Cancel saves nothing.
        assertFalse(settings().contains("AppNameColor"));

        pickRed(activity.findViewById(R.id.drawer_color), AlertDialog.BUTTON_POSITIVE);
        // The drawer colour is stored as six hex digits without '#', while the app name and clock
        // colours keep the '#'.
        assertEquals("FF0000", settings().getString("DrawerColor", null));
        // The preview combines it with the default alpha BF, since no transparency is stored.
        assertEquals(0xBFFF0000, color(activity.findViewById(R.id.drawer_prev)));
        pickRed(activity.findViewById(R.id.app_name_color), AlertDialog.BUTTON_POSITIVE);
        assertEquals("#FF0000", settings().getString("AppNameColor", null));
        // The app name preview takes the picked colour as its text colour.
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.app_name)).getCurrentTextColor());
        pickRed(activity.findViewById(R.id.clock_color), AlertDialog.BUTTON_POSITIVE);
        assertEquals("#FF0000", settings().getString("ClockColor", null));
        // The clock swatch takes the picked colour as its background.
        assertEquals(Color.RED, color(activity.findViewById(R.id.clock_color)));
    }

    @Test
    public void transparencyButtonsAndSeekBarSetTheAlpha() {
        Settings activity = open();
        SeekBar seekBar = activity.findViewById(R.id.drawer_t_sb);
        int[] buttons = {R.id.DT_0, R.id.DT_25, R.id.DT_50, R.id.DT_75, R.id.DT_100};
        // Progress and stored alpha are complements, alpha = 255 - progress as two hex digits,
        // e.g. 64 gives 191, BF, and 192 gives 63, 3F.
        int[] steps = {0, 64, 128, 192, 255};
        String[] alphas = {"FF", "BF", "7F", "3F", "00"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(steps[i], seekBar.getProgress());
            assertEquals(alphas[i], settings().getString("DrawerTransparency", null));
            // With no DrawerColor stored, the preview is black with that alpha, e.g. BF gives
            // 0xBF000000.
            assertEquals(Integer.parseInt(alphas[i], 16) << 24, color(activity.findViewById(R.id.drawer_prev)));
        }

        // x is one third across the seek bar's track between its paddings, so the drag lands near
        // progress 85.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 3f;
        // A down in the middle, a move to x and an up there drag the thumb, and the final progress
        // comes from x.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, x, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        int progress = seekBar.getProgress();
        assertTrue(progress > 64 && progress < 128);
        // A dragged value clears the radio group, since no button stands for it.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.drawer_t_radiog)).getCheckedRadioButtonId());
        // For example, progress 85 stores 255 - 85 = 170, AA, and the label reads Transparency:
        // 85.
        assertEquals(String.format("%02X", 255 - progress), settings().getString("DrawerTransparency", null));
        assertEquals("Transparency: " + progress, ((TextView) activity.findViewById(R.id.drawer_t_tv)).getText().toString());
    }

    @Test
    public void storedValuesOutsideTheControlsTablesCheckNoButtonOrShowOpaque() {
        // No grid-size button stands for 9, and lower-case bf does not match the BF button.
        settings().edit().putInt("GridSize", 9).putString("DrawerTransparency", "bf").commit();
        Settings activity = open();
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.grid_size)).getCheckedRadioButtonId());
        // An unmatched transparency falls back to the DT_0 button and a label of 0.
        assertTrue(checked(activity, R.id.DT_0));
        assertEquals("Transparency: 0", ((TextView) activity.findViewById(R.id.drawer_t_tv)).getText().toString());
    }

    @Test
    public void wallpaperPreviewAndChange() throws Exception {
        // With SET_WALLPAPER granted, the change goes through without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        Settings activity = open();
        activity.findViewById(R.id.preview).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_image).getVisibility());
        assertTrue(Apps.toasted("Use Back Button to exit preview"));
        // The first back only leaves the preview, and the screen stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.preview_image).getVisibility());
        assertFalse(activity.isFinishing());

        // A wide, single-colour picture, so both the aspect ratio and a pixel of the result can be
        // checked.
        Bitmap picked = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        crop(activity, png(activity, picked));

        Bitmap wallpaper = ((ShadowWallpaperManager) shadowOf(WallpaperManager.getInstance(activity))).getBitmap(WallpaperManager.FLAG_SYSTEM);
        View root = activity.getWindow().getDecorView();
        // The crop follows the window's shape: wallpaper width/height equals decor width/height
        // within 0.01, not the picture's 1000/600.
        assertEquals(root.getWidth() * 1.0 / root.getHeight(), wallpaper.getWidth() * 1.0 / wallpaper.getHeight(), 0.01);
        assertEquals(Color.BLUE, wallpaper.getPixel(0, 0));
        assertTrue(Apps.toasted("Wallpaper Changed"));
        assertTrue(settings().getBoolean("IsSettingChanged", false));
        activity.onBackPressed();
        // With no preview showing, back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    /** An image the user can pick: the bitmap saved as a PNG file. */
    private static Uri png(Settings activity, Bitmap bitmap) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG keeps the pixels exact, so the blue pixel survives.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** "Change wallpaper": the crop screen, the user's pick and the crop's result back in Settings. */
    private static void crop(Settings activity, Uri picked) {
        activity.findViewById(R.id.change_wp).performClick();
        // Settings starts the cropper for a result under request code 203, and the same intent is
        // used to build it.
        ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, cropRequest.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // The cropper first asks for content with ACTION_GET_CONTENT, and the test answers in
        // place of a picker.
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Once it has the picture, the cropper finishes by itself with its result set.
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are delivered back to Settings under the original
        // request.
        shadowOf(activity).receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void wallpaperWaitsForPermissionAndCropErrorsAreShown() throws Exception {
        Settings activity = open();
        File notAnImage = new File(activity.getCacheDir(), "notes.txt");
        try (OutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        crop(activity, Uri.fromFile(notAnImage));
        // A file that does not decode gives a cropper error, which Settings shows as a toast
        // naming the URI.
        assertTrue(Apps.toasted("Not an image: " + Uri.fromFile(notAnImage)));

        crop(activity, png(activity, Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888)));
        // SET_WALLPAPER is not granted here, so a good crop leads to a permission request under
        // code 13 instead of a change.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.SET_WALLPAPER, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(13, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denial only toasts and leaves the wallpaper unchanged.
        assertTrue(Apps.toasted("Please grant provide permission for setting wallpaper"));
        // A later grant with the same code applies the cropped picture without cropping again.
        activity.onRequestPermissionsResult(13, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Apps.toasted("Wallpaper Changed"));
    }

    @Test
    public void resetAsksAndYesRestoresTheDefaults() {
        settings().edit().putInt("GridSize", 6).putString("DrawerColor", "123456").putBoolean("IsHideModeOn", true).commit();
        Settings activity = open();
        activity.findViewById(R.id.reset_default).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only closes the dialog, and the stored values stay.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(6, settings().getInt("GridSize", 0));

        activity.findViewById(R.id.reset_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Yes writes the defaults: grid size 4, drawer colour 000000 and hide mode off.
        assertEquals(4, settings().getInt("GridSize", 0));
        assertEquals("000000", settings().getString("DrawerColor", null));
        assertFalse(settings().getBoolean("IsHideModeOn", true));
        // After resetting, Settings starts itself anew and finishes, so the controls reload the
        // defaults.
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideAppsButtonOpensTheHideAppsScreen() {
        Settings activity = open();
        activity.findViewById(R.id.hide_icon).performClick();
        assertEquals(HideApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewIsRequestedFromTheEleventhOpening() {
        SharedPreferences review = Apps.prefs("ForInAppReview");
        // The count is raised on each opening: 9 becomes 10, and no service is bound yet.
        review.edit().putInt("USE_COUNT", 9).commit();
        open();
        assertEquals(10, review.getInt("USE_COUNT", 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // From a count of 10, opening binds a review service in the package checked below, and the
        // count stays at 10.
        Settings activity = open();
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(bound);
        assertEquals("com.android.vending", bound.getPackage());
        assertEquals(10, review.getInt("USE_COUNT", 0));
        // The review request does not block the screen, and a switch still saves.
        activity.findViewById(R.id.hide_clock).performClick();
        assertTrue(settings().getBoolean("IsClockHidden", false));
    }
}
