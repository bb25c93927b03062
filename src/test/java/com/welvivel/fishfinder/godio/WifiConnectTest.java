/*
 * Runs the product screen against a local SonarDevice on loopback to check the Wi-Fi connect flow.
 * It covers a master going straight to the main screen, the master/slave dialog and its password
 * rules, the dialog shown when no device answers, losing master, renaming a T-POD network, and the
 * demo toggle and depth menu. productWithDevice sets host, SSID and permissions and starts the
 * device before launching; connect or connectToDialog then clicks the devices button and waits for
 * what follows. Results are mostly checked through static state in ConfigInfo and SharePreference,
 * which every test shares.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.welvivel.fishfinder.godio.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.godio.dialog.NetOpenDialog;
import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.net.NetMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.godio.view.PSeekBar;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.stubs.SonarDevice;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WifiConnectTest extends AppTestBase {
    private SonarDevice device;

    /**
     * Exits NetMg first and then stops the device, which stays null in the test that starts none.
     */
    @After
    public void stopDevice() {
        NetMg.getOb().exit();
        if (device != null) {
            device.stop();
        }
    }

    /**
     * A null type starts no device, so nothing answers on loopback. The temperature of 250 tenths
     * is expected on screen as 25.0, matching ShadowNDK, which divides the reading by 10.
     */
    private Activity productWithDevice(EDevType type, int master, String ssid) throws Exception {
        SharePreference.getOb().setStringConfig(SharePreference.DEVICE_HOST_KEY, "127.0.0.1");
        connectedTo(ssid);
        grantPermissions();
        if (type != null) {
            device = new SonarDevice(type.getValue(), master);
            device.temperatureDeci = 250;
            device.start();
        }
        return launch();
    }

    /**
     * Used when the device is master, where the main screen starts without a dialog. The helper
     * waits up to 5 s for that start before taking the new activity.
     */
    private MainActivity connect(Activity product) throws Exception {
        click(product.getWindow().getDecorView(), R.id.devices_btn);
        waitFor("main screen", () -> shadowOf(product).peekNextStartedActivity() != null, 5000);
        return (MainActivity) next(product);
    }

    /**
     * The previous dialog is kept so the wait ends only on a new dialog that is showing, not on
     * one left from an earlier click.
     */
    private Dialog connectToDialog(Activity product) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(product.getWindow().getDecorView(), R.id.devices_btn);
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 6000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void masterDeviceOpensMainScreenWithTheDevicesReadings() throws Exception {
        Activity product = productWithDevice(EDevType.TPOD, 1, "GODIO-1234");
        MainActivity main = connect(product);
        // The SSID used to connect is saved as default_wifi, and the type and serial come from the
        // device's info answer.
        assertEquals("GODIO-1234", SharePreference.getOb().getStringConfig("default_wifi", ""));
        assertEquals(EDevType.TPOD, ConfigInfo.nDeviceType);
        assertEquals("GD000001", ConfigInfo.sDeviceSn);
        View root = main.getWindow().getDecorView();
        waitFor("device readings", () -> text(root, R.id.temp_txt).equals("25.0\u2103"), 5000);
        // Depth must read 6.0 to 10.9 metres, the range the test expects from the device; the
        // assertion message shows the actual text on failure.
        assertTrue(text(root, R.id.depth_txt), text(root, R.id.depth_txt).matches("([6-9]|10)\\.\\dM"));
    }

    @Test
    public void temperatureOutsideMinus20To50ShowsZero() throws Exception {
        MainActivity main = connect(productWithDevice(EDevType.TPOD, 1, "GODIO-1234"));
        View root = main.getWindow().getDecorView();
        // Readings are in tenths of a degree. 500 (50.0) and -200 (-20.0) both show 00.0 while
        // -199 shows -19.9, so both 50 and -20 count as out of range.
        device.temperatureDeci = 500;
        waitFor("hot", () -> text(root, R.id.temp_txt).equals("00.0\u2103"), 5000);
        device.temperatureDeci = -199;
        waitFor("cold", () -> text(root, R.id.temp_txt).equals("-19.9\u2103"), 5000);
        device.temperatureDeci = -200;
        waitFor("too cold", () -> text(root, R.id.temp_txt).equals("00.0\u2103"), 5000);
        // In ShadowNDK, unit option 1 keeps metric depth but is odd, which selects Fahrenheit. So
        // 49.9 becomes 49.9 * 9 / 5 + 32 = 121.82, shown as 121.8 with the Fahrenheit sign.
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 1);
        device.temperatureDeci = 499;
        waitFor("fahrenheit", () -> text(root, R.id.temp_txt).equals("121.8\u2109"), 5000);
    }

    @Test
    public void slaveChoiceOpensMainScreen() throws Exception {
        // Master flag 0 makes the device answer as non-master, so the master/slave dialog appears.
        // Choosing slave closes it and opens the main screen, where auto depth is then disabled.
        Activity product = productWithDevice(EDevType.TPOD, 0, "GODIO-1234");
        Dialog d = connectToDialog(product);
        assertTrue(d instanceof MasterSettingDialog);
        click(d.getWindow().getDecorView(), R.id.slave_btn);
        assertFalse(d.isShowing());
        MainActivity main = (MainActivity) next(product);
        click(main.getWindow().getDecorView(), R.id.setting_btn);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertFalse("auto depth is fixed on a slave", menu.findViewById(R.id.auto_depth_btn).isEnabled());
    }

    @Test
    public void masterPasswordIsCheckedByTheDevice() throws Exception {
        // A saved password is prefilled into the field when the master button is first clicked.
        SharePreference.getOb().setStringConfig("password_key", "abcdefgh");
        Activity product = productWithDevice(EDevType.TPOD, 0, "GODIO-1234");
        View d = connectToDialog(product).getWindow().getDecorView();
        click(d, R.id.master_btn);
        EditText pwd = d.findViewById(R.id.pwd_edit);
        assertEquals("abcdefgh", pwd.getText().toString());

        // A 3-character password is refused by the app itself: the hint reads Wrong password and
        // the device gets no master request.
        pwd.setText("123");
        click(d, R.id.master_btn);
        assertEquals("Wrong password", pwd.getHint().toString());
        assertEquals(0, device.masterRequests.get());

        // A wrong 8-character password does reach the device, whose refusal clears the field and
        // leaves isMasterDevice at 0.
        pwd.setText("87654321");
        click(d, R.id.master_btn);
        waitFor("refusal", () -> pwd.getText().length() == 0, 5000);
        assertEquals(0, ConfigInfo.isMasterDevice);

        // The accepted password opens the main screen and replaces the saved one.
        pwd.setText("12345678");
        click(d, R.id.master_btn);
        waitFor("main screen", () -> shadowOf(product).peekNextStartedActivity() != null, 5000);
        assertEquals(1, ConfigInfo.isMasterDevice);
        assertEquals("12345678", SharePreference.getOb().getStringConfig("password_key", ""));
    }

    @Test
    public void longPressOnMasterResetsThePasswordAndCloseExits() throws Exception {
        Activity product = productWithDevice(EDevType.TPOD, 0, "GODIO-1234");
        device.password = "secret99";
        View d = connectToDialog(product).getWindow().getDecorView();
        // A long press makes the device reset its password to 12345678, the value the password
        // test has the device accept. Close then leaves the connection state at disconnect.
        d.findViewById(R.id.master_btn).performLongClick();
        waitFor("reset", () -> device.password.equals("12345678"), 5000);
        click(d, R.id.close_btn);
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
    }

    @Test
    public void noDeviceOpensNetOpenDialogWhoseButtonsStopTheService() throws Exception {
        Activity product = productWithDevice(null, 0, "GODIO-1234");
        // Each button gets a fresh dialog from a new click. Forcing the state to connecting before
        // the click proves that the disconnect seen afterwards was set by the button. Only ok
        // opens Wi-Fi settings, and getNextStartedActivity consumes that start so it does not
        // carry into the next pass.
        for (int button : new int[]{R.id.ok_btn, R.id.cancel_btn, R.id.close_btn}) {
            Dialog d = connectToDialog(product);
            assertTrue(d instanceof NetOpenDialog);
            assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
            assertEquals(View.GONE, product.findViewById(R.id.conn_progress).getVisibility());
            ConfigInfo.eConnState = EConnState.connecting;
            click(d.getWindow().getDecorView(), button);
            assertFalse(d.isShowing());
            assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
            Intent next = shadowOf(product).getNextStartedActivity();
            assertEquals(button == R.id.ok_btn ? Settings.ACTION_WIFI_SETTINGS : null, next == null ? null : next.getAction());
        }
    }

    @Test
    public void lostMasterOpensDialogWhoseConfirmExits() throws Exception {
        MainActivity main = connect(productWithDevice(EDevType.TPOD, 1, "GODIO-1234"));
        // 1200 ms of idling lets the connection settle before the device reports that another
        // phone took over as master.
        idleFor(1200);
        device.loseMaster();
        waitFor("lost master dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(d, R.id.dialog_text).startsWith("Another phone"));
        // Confirming finishes the main screen and sets the state to disconnect.
        click(d, R.id.btn_ok);
        assertTrue(main.isFinishing());
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
    }

    @Test
    public void tpodWifiIsRenamedThroughTheDevicePageInsteadOfConnecting() throws Exception {
        // An SSID starting with T-POD is not connected to. The app sends Setup with the new SSID
        // GODIO1234 (prefix replaced, digits kept) and then CommitSetup over HTTP. Only about 2 s
        // after the result toast does it open Wi-Fi settings, and no info request ever reaches the
        // device.
        Activity product = productWithDevice(EDevType.TPOD, 1, "T-POD1234");
        click(product.getWindow().getDecorView(), R.id.devices_btn);
        assertEquals("Renaming the sonar Wi-Fi\u2026", ShadowToast.getTextOfLatestToast());
        waitFor("result toast", () -> ShadowToast.getTextOfLatestToast().startsWith("Wi-Fi renamed"), 10000);
        assertEquals("Wi-Fi renamed to GODIO1234", ShadowToast.getTextOfLatestToast());
        assertEquals("action=Setup&SSID1=GODIO1234", device.httpCalls.get(0));
        assertEquals("action=CommitSetup", device.httpCalls.get(1));
        assertEquals(null, shadowOf(product).peekNextStartedActivity());
        idleFor(2000);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(product).getNextStartedActivity().getAction());
        assertEquals(0, device.infoRequests.get());
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
    }

    @Test
    public void demoToggleGoesToDemoAndBackToTheDevice() throws Exception {
        MainActivity main = connect(productWithDevice(EDevType.TPOD, 1, "GODIO-1234"));
        View root = main.getWindow().getDecorView();
        waitFor("device readings", () -> text(root, R.id.temp_txt).equals("25.0\u2103"), 5000);
        // Voltage can take up to 12 s to appear. 12.6V is a reading of 126 tenths, which ShadowNDK
        // returns as the latest reading's voltage.
        waitFor("device voltage", () -> text(root, R.id.voltage_txt).equals("12.6V"), 12000);
        click(root, R.id.setting_btn);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(menu.findViewById(R.id.demo_btn).isEnabled());
        // The first click switches to demo, whose temperatures read 17.0 to 19.9 degrees. The
        // second click returns to wifi_UDP, and the test waits for the device's readings and the
        // connect state again.
        click(menu, R.id.demo_btn);
        assertEquals(EConnType.demo, ConfigInfo.eConnType);
        waitFor("demo readings", () -> text(root, R.id.temp_txt).matches("1[789]\\.\\d\u2103"), 5000);
        click(menu, R.id.demo_btn);
        assertEquals(EConnType.wifi_UDP, ConfigInfo.eConnType);
        waitFor("device readings again", () -> text(root, R.id.temp_txt).equals("25.0\u2103"), 5000);
        waitFor("connected again", () -> ConfigInfo.eConnState == EConnState.connect, 5000);
        assertTrue(text(root, R.id.depth_txt), text(root, R.id.depth_txt).matches("([6-9]|10)\\.\\dM"));
    }

    @Test
    public void sonarTabOnMasterDeviceSwitchesAutoDepthAndMapsRangeBar() throws Exception {
        // In ShadowNDK, TBOX has 11 depth ranges, the last being 80 m. Dragging the range bar
        // fully right therefore sets option 10 and the lower bar to 80, and halfway sets 5. Auto
        // depth starts on, which keeps the range bar disabled until it is switched off.
        MainActivity main = connect(productWithDevice(EDevType.TBOX, 1, "GODIO-1234"));
        click(main.getWindow().getDecorView(), R.id.setting_btn);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(menu.findViewById(R.id.auto_depth_btn).isEnabled());
        assertFalse(menu.findViewById(R.id.depth_range_seekbar).isEnabled());
        click(menu, R.id.auto_depth_btn);
        assertEquals(0, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0));
        assertTrue(menu.findViewById(R.id.depth_range_seekbar).isEnabled());
        drag(menu, R.id.depth_range_seekbar, 1f);
        assertEquals(10, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_RANGE, 0));
        assertEquals("TBOX ranges end at 80 m", 80, ((PSeekBar) menu.findViewById(R.id.depth_lower_seekbar)).getProgress());
        assertEquals(0, ((PSeekBar) menu.findViewById(R.id.depth_upper_seekbar)).getProgress());
        drag(menu, R.id.depth_range_seekbar, 0.5f);
        assertEquals(5, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_RANGE, 0));
        // The upper limit bar at full maps to option value 24, and the lower limit bar at 0.4 of
        // the way maps to 10.
        drag(menu, R.id.depth_upper_seekbar, 1f);
        assertEquals(24, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0));
        drag(menu, R.id.depth_lower_seekbar, 0.4f);
        assertEquals(10, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0));

        // Goes to the setting tab, toggles the unit, then returns to the sonar tab. In feet
        // ShadowNDK multiplies each metric range by 3, so the last range of 80 m becomes 240.
        click(menu, R.id.setting_tag);
        click(menu, R.id.unit_fc_txt);
        click(menu, R.id.sonar_tag);
        drag(menu, R.id.depth_range_seekbar, 1f);
        assertEquals("TBOX ranges in feet end at 240", 240, ((PSeekBar) menu.findViewById(R.id.depth_lower_seekbar)).getProgress());
    }
}
