/*
 * Opens the sonar settings dialog from a running demo MainActivity and checks each control.
 * Controls must write their option into the native library's menu table, read back with
 * NDK.menuOption and CMD_MenuOptionGetOption, and the dialog's images and backgrounds and the main
 * screen must follow. openMenu starts the demo, lets it run 500 ms, clicks the setting button, and
 * returns the dialog's decor view. It also stores main and root for tests that check the main
 * screen. The tests cover the sonar, setup and advanced tabs, the authorization dialog, and the
 * switch between the sonar picture and the fish icon scene.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.welvivel.fishfinder.godio.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.godio.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.godio.view.sonar.FishIconView;
import com.welvivel.fishfinder.godio.view.sonar.SonarView;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsMenuTest extends AppTestBase {
    /**
     * Set by openMenu; each test calls it first, so both fields are filled before use.
     */
    private MainActivity main;
    private View root;

    private View openMenu() throws Exception {
        main = startDemo();
        idleFor(500);
        root = main.getWindow().getDecorView();
        click(root, R.id.setting_btn);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Fails early if the setting button opened some other dialog or none.
        assertTrue(menu instanceof SonarMenuDialog);
        assertTrue(menu.isShowing());
        return menu.getWindow().getDecorView();
    }

    private static int option(int id) {
        // Reads one option's current value from the library's menu table by its SONAR_MENU id.
        return NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, id, 0);
    }

    @Test
    public void sonarTabSwitchesAndGainBarWriteOptions() throws Exception {
        View menu = openMenu();
        // In the demo the auto depth switch is disabled.
        assertFalse("auto depth is fixed in demo", menu.findViewById(R.id.auto_depth_btn).isEnabled());
        click(menu, R.id.depth_cursor_btn);
        assertEquals(1, option(SONAR_MENU.DEPTH_CURSOR));
        assertEquals(R.drawable.on, image(menu, R.id.depth_cursor_btn));
        // Turning auto gain on sets both AUTO_SENSITIVITY and SURFACE_CLUTTER to 1 and disables
        // the gain bar; a second click turns auto off again.
        click(menu, R.id.gain_auto_btn);
        assertEquals(1, option(SONAR_MENU.AUTO_SENSITIVITY));
        assertEquals(1, option(SONAR_MENU.SURFACE_CLUTTER));
        assertFalse(menu.findViewById(R.id.gain_seekbak).isEnabled());
        click(menu, R.id.gain_auto_btn);
        assertEquals(0, option(SONAR_MENU.AUTO_SENSITIVITY));
        assertEquals(R.drawable.off, image(menu, R.id.gain_auto_btn));
        // With auto off, dragging the gain bar to 0.8 of its width must read back as gain 79.
        drag(menu, R.id.gain_seekbak, 0.8f);
        assertEquals(79, NDK.getSonarGain());
    }

    @Test
    public void sceneModelSwapsInFishIconViewAndSonarSwapsBack() throws Exception {
        View menu = openMenu();
        ViewGroup big = root.findViewById(R.id.big_layout);
        assertTrue(big.getChildAt(0) instanceof SonarView);
        // Scene mode is stored as sonar_ui_model 1, sets FISH_ALARM 3 and FISH_SYMBOLS 2, and adds
        // a FishIconView as the last child of big_layout.
        click(menu, R.id.ui_model_scene_txt);
        // The default of 0 makes a read of 1 prove the value was really stored.
        assertEquals(1, SharePreference.getOb().getIntConfig("sonar_ui_model", 0));
        assertEquals(3, option(SONAR_MENU.FISH_ALARM));
        assertEquals(2, option(SONAR_MENU.FISH_SYMBOLS));
        assertEquals(R.drawable.fish_switch_blue, background(menu, R.id.ui_model_scene_txt));
        assertTrue(big.getChildAt(big.getChildCount() - 1) instanceof FishIconView);
        FishInfo fish = FishService.getOb().mFishInfos;
        // Waits up to five seconds for the demo to report a fish, which must have a positive
        // depth.
        waitFor("a fish reported", () -> fish.fish_icon_cnt > 0, 5000);
        assertTrue(fish.fish_depth > 0);
        // Position is copied now because the next reading overwrites the shared FishInfo.
        int x = fish.x, y = fish.y;
        View scene = big.getChildAt(big.getChildCount() - 1);
        // The scene is drawn into a bitmap, and the pixel at the fish's x/y must have the icon
        // colour. After 200 ms the reading has no fish, and the same pixel shows the background
        // colour.
        Bitmap shot = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888);
        scene.draw(new Canvas(shot));
        assertEquals("fish icon at its x/y", Color.rgb(230, 120, 20), shot.getPixel(x, y));
        idleFor(200);
        assertEquals("the next reading has no fish", 0, fish.fish_icon_cnt);
        scene.draw(new Canvas(shot));
        assertEquals("fish gone", Color.rgb(120, 190, 230), shot.getPixel(x, y));
        click(menu, R.id.ui_model_soanr_txt);
        // The default of 1 makes a read of 0 prove the sonar mode was stored.
        assertEquals(0, SharePreference.getOb().getIntConfig("sonar_ui_model", 1));
        assertTrue(big.getChildAt(big.getChildCount() - 1) instanceof SonarView);
    }

    @Test
    public void setupTabUnitsChangeReadoutsAndSelectorsWriteOptions() throws Exception {
        View menu = openMenu();
        click(menu, R.id.setting_tag);
        assertEquals("1.0.0", text(menu, R.id.about_txt));
        // unit_ff_txt writes UNIT 3 and takes the selected background.
        click(menu, R.id.unit_ff_txt);
        assertEquals(3, option(SONAR_MENU.UNIT));
        assertEquals(R.drawable.fish_switch_blue, background(menu, R.id.unit_ff_txt));
        click(menu, R.id.fish_alarm_m);
        assertEquals(2, option(SONAR_MENU.FISH_ALARM));
        click(menu, R.id.fish_icon_off_off);
        assertEquals(0, option(SONAR_MENU.FISH_SYMBOLS));
        click(menu, R.id.battery_alarm_btn);
        assertEquals(1, option(SONAR_MENU.VOLTAGE_ALARM));
        assertEquals(R.drawable.on, image(menu, R.id.battery_alarm_btn));
        // The chart speed bar at its far end writes 9.
        drag(menu, R.id.refresh_seekbar, 1f);
        assertEquals(9, option(SONAR_MENU.CHART_SPEED));
        // For the demo's device type the frequency bar is disabled; the ship test below enables
        // it.
        assertFalse("fixed frequency", menu.findViewById(R.id.frequency_model).isEnabled());

        // Closing the menu applies the fish alarm level chosen above to the main alarm button.
        click(menu, R.id.close_btn);
        assertEquals(R.drawable.alarm_m_btn, image(root, R.id.alarm_btn));
        // After 1.5 s of readings, the readouts use the new unit: depth like "12.3Ft" and
        // temperature in the sixties with the Fahrenheit sign.
        idleFor(1500);
        assertTrue(text(root, R.id.depth_txt), text(root, R.id.depth_txt).matches("\\d+\\.\\dFt"));
        assertTrue(text(root, R.id.temp_txt), text(root, R.id.temp_txt).matches("6\\d\\.\\d\u2109"));
    }

    @Test
    public void depthAlarmBarListsOffThenMetresOrFeet() throws Exception {
        View menu = openMenu();
        click(menu, R.id.setting_tag);
        // The bar's first position is off (0). In metres its far end is 30; after unit_fc_txt is
        // chosen with the page still open, the far end is 97, and after unit_mc_txt it is 30
        // again.
        drag(menu, R.id.depth_alarm_seekbar, 0f);
        assertEquals(0, option(SONAR_MENU.DEPTH_ALARM));
        drag(menu, R.id.depth_alarm_seekbar, 1f);
        assertEquals(30, option(SONAR_MENU.DEPTH_ALARM));
        click(menu, R.id.unit_fc_txt);
        drag(menu, R.id.depth_alarm_seekbar, 1f);
        assertEquals("the open page follows the unit", 97, option(SONAR_MENU.DEPTH_ALARM));
        click(menu, R.id.unit_mc_txt);
        drag(menu, R.id.depth_alarm_seekbar, 1f);
        assertEquals(30, option(SONAR_MENU.DEPTH_ALARM));
    }

    @Test
    public void frequencyBarSendsEscAndShowsModeOnShip() throws Exception {
        View menu = openMenu();
        // The device type is set before the setup tab is opened, and the tab then shows the
        // frequency bar enabled.
        ConfigInfo.nDeviceType = EDevType.SHIP;
        click(menu, R.id.setting_tag);
        assertTrue(menu.findViewById(R.id.frequency_model).isEnabled());
        // Two drags to the same start position give mode 2 and then 1, so each drag changes the
        // mode rather than setting it from the position.
        drag(menu, R.id.frequency_model, 0f);
        assertEquals(2, NDK.getFrequencyWorkMode());
        drag(menu, R.id.frequency_model, 0f);
        assertEquals(1, NDK.getFrequencyWorkMode());
    }

    @Test
    public void consentButtonOpensAuthorizationThatStoresTheChoice() throws Exception {
        View menu = openMenu();
        // Expected stored values for close, ok and cancel, in the same order as buttons.
        int[] stored = {0, 1, -1};
        int[] buttons = {R.id.close_btn, R.id.ok_btn, R.id.cancel_btn};
        for (int i = 0; i < buttons.length; i++) {
            // The auth button closes the menu, so from the second round the menu is reopened and
            // menu points at the new dialog's view.
            if (i > 0) {
                click(root, R.id.setting_btn);
                menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            }
            Dialog menuDialog = ShadowDialog.getLatestDialog();
            click(menu, R.id.setting_tag);
            click(menu, R.id.auth_user);
            assertFalse("the menu closes", menuDialog.isShowing());
            Dialog auth = ShadowDialog.getLatestDialog();
            assertTrue(auth instanceof AuthorizationDialog);
            click(auth.getWindow().getDecorView(), buttons[i]);
            assertEquals(stored[i], SharePreference.getOb().getIntConfig("auth_user", 0));
        }
    }

    @Test
    public void advancedTabWritesOptionsAndLanguageRelabelsTabs() throws Exception {
        View menu = openMenu();
        click(menu, R.id.advanced_tag);
        // The advanced page is the first child of view_layout and has eight rows: contrast at 0,
        // bottom lock at 6 and language at 7.
        ViewGroup page = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.view_layout)).getChildAt(0);
        assertEquals(8, page.getChildCount());
        View contrast = page.getChildAt(0);
        assertEquals("Contrast", text(contrast, R.id.item_hint));
        drag(contrast, R.id.item_seekbar, 1f);
        assertEquals(9, option(SONAR_MENU.CONTRAST));
        View bottomLock = page.getChildAt(6);
        drag(bottomLock, R.id.item_seekbar, 1f);
        assertEquals(1, option(SONAR_MENU.BOTTOM_LOCK));

        View language = page.getChildAt(7);
        // The language bar has 22 steps; dragging to 1/22 selects id 1. This stores it, writes the
        // LANGUAGE option and relabels the tabs and the row in Chinese.
        int bars = 22;
        drag(language, R.id.item_seekbar, 1f / bars);
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
        assertEquals(1, option(SONAR_MENU.LANGUAGE));
        assertEquals("声纳", text(menu, R.id.sonar_tag));
        assertEquals("高级", text(menu, R.id.advanced_txt));
        assertEquals("语言", text(language, R.id.item_hint));
    }

    @Test
    public void closeButtonTellsSonarLayoutToReloadButtons() throws Exception {
        View menu = openMenu();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // FISH_ALARM is written straight into the library while the menu is open. The main alarm
        // button shows the new level only after close makes the sonar layout reload its buttons.
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
        click(menu, R.id.close_btn);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.alarm_s_btn, image(root, R.id.alarm_btn));
    }
}
