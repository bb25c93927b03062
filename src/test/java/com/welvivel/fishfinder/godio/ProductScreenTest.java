/*
 * Drives ProductActivity and the screens it opens under Robolectric: the launcher target,
 * first-run language and hint, permission requests, the network settings dialog, the help page and
 * the back key. product() builds the activity through setup and idles the main looper, and label()
 * reads a Button's text. Checks of what the screen saved go through SharePreference keys such as
 * "language_key" and "auth_user_np". Several tests change the default Locale, so the value
 * captured when the test instance is created is put back after each one.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.welvivel.fishfinder.godio.dialog.NetSettingDialog;
import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.ui.HelpActivity;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.godio.ui.ProductActivity;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.NetItemInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class ProductScreenTest extends AppTestBase {
    /**
     * Captured per test instance, before any test body runs Locale.setDefault, so restoreLocale
     * has the original to put back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private ActivityController<ProductActivity> product() {
        // Builds with the package's own launch intent, so the activity starts as it would from the
        // home screen; setup() takes it through create, start and resume.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class, launcher).setup();
        idle();
        return c;
    }

    private static String label(Activity a, int id) {
        return ((Button) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensProductScreenWithLabelledButtons() throws Exception {
        Activity a = launch();
        // The launch intent must resolve to ProductActivity, with English labels by default.
        assertTrue(a instanceof ProductActivity);
        assertEquals("Devices", label(a, R.id.devices_btn));
        assertEquals("Demo", label(a, R.id.demo_btn));
        assertEquals("Help", label(a, R.id.help_btn));
        assertEquals("Settings", label(a, R.id.net_setting_btn));
    }

    @Test
    public void firstRunAppliesDeviceLanguageOnceAndShowsHintOnce() throws Exception {
        // On a first run with a Chinese default locale, the screen picks language id 1, stores it
        // and shows Chinese labels.
        Locale.setDefault(Locale.CHINESE);
        ActivityController<ProductActivity> c = product();
        ProductActivity a = c.get();
        assertEquals("设备", label(a, R.id.devices_btn));
        assertEquals("演示", label(a, R.id.demo_btn));
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
        // The user hint shows on the first resume and is gone after a pause and resume.
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_hint_img).getVisibility());
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.user_hint_img).getVisibility());

        // A second launch under French keeps Chinese because a language is already stored, so the
        // device locale is applied only once.
        Locale.setDefault(Locale.FRENCH);
        ProductActivity again = product().get();
        assertEquals("设备", label(again, R.id.devices_btn));
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
    }

    @Test
    public void missingPermissionsAreRequestedAndARefusalIsNotAskedAgain() throws Exception {
        ActivityController<ProductActivity> c = product();
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        // Seven permissions are asked for with request code 0.
        assertEquals(0, req.requestCode);
        assertEquals(7, req.requestedPermissions.length);

        // An empty results array counts as no answer, so the refusal counter stays at 0.
        c.get().onRequestPermissionsResult(0, req.requestedPermissions, new int[0]);
        assertEquals("no answer is no refusal", 0, SharePreference.getOb().getIntConfig("auth_user_np", 0));

        // PERMISSION_GRANTED is 0, so a fresh int[7] grants everything; denying only index 3 is
        // enough to store the refusal as 1.
        int[] answers = new int[7];
        answers[3] = PackageManager.PERMISSION_DENIED;
        c.get().onRequestPermissionsResult(0, req.requestedPermissions, answers);
        assertEquals(1, SharePreference.getOb().getIntConfig("auth_user_np", 0));

        // Once a refusal is stored, the next launch asks for nothing.
        ActivityController<ProductActivity> next = product();
        assertNull(shadowOf(next.get()).getLastRequestedPermission());
    }

    @Test
    public void netSettingDialogSwitchesLanguageAndShowsConnectedWifi() throws Exception {
        connectedTo("GODIO-1234");
        ProductActivity a = product().get();
        click(a.getWindow().getDecorView(), R.id.net_setting_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NetSettingDialog);
        View v = d.getWindow().getDecorView();
        ListView list = v.findViewById(R.id.list_view);
        assertEquals(LanguageMg.getOb().getLanguageOptions().size(), list.getAdapter().getCount());
        // Before any choice, the first language row shows the signal_state_img mark and the second
        // row does not.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.signal_state_img).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.signal_state_img).getVisibility());

        // Choosing row 1 stores language id 1 and relabels both the dialog and the activity behind
        // it.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
        assertEquals("语言", text(v, R.id.lan_tag));
        assertEquals("设备", label(a, R.id.devices_btn));
        assertEquals("帮助", label(a, R.id.help_btn));

        // The Wi-Fi tab lists one row that names the connected network. Clicking it closes the
        // dialog and starts the system Wi-Fi settings.
        click(v, R.id.wifi_tag);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wi-Fi 设置 --> GODIO-1234", text(list.getChildAt(0), R.id.name_txt));
        shadowOf(list).performItemClick(0);
        idle();
        assertFalse(d.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The settings button toggles the dialog: the first click shows it and the second hides
        // it.
        click(a.getWindow().getDecorView(), R.id.net_setting_btn);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        click(a.getWindow().getDecorView(), R.id.net_setting_btn);
        assertFalse(second.isShowing());

        // Constructing the dialog with ETypeWiFi opens it on the Wi-Fi tab. Its row item carries
        // the displayed text in SSID.
        ListView wifiRows = new NetSettingDialog(a, NetSettingDialog.ETypeWiFi).findViewById(R.id.list_view);
        assertEquals("opened on the Wi-Fi tab", 1, wifiRows.getAdapter().getCount());
        assertEquals("Wi-Fi 设置 --> GODIO-1234", ((NetItemInfo) wifiRows.getAdapter().getItem(0)).SSID);
    }

    @Test
    public void helpShowsThePageOfTheLanguageAndReturnsToAListeningProductScreen() throws Exception {
        ActivityController<ProductActivity> c = product();
        click(c.get().getWindow().getDecorView(), R.id.help_btn);
        // next() returns the activity the click started; the help page's back button must finish
        // it.
        HelpActivity help = (HelpActivity) next(c.get());
        WebView web = help.findViewById(R.id.web_view);
        // Language id 0 loads the English asset page; later, id 1 loads the Chinese one.
        assertEquals("file:///android_asset/GODIO_EN.htm", shadowOf(web).getLastLoadedUrl());
        click(help.getWindow().getDecorView(), R.id.back_btn);
        assertTrue(help.isFinishing());

        // After returning through pause and resume, the demo button must still start MainActivity.
        c.pause().resume();
        click(c.get().getWindow().getDecorView(), R.id.demo_btn);
        assertTrue("conn_dev heard again", next(c.get()) instanceof MainActivity);

        SharePreference.getOb().setIntConfig("language_key", 1);
        HelpActivity cn = (HelpActivity) start(new Intent(context, HelpActivity.class));
        assertEquals("file:///android_asset/GODIO_cn.htm", shadowOf((WebView) cn.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The hardware back key finishes the help page as well.
        cn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cn.isFinishing());
    }

    @Test
    public void backKeyStopsTheServiceTurnsAutoConnectOnAndFinishes() throws Exception {
        ProductActivity a = product().get();
        // autoConn and the connection state are preset to the opposite values so the back key is
        // seen to change both.
        ConfigInfo.autoConn = false;
        ConfigInfo.eConnState = EConnState.connecting;
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ConfigInfo.autoConn);
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
        assertTrue(a.isFinishing());
    }

    @Test
    public void languageIdsMapToLocalesBothWays() {
        LanguageMg lan = LanguageMg.getOb();
        // "zh" maps to 1 and "hu" to 22; bare "ar" falls back to 0 while "ar_EG" maps to 23, and
        // null also gives 0.
        assertEquals(1, lan.locleToId("zh"));
        assertEquals(22, lan.locleToId("hu"));
        assertEquals(0, lan.locleToId("ar"));
        assertEquals(23, lan.locleToId("ar_EG"));
        assertEquals(0, lan.locleToId(null));
        // Id 5 switches the resources to Japanese, and an unknown id such as 99 falls back to
        // English.
        lan.updateResources(5);
        assertEquals("ja", lan.getResources().getConfiguration().locale.getLanguage());
        lan.updateResources(99);
        assertEquals("en", lan.getResources().getConfiguration().locale.getLanguage());
    }
}
