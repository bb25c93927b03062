/*
 * Shows the sonar settings page and keeps its widgets in step with options held by the native
 * layer, which it reads and writes through NDK.menuOption. loadView must run first: it inflates
 * the layout into the given parent, finds each widget, attaches the shared click and seek-bar
 * listeners, and then calls loadData. loadData reads each option back from native, builds the
 * depth alarm labels for the current unit, and paints selectors, seek bars and localized labels.
 * Clicks write one option and repaint its group. Seek bars preview while dragging and write only
 * when released. The authorization button opens a dialog and then asks the IDataChange callback to
 * close.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.godio.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.view.PSeekBar;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;

import java.util.ArrayList;

public class MenuSettingView extends IMenuView {

    /**
     * Callback set through setDataChange; its only use is the onClose call in showAuthDialog,
     * which is skipped while it is null.
     */
    private SonarMenuDialog.IDataChange iChange;
    private View sView;
    /**
     * Scroll container passed to loadView; the seek-bar listener stops it from intercepting
     * touches during a drag so that a horizontal drag is not taken as a scroll.
     */
    private ScrollView mRootLayout;
    private TextView mUnitMC, mUnitMF, mUnitFC, mUnitFF;
    private TextView mFishAlarmOff, mFishAlarmB, mFishAlarmM, mFishAlarmS;
    private TextView mFishIconOffOff, mFishIconOnOff, mFishIconOnOn;
    private PSeekBar mRefreshSeekBar;
    private PSeekBar mDepthSeekBar;
    private PSeekBar mFrequencySeekBar;
    private ImageButton mBatteryAlarmBtn;
    private TextView mFrequencyHint;

    /**
     * Fetched again from LanguageMg on every loadData, so a reload picks up the resources
     * LanguageMg returns at that moment.
     */
    private Resources re;

    private TextView mRefreshHint, mUnitHint, mFishAlarmHint,
            mFishIconHint, mBatteryAlarmHint, mDepthAlarmHint;

    private TextView mAuthBtn;
    private TextView mVersionText;

    private AuthorizationDialog mAuthorizationDialog;

    /**
     * One click handler shared by every button, which tells them apart by comparing the clicked
     * view with each field.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unit values 0 to 3 follow the same order that updateUnit highlights; getDepthAlarm
            // treats 0 and 1 as metres and 2 and 3 as feet.
            if (v.equals(mUnitMC)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 0);
                loadData();
            } else if (v.equals(mUnitMF)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 1);
                loadData();
            } else if (v.equals(mUnitFC)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 2);
                loadData();
            } else if (v.equals(mUnitFF)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 3);
                loadData();
            } else if (v.equals(mFishAlarmOff)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 0);
                updateFishAlarm(0);
            } else if (v.equals(mFishAlarmB)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 1);
                updateFishAlarm(1);
            } else if (v.equals(mFishAlarmM)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 2);
                updateFishAlarm(2);
            } else if (v.equals(mFishAlarmS)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
                updateFishAlarm(3);
            } else if (v.equals(mFishIconOffOff)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);
                updateFishIcon(0);
            } else if (v.equals(mFishIconOnOff)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 1);
                updateFishIcon(1);
            } else if (v.equals(mFishIconOnOn)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
                updateFishIcon(2);
            } else if (v.equals(mBatteryAlarmBtn)) {
                // Toggle: read the current battery alarm state, then write the opposite. Zero
                // becomes 1 and any nonzero value becomes 0.
                int open = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.VOLTAGE_ALARM, 0);
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.VOLTAGE_ALARM, open == 0 ? 1 : 0);
                upateBatteryAlarm();
            } else if (v.equals(mAuthBtn)) {
                showAuthDialog();
            }

        }
    };

    /**
     * Inflated with no parent, so the child takes its height from the measured size passed to
     * addView and not from the layout's own parameters.
     */
    @Override
    public void loadView(Context context, ScrollView rootLayout, LinearLayout parentLayout, int index, int id) {
        LayoutInflater li = LayoutInflater.from(context);
        sView = li.inflate(R.layout.sonar_menu_setting, null);
        // Clears the parent so that only this page is shown in it.
        parentLayout.removeAllViews();
        int orientation = ContextUtil.getContext().getResources().getConfiguration().orientation;
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports its natural height. In
        // portrait, 100 is added to that height; for example, a measured 1200 is added as 1300.
        sView.measure(0, 0);
        int height = sView.getMeasuredHeight();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            parentLayout.addView(sView, index, height + 100);
        } else {//横屏
            parentLayout.addView(sView, index, height);
        }
        // Stored for the seek-bar listener, which toggles touch interception on this container.
        this.mRootLayout = rootLayout;
        mUnitMC = (TextView) sView.findViewById(R.id.unit_mc_txt);
        mUnitMF = (TextView) sView.findViewById(R.id.unit_mf_txt);
        mUnitFC = (TextView) sView.findViewById(R.id.unit_fc_txt);
        mUnitFF = (TextView) sView.findViewById(R.id.unit_ff_txt);
        mUnitMC.setOnClickListener(listener);
        mUnitMF.setOnClickListener(listener);
        mUnitFC.setOnClickListener(listener);
        mUnitFF.setOnClickListener(listener);

        mFishAlarmOff = (TextView) sView.findViewById(R.id.fish_alarm_off);
        mFishAlarmB = (TextView) sView.findViewById(R.id.fish_alarm_b);
        mFishAlarmM = (TextView) sView.findViewById(R.id.fish_alarm_m);
        mFishAlarmS = (TextView) sView.findViewById(R.id.fish_alarm_s);
        mFishAlarmOff.setOnClickListener(listener);
        mFishAlarmB.setOnClickListener(listener);
        mFishAlarmM.setOnClickListener(listener);
        mFishAlarmS.setOnClickListener(listener);

        mFishIconOffOff = (TextView) sView.findViewById(R.id.fish_icon_off_off);
        mFishIconOnOff = (TextView) sView.findViewById(R.id.fish_icon_on_off);
        mFishIconOnOn = (TextView) sView.findViewById(R.id.fish_icon_on_on);
        mFishIconOffOff.setOnClickListener(listener);
        mFishIconOnOff.setOnClickListener(listener);
        mFishIconOnOn.setOnClickListener(listener);

        mBatteryAlarmBtn = (ImageButton) sView.findViewById(R.id.battery_alarm_btn);
        mBatteryAlarmBtn.setOnClickListener(listener);

        // All three bars share changeListener, which tells them apart by identity.
        mRefreshSeekBar = (PSeekBar) sView.findViewById(R.id.refresh_seekbar);
        mDepthSeekBar = (PSeekBar) sView.findViewById(R.id.depth_alarm_seekbar);
        mRefreshSeekBar.setOnSeekBarChangeListener(changeListener);
        mDepthSeekBar.setOnSeekBarChangeListener(changeListener);

        mFrequencySeekBar = (PSeekBar) sView.findViewById(R.id.frequency_model);
        mFrequencySeekBar.setOnSeekBarChangeListener(changeListener);
        mFrequencyHint = (TextView) sView.findViewById(R.id.frequency_model_hint);

        mVersionText = (TextView) sView.findViewById(R.id.about_txt);
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // version text keeps whatever the layout gave it.
        try {
            String version = ContextUtil.getContext().getPackageManager().getPackageInfo(ContextUtil.getContext().getPackageName(), 0).versionName;
            mVersionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mRefreshHint = (TextView) sView.findViewById(R.id.refresh_hint);
        mUnitHint = (TextView) sView.findViewById(R.id.unit_hint);
        mFishAlarmHint = (TextView) sView.findViewById(R.id.fish_alarm_hint);
        mFishIconHint = (TextView) sView.findViewById(R.id.fish_icon_hint);
        mBatteryAlarmHint = (TextView) sView.findViewById(R.id.battery_alarm_hint);
        mDepthAlarmHint = (TextView) sView.findViewById(R.id.depth_alarm_hint);
        mAuthBtn = (TextView) sView.findViewById(R.id.auth_user);
        mAuthBtn.setOnClickListener(listener);
        // Runs last because it touches almost every field found above.
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Labels are rebuilt from the current resources on every call, including the reload that
        // follows a unit click.
        re = LanguageMg.getOb().getResources();
        mFishAlarmOff.setText(re.getString(R.string.off));
        mFishAlarmB.setText(re.getString(R.string.snmnu_large));
        mFishAlarmM.setText(re.getString(R.string.snmnu_large) + "/" + re.getString(R.string.snmnu_medium));
        mFishAlarmS.setText(re.getString(R.string.snmnu_large) + "/" + re.getString(R.string.snmnu_medium) + "/" + re.getString(R.string.snmnu_small));

        mFishIconOffOff.setText(re.getString(R.string.off) + "/" + re.getString(R.string.off));
        mFishIconOnOff.setText(re.getString(R.string.on) + "/" + re.getString(R.string.off));
        mFishIconOnOn.setText(re.getString(R.string.on) + "/" + re.getString(R.string.on));

        // The refresh bar has ten positions and shows (progress + 1) * 10, so position 0 shows 10
        // and position 9 shows 100. A negative value from native is clamped to 0 and shows 10.
        mRefreshSeekBar.setMaxValue(9);
        mDepthSeekBar.setMaxValue(100);
        int refresh = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.CHART_SPEED, 0);
        if (refresh < 0) {
            refresh = 0;
        }
        mRefreshSeekBar.setProgress(refresh);
        mRefreshSeekBar.showText("" + ((refresh + 1) * 10));

        // Each selector takes its current value from native. Clicks write the option and then
        // repaint from the value just sent; a unit click reloads the whole page, so the
        // depth alarm list and bar follow the new unit.
        updateUnit(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0));
        updateFishAlarm(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0));
        updateFishIcon(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0));
        updateShareTracks();
        upateBatteryAlarm();
        // Must run before the list size is read below, because it rebuilds the list for the unit
        // just read.
        getDepthAlarm();

        // The metric list has 31 entries (Off plus 1 to 30), which gives a maximum of 30. The feet
        // list has 98 entries (Off plus 3 to 99), which gives 97.
        int depthMax = mDepthAlarmList.size() - 1;
        mDepthSeekBar.setMaxValue(depthMax);
        int depth = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_ALARM, 0);
        // A value at or past the list end leaves the bar's progress and text as they were. A
        // negative value is clamped to 0, which shows "Off".
        if (depth < mDepthAlarmList.size()) {
            if (depth < 0) {
                depth = 0;
            }
            String text = mDepthAlarmList.get(depth);
            mDepthSeekBar.setProgress(depth);
            mDepthSeekBar.showText(text);
        }

        // Two positions: 0 shows 83Khz and 1 shows 200Khz, as getBeamAngle sets them.
        mFrequencySeekBar.setMaxValue(1);
        getBeamAngle(ConfigInfo.nDeviceType, NDK.getFrequencyWorkMode());

        mRefreshHint.setText(re.getString(R.string.switcher_chart_speed));
        mUnitHint.setText(re.getString(R.string.switcher_units));
        mFishAlarmHint.setText(re.getString(R.string.switcher_fish_alarm));
        mFishIconHint.setText(re.getString(R.string.switcher_fish_symbols_depth));
        mDepthAlarmHint.setText(re.getString(R.string.switcher_depth_alarm));
        mBatteryAlarmHint.setText(re.getString(R.string.switcher_battery_alarm));
        mFrequencyHint.setText(re.getString(R.string.frequency_mode));
        mAuthBtn.setText(re.getString(R.string.auth_user));
        updateSmallView(0);
    }

    /**
     * Stores the callback used when the authorization dialog opens; null is allowed.
     */
    public void setDataChange(SonarMenuDialog.IDataChange iChange) {
        this.iChange = iChange;
    }

    @Override
    public void unLoad() {
    }

    /**
     * 保存设置
     */
    private void save(int type, EViewType viewType) {
        if (type == 1) {
            if (viewType == ConfigInfo.eSonarSmallView) {
                return;
            }
            ConfigInfo.eSonarSmallView = viewType;
            if (viewType == EViewType.map) {
                SharePreference.getOb().setIntConfig("small_sonar", 0);
            } else if (viewType == EViewType.video) {
                SharePreference.getOb().setIntConfig("small_sonar", 1);
            }
        } else if (type == 2) {
            if (viewType == ConfigInfo.eMapSmallView) {
                return;
            }
            ConfigInfo.eMapSmallView = viewType;
            if (viewType == EViewType.sonar) {
                SharePreference.getOb().setIntConfig("small_map", 0);
            } else if (viewType == EViewType.video) {
                SharePreference.getOb().setIntConfig("small_map", 1);
            }
        } else if (type == 3) {
            if (viewType == ConfigInfo.eVideoSmallView) {
                return;
            }
            ConfigInfo.eVideoSmallView = viewType;
            if (viewType == EViewType.sonar) {
                SharePreference.getOb().setIntConfig("small_video", 0);
            } else if (viewType == EViewType.map) {
                SharePreference.getOb().setIntConfig("small_video", 1);
            }
        }
        updateSmallView(type);
    }

    /**
     * 更新小屏界面
     *
     * @param type 0：全部更新;1:文鱼;2:地图；3:视频;
     */
    private void updateSmallView(int type) {
        if (type == 0 || type == 1) {
            if (ConfigInfo.eSonarSmallView == EViewType.map) {
            } else if (ConfigInfo.eSonarSmallView == EViewType.video) {
            }
        }
        if (type == 0 || type == 2) {
            if (ConfigInfo.eMapSmallView == EViewType.sonar) {
            } else if (ConfigInfo.eMapSmallView == EViewType.video) {
            }
        }
        if (type == 0 || type == 3) {
            if (ConfigInfo.eVideoSmallView == EViewType.sonar) {
            } else if (ConfigInfo.eVideoSmallView == EViewType.map) {
            }
        }
    }

    /**
     * 更新单位显示
     */
    private void updateUnit(int type) {
        mUnitMC.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitMF.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitFC.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitFF.setBackgroundResource(R.drawable.fish_switch_gray);
        if (type == 0) {
            mUnitMC.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 1) {
            mUnitMF.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 2) {
            mUnitFC.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 3) {
            mUnitFF.setBackgroundResource(R.drawable.fish_switch_blue);
        }
    }

    /**
     * 更新fishAlarm
     */
    private void updateFishAlarm(int type) {
        mFishAlarmOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmB.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmM.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmS.setBackgroundResource(R.drawable.fish_switch_gray);
        if (type == 0) {
            mFishAlarmOff.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 1) {
            mFishAlarmB.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 2) {
            mFishAlarmM.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 3) {
            mFishAlarmS.setBackgroundResource(R.drawable.fish_switch_blue);
        }
    }

    /**
     * 更新fishIcon
     */
    private void updateFishIcon(int type) {
        mFishIconOffOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishIconOnOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishIconOnOn.setBackgroundResource(R.drawable.fish_switch_gray);
        if (type == 0) {
            mFishIconOffOff.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 1) {
            mFishIconOnOff.setBackgroundResource(R.drawable.fish_switch_blue);
        } else if (type == 2) {
            mFishIconOnOn.setBackgroundResource(R.drawable.fish_switch_blue);
        }
    }

    /**
     * Shared by the three seek bars. Dragging only updates the shown text, and releasing writes
     * the option to native.
     */
    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(PSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(PSeekBar seekBar, int progress) {
            if (seekBar.equals(mRefreshSeekBar)) {
                // Progress is stored as is; the label again shows (progress + 1) * 10, so
                // releasing at 4 writes 4 and shows 50.
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.CHART_SPEED, progress);
                mRefreshSeekBar.showText("" + ((progress + 1) * 10));
            } else if (seekBar.equals(mDepthSeekBar)) {
                // Progress doubles as the index into mDepthAlarmList, whose last index loadData
                // sets as the bar's maximum.
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_ALARM, progress);
                String text = mDepthAlarmList.get(progress);
                mDepthSeekBar.showText(text);
            } else if (seekBar.equals(mFrequencySeekBar)) {
                // The frequency bar's progress is not written. The native layer receives the
                // Define.BTN_ESC key, then the work mode is read back and the bar is repainted
                // from it.
                NDK.onKey(Define.BTN_ESC);
                int mode = NDK.getFrequencyWorkMode();
                getBeamAngle(ConfigInfo.nDeviceType, mode);
            }
            // Gives scrolling back to the container once the drag ends.
            mRootLayout.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onProgressChanged(PSeekBar seekBar, int progress) {
            // Set on every progress change so that the scroll view does not take over the drag
            // partway through.
            mRootLayout.requestDisallowInterceptTouchEvent(true);
            if (seekBar.equals(mRefreshSeekBar)) {
                mRefreshSeekBar.showText("" + (progress + 1) * 10);
            } else if (seekBar.equals(mDepthSeekBar)) {
                String text = mDepthAlarmList.get(progress);
                mDepthSeekBar.showText(text);
            }
        }
    };


    /**
     * Work mode values compared by getBeamAngle. Several share a value: both 1 and both 2 appear
     * twice.
     */
    public static int FF788_WORK_MODE_SINGLE_125KHZ = 1;
    public static int FF788_WORK_MODE_DOUBLE = 3;
    public static int FF788_WORK_MODE_SINGLE_200KHZ = 1;
    public static int FF788_WORK_MODE_ZOOM_200KHZ = 4;
    public static int FF788_WORK_MODE_SINGLE_83KHZ = 2;
    public static int FF788_WORK_MODE_ZOOM_125KHZ = 2;
    public static int FF788_WORK_MODE_ZOOM_83KHZ = 5;
    public static int FF788_WORK_MODE_ZOOM_DOUBLE = 6;

    /**
     * 获取波束宽度
     */
    protected void getBeamAngle(EDevType nDeviceType, int nWorkMode) {
        if (nDeviceType == EDevType.SHIP || nDeviceType == EDevType.TBOX) {
            mFrequencySeekBar.setEnabled(true);
        } else {
            mFrequencySeekBar.setEnabled(false);
            mFrequencySeekBar.showText("125Khz");
            return;
        }
        if (nWorkMode == FF788_WORK_MODE_SINGLE_200KHZ || nWorkMode == FF788_WORK_MODE_ZOOM_200KHZ) {
            mFrequencySeekBar.setProgress(1);
            mFrequencySeekBar.showText("200Khz");
        } else if (nWorkMode == FF788_WORK_MODE_SINGLE_83KHZ || nWorkMode == FF788_WORK_MODE_ZOOM_83KHZ) {
            mFrequencySeekBar.setProgress(0);
            mFrequencySeekBar.showText("83Khz");
        }
    }

    /**
     * 更新分享航迹
     */
    private void updateShareTracks() {

    }

    /**
     * 更新电池报警
     */
    private void upateBatteryAlarm() {
        int open = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.VOLTAGE_ALARM, 0);
        if (open == 0) {
            mBatteryAlarmBtn.setImageResource(R.drawable.off);
        } else {
            mBatteryAlarmBtn.setImageResource(R.drawable.on);
        }
    }


    /**
     * Labels indexed by the depth alarm option value. Index 0 is always "Off", and the rest depend
     * on the unit at the last rebuild.
     */
    private ArrayList<String> mDepthAlarmList = new ArrayList<>();

    /**
     * 获取深度报警
     */
    protected void getDepthAlarm() {
        mDepthAlarmList.clear();
        int unit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0);

        boolean isFeet;
        if (unit < 2) {
            isFeet = false;
        } else {
            isFeet = true;
        }

        mDepthAlarmList.add("Off");
        if (isFeet) {
            for (int i = 3; i <= 99; i++) {
                mDepthAlarmList.add(i + "Ft");
            }
        } else {
            for (int i = 1; i <= 30; i++) {
                mDepthAlarmList.add(i + "M");
            }
        }
    }

    /**
     * Ignores a second click while a dialog from this view is still showing. The new dialog is
     * built on the current activity and cannot be dismissed by touching outside it. After it
     * opens, iChange is told to close.
     */
    private void showAuthDialog() {
        //重复点击
        if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()) {
            return;
        }
        mAuthorizationDialog = new AuthorizationDialog(ContextUtil.getCurrentActivity());
        mAuthorizationDialog.showDialog();
        mAuthorizationDialog.setCanceledOnTouchOutside(false);
        if (iChange != null) {
            iChange.onClose();
        }
    }
}
