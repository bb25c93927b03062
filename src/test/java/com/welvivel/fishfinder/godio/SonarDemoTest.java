/*
 * Runs MainActivity in demo mode and checks what it shows and how its controls reach the native
 * library: readouts and the sonar picture, gain and frequency buttons, the fish alarm popup, the
 * depth alarm sound and hint, FishService's alarm queue, and the exit dialog. Each test starts a
 * fresh demo with startDemo and advances time with idleFor. Results are read from views, through
 * NDK calls, or from private fields by reflection with field.
 */
package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.ndk.AlarmService;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SonarDemoTest extends AppTestBase {

    @Test
    public void demoShowsSonarPictureRulersAndReadouts() throws Exception {
        MainActivity main = startDemo();
        // Eight seconds of demo readings give a depth of 6 to 12 m and a temperature of 17 to 19
        // °C, each with one decimal.
        idleFor(8000);
        View root = main.getWindow().getDecorView();
        assertTrue(text(root, R.id.depth_txt), text(root, R.id.depth_txt).matches("([6-9]|1[0-2])\\.\\dM"));
        assertTrue(text(root, R.id.temp_txt), text(root, R.id.temp_txt).matches("1[789]\\.\\d\u2103"));
        assertEquals("50%", text(root, R.id.gain_text));
        assertEquals("125K", text(root, R.id.fre_text));
        assertEquals("12.4V", text(root, R.id.voltage_txt));
        // The activity's mSonarView wraps the drawing view, whose mBitmap holds the picture.
        Object sonarView = field(field(main, "mSonarView"), "mSonarView");
        Bitmap picture = (Bitmap) field(sonarView, "mBitmap");
        // The rightmost column at row 2 is painted while the leftmost is still white, so new
        // columns enter at the right edge.
        int right = picture.getPixel(picture.getWidth() - 1, 2);
        assertNotEquals("newest column painted", 0xFFFFFFFF, right);
        assertEquals(0xFFFFFFFF, picture.getPixel(0, 2));
        assertTrue(FishService.getOb().mRulerInfo.bChange);
        assertTrue(FishService.getOb().mRulerInfo.lower > 0);
        assertEquals(View.GONE, root.findViewById(R.id.alarm_msg_hint).getVisibility());
        screenshot(main, "demo");
    }

    @Test
    public void gainButtonsStepByTwoWithinRangeOrWriteAutoGainAdjust() throws Exception {
        MainActivity main = startDemo();
        idleFor(500);
        View root = main.getWindow().getDecorView();
        // Gain moves in steps of 2: 50 becomes 52. Thirty more clicks would reach 112 but stop at
        // 100, and sixty minus clicks stop at 2, not 0.
        click(root, R.id.gain_add_btn);
        assertEquals("52%", text(root, R.id.gain_text));
        for (int i = 0; i < 30; i++) {
            click(root, R.id.gain_add_btn);
        }
        assertEquals("100%", text(root, R.id.gain_text));
        for (int i = 0; i < 60; i++) {
            click(root, R.id.gain_minus_btn);
        }
        assertEquals("2%", text(root, R.id.gain_text));

        // With auto sensitivity on, the minus button writes AUTO_GAIN_ADJUST 1 and switches to the
        // gain_minus_d image. The plus button writes 0, and the shown gain stays at 2%.
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_SENSITIVITY, 1);
        click(root, R.id.gain_minus_btn);
        assertEquals(1, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_GAIN_ADJUST, 0));
        assertEquals(R.drawable.gain_minus_d, image(root, R.id.gain_minus_btn));
        click(root, R.id.gain_add_btn);
        assertEquals(0, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_GAIN_ADJUST, 0));
        assertEquals("2%", text(root, R.id.gain_text));
    }

    @Test
    public void frequencyButtonSwitchesOnlyOnShipAndTbox() throws Exception {
        MainActivity main = startDemo();
        idleFor(500);
        View root = main.getWindow().getDecorView();
        // On the demo's default device the frequency button changes nothing: it stays at 125K and
        // mode 1.
        click(root, R.id.fre_btn);
        assertEquals("125K", text(root, R.id.fre_text));
        assertEquals(1, NDK.getFrequencyWorkMode());

        main = startDemo();
        // The ship type is set before idling, so the fresh screen shows 200K, and each press
        // toggles between 200K and 83K.
        ConfigInfo.nDeviceType = EDevType.SHIP;
        idleFor(500);
        root = main.getWindow().getDecorView();
        assertEquals("200K", text(root, R.id.fre_text));
        click(root, R.id.fre_btn);
        assertEquals("83K", text(root, R.id.fre_text));
        click(root, R.id.fre_btn);
        assertEquals("200K", text(root, R.id.fre_text));
    }

    @Test
    public void alarmPopupPicksFishAlarmLevelAndButtonIconFollows() throws Exception {
        MainActivity main = startDemo();
        idleFor(500);
        View root = main.getWindow().getDecorView();
        // The fish alarm starts off. Picking level b writes FISH_ALARM 1 and updates both the main
        // button and the popup row, and tapping the alarm button again hides the popup.
        assertEquals(R.drawable.alarm_off_btn, image(root, R.id.alarm_btn));
        click(root, R.id.alarm_btn);
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(R.drawable.s_alarm_off_blue, image(pop.getContentView(), R.id.alarm_off));
        click(pop.getContentView(), R.id.alarm_b);
        assertEquals(1, NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0));
        assertEquals(R.drawable.alarm_b_btn, image(root, R.id.alarm_btn));
        assertEquals(R.drawable.s_alarm_b_blue, image(pop.getContentView(), R.id.alarm_b));
        click(pop.getContentView(), R.id.alarm_s);
        assertEquals(R.drawable.alarm_s_btn, image(root, R.id.alarm_btn));
        click(root, R.id.alarm_btn);
        assertFalse(pop.isShowing());
    }

    @Test
    public void depthAlarmPlaysDepthSoundAndShowsHint() throws Exception {
        MainActivity main = startDemo();
        // alarm at 30 m: every demo reading (6..12 m) is shallower
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_ALARM, 30);
        // After 1.5 s only the depth sound has played, and the hint shows the shallow water
        // message.
        idleFor(1500);
        View root = main.getWindow().getDecorView();
        SoundPool pool = (SoundPool) field(AlarmService.getOb(), "m_soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.depth_alarm));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.fish_alarm));
        assertEquals(View.VISIBLE, root.findViewById(R.id.alarm_msg_hint).getVisibility());
        assertEquals("Shallow water!", text(root, R.id.alarm_msg_hint));
    }

    @Test
    public void alarmQueueIgnoresKeyboardAndKeepsOneEntryPerType() {
        FishService fs = FishService.getOb();
        // A keyboard id is ignored. A repeated water alarm is not added twice, so two entries
        // remain, and the first is water with a show count of 10.
        fs.addAlarmMsg(Define.PWMID_KEYBD);
        assertEquals(0, fs.mAlarm.size());
        fs.addAlarmMsg(Define.PWMID_WATER);
        fs.addAlarmMsg(Define.PWMID_FISH);
        fs.addAlarmMsg(Define.PWMID_WATER);
        assertEquals(2, fs.mAlarm.size());
        assertEquals(Define.PWMID_WATER, fs.mAlarm.get(0).nType);
        assertEquals(10, fs.mAlarm.get(0).nShowCount);
    }

    @Test
    public void backKeyAsksThenExitsAndUnloadsTheLibrary() throws Exception {
        MainActivity main = startDemo();
        idleFor(500);
        // Back opens a confirm dialog first. Only its OK button finishes the activity, marks the
        // connection as disconnected and makes getSonarInfo return -1.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit the app?", text(exit.getWindow().getDecorView(), R.id.dialog_text));
        click(exit.getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(main.isFinishing());
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
        assertEquals(-1, NDK.getSonarInfo(new SonarInfo()));
    }
}
