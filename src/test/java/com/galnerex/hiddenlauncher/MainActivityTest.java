/*
 * Starts the home screen over two fake apps with seeded HL_SETTINGS, HL_DATA and ForHidingApps
 * values and checks what it shows. That covers the drawer grid and its bottom row, the clock, the
 * wallpaper, search, swapping by long press, the hide-mode drawer and the restart after changed
 * settings. Drawer state goes through the BottomSheetBehavior kept in ReUsableStaticObjects, whose
 * static selection fields are reset before every test because they outlive a single activity.
 * Native graphics and the Wallpaper shadow let a set wallpaper bitmap reach the screen.
 */
package com.galnerex.hiddenlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Wallpaper.class)
public class MainActivityTest {

    /**
     * The two permissions named in the answer to the wallpaper request, which is made under code
     * 12.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void installApps() {
        Apps.install("Alpha", "org.example.alpha");
        Apps.install("Beta", "org.example.beta");
        // A new process starts with the drawer closed and nothing selected.
        ReUsableStaticObjects.isDrawerOpen = false;
        ReUsableStaticObjects.isAppSelect = false;
        ReUsableStaticObjects.selectedAppPackageName = "";
        ReUsableStaticObjects.isReplaceAllowed = false;
    }

    private static MainActivity start() {
        // setup() runs create, start, resume and the first layout, so views and adapters are
        // populated.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static GridView grid(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static View item(GridView grid, int position) {
        // Builds a fresh item view for the position without recycling, and clicks on it reach the
        // listeners the adapter sets on the view itself.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void drawer(int state) {
        // The behavior lives in a static field, so this reaches the drawer of the most recently
        // created home screen.
        ReUsableStaticObjects.bottomSheetBehavior.setState(state);
        // Idling a second lets the sheet settle and its state callbacks run before the test looks
        // at visibilities.
        Apps.idle(1000);
    }

    private static int color(View view) {
        // Throws ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void drawerListsInstalledAppsAndBuiltInEntries() {
        MainActivity activity = start();
        // Installed apps come first, then the two built-in entries.
        assertEquals(Arrays.asList("Alpha", "Beta", "Uninstall Apps", "Launcher Settings"),
                Apps.labels(grid(activity, R.id.grid_view).getAdapter()));
    }

    @Test
    public void startAppliesSettings() {
        Apps.prefs("HL_SETTINGS").edit().putBoolean("IsStatusBarHidden", true).putString("ClockColor", "#FF0000")
                .putBoolean("IsClockSmall", true).putInt("GridSize", 3).putString("DrawerColor", "123456")
                .putString("DrawerTransparency", "7F").putString("AppNameColor", "#00FF00").commit();
        MainActivity activity = start();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TextView clock = activity.findViewById(R.id.digital_clock);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertEquals(Color.RED, clock.getCurrentTextColor());
        // A small clock is sized from the screen height, width = height / 5, e.g. 160 px on an 800
        // px tall screen.
        assertEquals(screen.y / 5, clock.getLayoutParams().width);
        assertEquals(View.GONE, activity.findViewById(R.id.analog_clock).getVisibility());
        assertEquals(3, grid(activity, R.id.grid_view_btm).getNumColumns());
        // GridSize sets both the bottom row's columns and how many entries it shows. Here it is 3,
        // so Launcher Settings is cut off.
        assertEquals(Arrays.asList("Alpha", "Beta", "Uninstall Apps"), Apps.labels(grid(activity, R.id.grid_view_btm).getAdapter()));
        // DrawerTransparency gives the alpha byte and DrawerColor the RGB, so 7F followed by
        // 123456 gives 0x7F123456.
        assertEquals(0x7F123456, color(activity.findViewById(R.id.bottom_sheet)));
        TextView label = item(grid(activity, R.id.grid_view), 0).findViewById(R.id.textLabel);
        assertEquals("Alpha", label.getText().toString());
        assertEquals(Color.GREEN, label.getCurrentTextColor());
    }

    @Test
    public void analogClockAndHiddenAppNames() {
        Apps.prefs("HL_SETTINGS").edit().putBoolean("IsAnalogClock", true).putBoolean("IsAppNameHidden", true).commit();
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.analog_clock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital_clock).getVisibility());
        assertEquals(View.GONE, item(grid(activity, R.id.grid_view), 0).findViewById(R.id.textLabel).getVisibility());
    }

    @Test
    public void wallpaperNeedsStoragePermission() throws Exception {
        MainActivity activity = start();
        // Starting without storage permission asks for it under request code 12.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(12, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denial only shows a toast, and the screen keeps running without a wallpaper.
        assertTrue(Apps.toasted("Please grant provide permission for getting wallpaper"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A 40x60 bitmap is set as the system wallpaper, and Host.Wallpaper turns it into the
        // drawable the home screen reads.
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        activity = start();
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.back)).getDrawable());
    }

    @Test
    public void savedOrderLeavesOutHiddenAndMissingAppsAndAppendsUnhiddenOnes() {
        Apps.install("Gamma", "org.example.gamma");
        Apps.prefs("HL_DATA").edit().putString("APP_LIST",
                "org.example.beta|example.hlapp.set.pra|org.example.gone|org.example.alpha|example.hlapp.uni.pra").commit();
        Apps.prefs("ForHidingApps").edit().putString("HideAppsList", "org.example.alpha")
                .putString("UnHideAppsList", "org.example.gamma|org.example.beta").commit();
        MainActivity activity = start();

        // Trace of the saved order: beta is kept, and set and uni become Launcher Settings and
        // Uninstall Apps. org.example.gone is not installed and alpha is hidden, so both drop.
        // gamma is in UnHideAppsList but missing from the order, so it is appended, while beta,
        // already listed, is not added twice.
        assertEquals(Arrays.asList("Beta", "Launcher Settings", "Uninstall Apps", "Gamma"),
                Apps.labels(grid(activity, R.id.grid_view).getAdapter()));
        // IN_APP_LIST records every installed package, including hidden alpha and the launcher's
        // own package, in no fixed order, hence the set comparison.
        assertEquals(new HashSet<>(Arrays.asList("org.example.alpha", "org.example.beta", "org.example.gamma", "com.galnerex.hiddenlauncher")),
                new HashSet<>(Arrays.asList(Apps.prefs("AppEvents").getString("IN_APP_LIST", "").split("\\|"))));
    }

    @Test
    public void withoutSavedOrderHiddenAppsAndTheLauncherAreLeftOut() {
        Apps.prefs("ForHidingApps").edit().putString("HideAppsList", "org.example.beta").commit();
        MainActivity activity = start();

        // Beta is hidden and the launcher's own activity never appears, while the built-ins follow
        // the apps.
        assertEquals(Arrays.asList("Alpha", "Uninstall Apps", "Launcher Settings"),
                Apps.labels(grid(activity, R.id.grid_view).getAdapter()));
    }

    @Test
    public void tapOpensTheAppOrTheLaunchersOwnScreens() {
        MainActivity activity = start();
        GridView grid = grid(activity, R.id.grid_view);

        item(grid, 0).performClick();
        // Position 0 starts the app's own package, and positions 2 and 3 open the launcher's
        // screens.
        assertEquals("org.example.alpha", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        item(grid, 2).performClick();
        assertEquals(UninstallApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        item(grid, 3).performClick();
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersByNameAndCrossClearsIt() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.search_view);
        View cross = activity.findViewById(R.id.cross);

        search.setText("ALP");
        // Matching ignores case: ALP finds Alpha, and the built-in entries drop out too.
        assertEquals(Arrays.asList("Alpha"), Apps.labels(grid(activity, R.id.grid_view).getAdapter()));
        assertEquals(View.VISIBLE, cross.getVisibility());

        // The cross clears the text, hides itself and restores all four entries.
        cross.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, cross.getVisibility());
        assertEquals(4, grid(activity, R.id.grid_view).getAdapter().getCount());

        search.setText("bet");
        // The search action leaves the filter in place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Beta"), Apps.labels(grid(activity, R.id.grid_view).getAdapter()));
    }

    @Test
    public void longPressThenTapSwapsAppsAndSavesTheOrder() {
        MainActivity activity = start();
        // Swapping needs the drawer open, and the next test covers the closed case.
        drawer(BottomSheetBehavior.STATE_EXPANDED);
        GridView grid = grid(activity, R.id.grid_view);

        item(grid, 0).performLongClick();
        item(grid, 1).performClick();

        assertEquals(Arrays.asList("Beta", "Alpha", "Uninstall Apps", "Launcher Settings"), Apps.labels(grid.getAdapter()));
        // The whole order is saved with the built-ins' keys, so later starts rebuild it from
        // HL_DATA.
        assertEquals("org.example.beta|org.example.alpha|example.hlapp.uni.pra|example.hlapp.set.pra",
                Apps.prefs("HL_DATA").getString("APP_LIST", null));
    }

    @Test
    public void selectionIsCancelledOrRefusedWithoutSwapping() {
        MainActivity activity = start();
        GridView grid = grid(activity, R.id.grid_view);

        item(grid, 0).performLongClick();
        // With the drawer closed, a long press only toasts and selects nothing.
        assertTrue(Apps.toasted("To move swap the apps you need to swipe up/open the drawer"));
        assertFalse(ReUsableStaticObjects.isAppSelect);

        drawer(BottomSheetBehavior.STATE_EXPANDED);
        item(grid, 0).performLongClick();
        item(grid, 1).performLongClick();
        // A long press on another app while one is selected is refused with a toast, and the first
        // selection stays.
        assertTrue(Apps.toasted("You have already selected the app to move this app tap on other app to swap position"));
        item(grid, 0).performLongClick();
        // Long-pressing the selected app again cancels the selection.
        assertFalse(ReUsableStaticObjects.isAppSelect);
        item(grid, 0).performLongClick();
        // Tapping the selected app itself also cancels instead of swapping.
        item(grid, 0).performClick();
        assertFalse(ReUsableStaticObjects.isAppSelect);
        // No swap happened, so APP_LIST was never written.
        assertNull(Apps.prefs("HL_DATA").getString("APP_LIST", null));
    }

    @Test
    public void openingAndClosingTheDrawer() {
        // A GridSize of 2 limits the bottom row to two entries, which is checked after the swap.
        Apps.prefs("HL_SETTINGS").edit().putInt("GridSize", 2).commit();
        MainActivity activity = start();
        GridView grid = grid(activity, R.id.grid_view);

        drawer(BottomSheetBehavior.STATE_EXPANDED);
        // Opening swaps the views: the search bar and full grid are shown, and the bottom row and
        // clock are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, grid(activity, R.id.grid_view_btm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital_clock).getVisibility());

        item(grid, 0).performLongClick();
        item(grid, 1).performClick();
        // Leaves a selection active and a filter typed, both of which closing must clear.
        item(grid, 0).performLongClick();
        ((EditText) activity.findViewById(R.id.search_view)).setText("alp");
        // Back with the drawer open collapses it instead of leaving the home screen.
        activity.onBackPressed();
        Apps.idle(1000);

        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, ReUsableStaticObjects.bottomSheetBehavior.getState());
        assertFalse(ReUsableStaticObjects.isAppSelect);
        assertEquals("", ((EditText) activity.findViewById(R.id.search_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        // The bottom row follows the swapped order, Beta then Alpha.
        assertEquals(Arrays.asList("Beta", "Alpha"), Apps.labels(grid(activity, R.id.grid_view_btm).getAdapter()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digital_clock).getVisibility());
    }

    @Test
    public void hideModeKeepsTheClosedDrawerInvisible() {
        Apps.prefs("HL_SETTINGS").edit().putBoolean("IsHideModeOn", true).commit();
        MainActivity activity = start();
        View sheet = activity.findViewById(R.id.bottom_sheet);

        // Closed in hide mode, the sheet is fully transparent, its bottom row is invisible though
        // still laid out, and the clock is gone.
        assertEquals(Color.TRANSPARENT, color(sheet));
        assertEquals(View.INVISIBLE, grid(activity, R.id.grid_view_btm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital_clock).getVisibility());
        drawer(BottomSheetBehavior.STATE_EXPANDED);
        // When open, the sheet takes the default black drawer colour with alpha BF, the same
        // default the Settings colour test shows as 0xBFFF0000.
        assertEquals(0xBF000000, color(sheet));
        drawer(BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals(Color.TRANSPARENT, color(sheet));
        assertEquals(View.INVISIBLE, grid(activity, R.id.grid_view_btm).getVisibility());
    }

    @Test
    public void swipeUpHintPlaysOnce() {
        Apps.prefs("HL_SETTINGS").edit().putBoolean("IsHideModeOn", true).putBoolean("ShowAnim", true).commit();
        MainActivity activity = start();
        android.widget.ImageView gif = activity.findViewById(R.id.gif_view);

        // Hide mode with ShowAnim set plays the swipe-up animation and shows a toast about the
        // invisible drawer.
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(((Animatable) gif.getDrawable()).isRunning());
        assertTrue(Apps.toasted("Drawer is still there just swipe up from the bottom part which is invisible drawer"));

        // After 8 s of looper time the hint is gone and its drawable released. ShowAnim is
        // cleared, so later starts skip it.
        Apps.idle(8000);
        assertEquals(View.GONE, gif.getVisibility());
        assertNull(gif.getDrawable());
        assertFalse(Apps.prefs("HL_SETTINGS").getBoolean("ShowAnim", true));
    }

    @Test
    public void changedSettingsRestartTheHomeScreenOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is raised after the screen is up, as another screen would raise it.
        Apps.prefs("HL_SETTINGS").edit().putBoolean("IsSettingChanged", true).commit();
        controller.pause().resume();

        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The old screen finishes itself after starting the restart intent.
        assertTrue(controller.get().isFinishing());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        // The new instance clears the flag, so the next resume does not restart again.
        assertFalse(Apps.prefs("HL_SETTINGS").getBoolean("IsSettingChanged", true));
    }
}
