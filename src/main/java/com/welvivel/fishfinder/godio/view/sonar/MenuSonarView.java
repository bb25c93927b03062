/*
 * Builds the sonar settings panel inside a scrolling menu. loadView inflates and wires the
 * controls, then loadData reads each current value from the native layer through NDK.menuOption
 * and NDK.getSonarGain and paints the switches, bars and localized labels. Taps and bar releases
 * go back through the same native calls, and some also write the shared ConfigInfo globals,
 * SharePreference or FishService. The depth range bar holds a percentage that maps to an index
 * into mRangeList, whose entries depend on the unit option and device type, so the unit must be
 * read before the list is built.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.view.PSeekBar;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import java.util.ArrayList;

/**
 * Function: 声纳界面
 */
public class MenuSonarView extends IMenuView {

	/**
	 * Inflated panel root; every control below is looked up inside it, so it must exist before
	 * loadData runs.
	 */
	private View sView;

	private ScrollView mRootLayout;
	private ImageButton mDemoBtns;
	private ImageButton mDepthCursorBtns;
	private ImageButton mAutoDepthBtns;
	private ImageButton mAutoGainBtn;
	private PSeekBar mGainSeekBar;
	private PSeekBar mDepthRangeSeekBar;
	private PSeekBar mDepthUpperSeekBar;
	private PSeekBar mDepthLowerSeekBar;
	/**
	 * Depth choices for the current unit and device type, rebuilt by getDepthRangeOptions; the
	 * native DEPTH_RANGE option stores an index into this list, not a depth.
	 */
	private ArrayList<Integer> mRangeList = new ArrayList<Integer>();
	private boolean mSonarUnitEnglish;
	/**
	 * Index into mRangeList, clamped to 0 when the native read is negative; it is not a depth
	 * value.
	 */
	private int mSonarDepthRange;
	private int mSonarDepthUpperLimit;
	private int mSonarDepthLowerLimit;
	/**
	 * True when the depth bars are locked; updateDepth recomputes it from the native
	 * AUTO_DEPTH_RANGE option and forces it true in demo mode or on a non-master device.
	 */
	private boolean isAuto;
	/**
	 * Told with the key "uimodel" after the sonar/scene choice changes; it may be null, so each
	 * call is guarded.
	 */
	private SonarLayout.ISettingListener mListener;

	private TextView mGainHint;
	private TextView mDepthHint;
	private TextView mDepthLowerHint;
	private TextView mDepthUpperHint;

	private TextView mDemoHint;
	private TextView mAutoDepthHint;
	private TextView mDepthCursorHint;

	private TextView mSonarUIModel;
	private TextView mSceneUIModel;

	private TextView mUIModelHint;
	/**
	 * String source taken from LanguageMg in loadData; updateUIModel uses it, so it must be set
	 * before that call.
	 */
	private Resources resources;

	/*****************************************************************
	 * 函数名称: loadView
	 * 功能描述: IMenuView虚函数实现, 加载菜单视图并初始化控件
	 * 输入参数: context, 外层ScrollView, 父布局, 添加位置索引, 未使用的资源参数
	 * 返回值: 无
	 *****************************************************************/
	@Override
	public void loadView(Context context, ScrollView rootLayout, LinearLayout viewParent, int index, int resid) {
		// Inflated with no parent, so the height passed to addView below decides the panel size.
		sView = LayoutInflater.from(context).inflate(R.layout.sonar_menu_sonar, null);
		// Clears the shared container so only this panel is shown at index.
		viewParent.removeAllViews();
		int orientation = ContextUtil.getContext().getResources().getConfiguration().orientation;
		// A 0 measure spec is UNSPECIFIED, so the measured height is the panel's natural content
		// height.
		sView.measure(0, 0);
		int barHeight = sView.getMeasuredHeight();
		// In portrait the panel gets 100 px of slack below its measured height instead of 50.
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			viewParent.addView(sView, index, barHeight + 100);
		}else{
			viewParent.addView(sView, index, barHeight + 50);
		}
		this.mRootLayout = rootLayout;

		mDemoBtns = (ImageButton)sView.findViewById(R.id.demo_btn);
		mAutoDepthBtns = (ImageButton)sView.findViewById(R.id.auto_depth_btn);
		mDepthCursorBtns = (ImageButton)sView.findViewById(R.id.depth_cursor_btn);

		mGainSeekBar = (PSeekBar)sView.findViewById(R.id.gain_seekbak);
		mAutoGainBtn = (ImageButton)sView.findViewById(R.id.gain_auto_btn);
		mDepthRangeSeekBar = (PSeekBar)sView.findViewById(R.id.depth_range_seekbar);
		mDepthUpperSeekBar = (PSeekBar)sView.findViewById(R.id.depth_upper_seekbar);
		mDepthLowerSeekBar = (PSeekBar)sView.findViewById(R.id.depth_lower_seekbar);

		// All four bars start on a 0 to 100 scale; the range bar stays a percentage, while
		// getDepthRangeOptions later resets the upper and lower bars to depths of the chosen
		// range.
		mDepthRangeSeekBar.setMaxValue(100);
		mGainSeekBar.setMaxValue(100);
		mDepthUpperSeekBar.setMaxValue(100);
		mDepthLowerSeekBar.setMaxValue(100);

		mSonarUIModel = (TextView)sView.findViewById(R.id.ui_model_soanr_txt);
		mSceneUIModel = (TextView)sView.findViewById(R.id.ui_model_scene_txt);
		mSonarUIModel.setOnClickListener(listener);
		mSceneUIModel.setOnClickListener(listener);

		mDemoBtns.setOnClickListener(listener);
		mAutoDepthBtns.setOnClickListener(listener);
		mDepthCursorBtns.setOnClickListener(listener);
		mAutoGainBtn.setOnClickListener(listener);

		mGainSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthRangeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthUpperSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthLowerSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		mDemoHint = (TextView)sView.findViewById(R.id.demo_hint);
		mGainHint = (TextView)sView.findViewById(R.id.gain_hint);
		mAutoDepthHint = (TextView)sView.findViewById(R.id.auto_depth_hint);
		mDepthHint = (TextView)sView.findViewById(R.id.depth_range_hint);
		mDepthLowerHint = (TextView)sView.findViewById(R.id.depth_lower_hint);
		mDepthUpperHint = (TextView)sView.findViewById(R.id.depth_upper_hint);
		mDepthCursorHint = (TextView)sView.findViewById(R.id.depth_cursor_hint);
		mUIModelHint = (TextView)sView.findViewById(R.id.ui_model_hint);
		// Runs last because it touches every control found above.
		loadData();
	}

	private void loadData() {
		resources = LanguageMg.getOb().getResources();
		// These reads run before the demo checks below, so those checks can override the enabled
		// state set in updateDepth.
		updateGain();
		updateDepth();
		updateUIModel();

		// When the service itself is connected in demo mode, the demo switch is shown off and
		// locked, so demo can only be toggled from a real connection.
		if (FishService.getOb().getConnType() == EConnType.demo) {
			mDemoBtns.setImageResource(R.drawable.off);
			mDemoBtns.setEnabled(false);
			mAutoDepthBtns.setEnabled(false);
		}else{
			if (ConfigInfo.eConnType == EConnType.demo) {
				mDemoBtns.setImageResource(R.drawable.on);
			}else{
				mDemoBtns.setImageResource(R.drawable.off);
			}
			// A non-master device keeps the switch that updateDepth disabled.
			mAutoDepthBtns.setEnabled(ConfigInfo.isMasterDevice != 0);
		}

		// The depth cursor switch mirrors the native option: 0 shows off, any other value shows
		// on.
		if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_CURSOR, 0) == 0) {
			mDepthCursorBtns.setImageResource(R.drawable.off);
		}else{
			mDepthCursorBtns.setImageResource(R.drawable.on);
		}

		mDemoHint.setText(resources.getString(R.string.switcher_demo_mode));
		mGainHint.setText(resources.getString(R.string.switcher_gain_control));
		mAutoDepthHint.setText(resources.getString(R.string.switcher_auto_depth_range));
		mDepthHint.setText(resources.getString(R.string.switcher_depth_range));
		mDepthLowerHint.setText(resources.getString(R.string.switcher_lower_limit));
		mDepthUpperHint.setText(resources.getString(R.string.switcher_upper_limit));
		mDepthCursorHint.setText(resources.getString(R.string.switcher_depth_cursor));
		mUIModelHint.setText(resources.getString(R.string.ui_model));
		mSceneUIModel.setText(resources.getText(R.string.ui_model_scene));
	}

	private void updateUIModel(){
		// The stored choice also sets ConfigInfo.eSonarUIModel, which the click handler compares
		// against; a value matching neither enum value leaves that global and both backgrounds
		// unchanged.
		int mode = SharePreference.getOb().getIntConfig("sonar_ui_model", 0);
		if (mode == ESonarUIModel.common.getValue()) {
			ConfigInfo.eSonarUIModel = ESonarUIModel.common;
			mSonarUIModel.setText(resources.getString(R.string.ui_model_sonar));
			mSonarUIModel.setBackgroundResource(R.drawable.fish_switch_blue);
			mSceneUIModel.setBackgroundResource(R.drawable.fish_switch_gray);
		}else if (mode == ESonarUIModel.scene.getValue()) {
			ConfigInfo.eSonarUIModel = ESonarUIModel.scene;
			mSceneUIModel.setText(resources.getString(R.string.ui_model_scene));
			mSonarUIModel.setBackgroundResource(R.drawable.fish_switch_gray);
			mSceneUIModel.setBackgroundResource(R.drawable.fish_switch_blue);
		}
	}

	private void updateUI() {
		// Auto range locks all three depth bars so only the native side picks the range.
		if (isAuto) {
			mDepthRangeSeekBar.setEnabled(false);
			mDepthLowerSeekBar.setEnabled(false);
			mDepthUpperSeekBar.setEnabled(false);
			mAutoDepthBtns.setImageResource(R.drawable.on);
		}else{
			mDepthRangeSeekBar.setEnabled(true);
			mDepthLowerSeekBar.setEnabled(true);
			mDepthUpperSeekBar.setEnabled(true);
			mAutoDepthBtns.setImageResource(R.drawable.off);
		}
	}

	private void updateGain() {
		// The bar shows native gain plus one, e.g. native 49 shows as 50; onStopTrackingTouch
		// subtracts the one back.
		int percent = NDK.getSonarGain()+1;
		mGainSeekBar.setProgress(percent);
		mGainSeekBar.showUnit("%");

		// Native value 1 means auto gain, which locks the bar.
		if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_SENSITIVITY, 0) == 1) {//自动增益
			mAutoGainBtn.setImageResource(R.drawable.on);
			mGainSeekBar.setEnabled(false);
		}else{
			mAutoGainBtn.setImageResource(R.drawable.off);
			mGainSeekBar.setEnabled(true);
		}
	}

	private void updateDepth() {
		// 声纳类型读取声纳中配置
		int option = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);// 自动量程
		// Only a live connection on a master device honours the native option; otherwise the range
		// is treated as automatic and the switch disabled.
		if(FishService.getOb().getConnType() != EConnType.demo && ConfigInfo.isMasterDevice != 0){
			if (option == 1) {
				isAuto = true;
			}else {
				isAuto = false;
			}
		}else {
			isAuto = true;
			mAutoDepthBtns.setEnabled(false);
		}

		// Order matters: getDepthUnit sets the unit and range index that getDepthRangeOptions uses
		// to choose and position the list.
		updateUI();
		getDepthUnit();
		getDepthRangeOptions();
	}

	/**
	 * One handler for every switch and both UI model labels; each branch is matched by view
	 * identity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles ConfigInfo.eConnType between demo and the service's own connection type,
			// then resets the service with the result.
			if (v.equals(mDemoBtns)) {
				if (ConfigInfo.eConnType == EConnType.demo) {
					mDemoBtns.setImageResource(R.drawable.off);
					ConfigInfo.eConnType = FishService.getOb().getConnType();
				}else{
					mDemoBtns.setImageResource(R.drawable.on);
					ConfigInfo.eConnType = EConnType.demo;
				}
				FishService.getOb().reset(ConfigInfo.eConnType);
			}else if (v.equals(mAutoDepthBtns)) {
				// Writes the flipped value to the native layer, then updateDepth re-reads it, so
				// isAuto ends as the native value, or true in demo mode or on a non-master device.
				if (isAuto) {
					isAuto = false;
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);
				}else{
					isAuto = true;
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 1);
				}
				updateDepth();
			}else if (v.equals(mDepthCursorBtns)) {
				// Reads the native option on each tap rather than the icon, so the switch follows
				// the native state.
				if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_CURSOR, 0) == 0) {
					mDepthCursorBtns.setImageResource(R.drawable.on);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_CURSOR, 1);
				}else{
					mDepthCursorBtns.setImageResource(R.drawable.off);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_CURSOR, 0);
				}
			}else if (v.equals(mSonarUIModel)) {
				// Tapping the model already active does nothing, so the listener fires only on a
				// real change.
				if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
					return;
				}
				ConfigInfo.eSonarUIModel = ESonarUIModel.common;
				SharePreference.getOb().setIntConfig("sonar_ui_model", ESonarUIModel.common.getValue());
				updateUIModel();
				if (mListener != null) {
					mListener.onChange("uimodel");
				}
			}else if (v.equals(mSceneUIModel)) {
				if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
					return;
				}
				ConfigInfo.eSonarUIModel = ESonarUIModel.scene;
				SharePreference.getOb().setIntConfig("sonar_ui_model", ESonarUIModel.scene.getValue());
				updateUIModel();
				// The scene model also writes FISH_ALARM 3 and FISH_SYMBOLS 2; choosing the sonar
				// model does not write them back.
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
				if (mListener != null) {
					mListener.onChange("uimodel");
				}
			}
			else if (v.equals(mAutoGainBtn)) {
				// Native value 1 is auto; each branch flips both the native option and the bar's
				// enabled state.
				if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_SENSITIVITY, 0) == 1) {
					mAutoGainBtn.setImageResource(R.drawable.off);
					mGainSeekBar.setEnabled(true);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_SENSITIVITY, 0);
				}else{
					mAutoGainBtn.setImageResource(R.drawable.on);
					mGainSeekBar.setEnabled(false);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_SENSITIVITY, 1);
					// Turning auto gain on also writes SURFACE_CLUTTER. Turning it off only clears
					// AUTO_SENSITIVITY.
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.SURFACE_CLUTTER, 1);
				}
			}
		}
	};

	/**
	 * Values reach the native layer only when a drag ends; during the drag the outer ScrollView is
	 * kept from intercepting touches.
	 */
	PSeekBar.OnSeekBarChangeListener seekBarChangeListener = new PSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(PSeekBar seekBar, int progress) {
			if (seekBar.equals(mGainSeekBar)) {
				// Undoes the +1 shown in updateGain: bar 50 sends 49, and bar 0 sends 0, so bars 0
				// and 1 both give native 0.
				if (progress>0) {
					progress = progress - 1;
				}
				NDK.setSonarGain(progress);
			}else if (seekBar.equals(mDepthRangeSeekBar)) {
				// Percent to list index with truncation: on the nine-entry metric list, bar 50
				// gives (0.5*8)=4, which is 20; bar 100 gives index 8, which is 40.
				int index = (int)((progress/100.0) * (mRangeList.size() - 1));
				int range = mRangeList.get(index);
				mSonarDepthRange = index;
				// A new range resets the window to its full span, with upper at 0 and lower at the
				// range depth.
				mSonarDepthUpperLimit = 0;
				mSonarDepthLowerLimit = range;

				// The upper bar stops one short of the range depth, e.g. range 20 gives an upper
				// max of 19; the guard keeps the max from going negative.
				int max = range-1;
				if (max < 0) {
					max = range;
				}
				mDepthUpperSeekBar.setMaxValue(max);
				mDepthUpperSeekBar.setProgress(0);
				mDepthUpperSeekBar.showText("0");

				mDepthLowerSeekBar.setMaxValue(range);
				mDepthLowerSeekBar.setProgress(range);
				mDepthLowerSeekBar.showText(range+"");

				mDepthRangeSeekBar.showText("0-"+range);
				// The native layer receives the index, not the depth.
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_RANGE, index);
			}else if (seekBar.equals(mDepthUpperSeekBar)) {
				mDepthUpperSeekBar.showText(progress+"");
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, progress);
			}else if (seekBar.equals(mDepthLowerSeekBar)) {
				mDepthLowerSeekBar.showText(progress+"");
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, progress);
			}

			// Releases the ScrollView block set in onProgressChanged.
			mRootLayout.requestDisallowInterceptTouchEvent(false);
		}

		@Override
		public void onStartTrackingTouch(PSeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(PSeekBar seekBar, int progress) {
			// Called on each move; keeps the ScrollView from taking the drag as a scroll until
			// onStopTrackingTouch releases it.
			mRootLayout.requestDisallowInterceptTouchEvent(true);
		}

	};

	/*****************************************************************
	 * 函数名称: unLoad
	 * 功能描述: IMenuView虚函数实现, 卸载时调用, 此处无需清理
	 * 输入参数: 无
	 * 返回值: 无
	 *****************************************************************/
	@Override
	public void unLoad() {

	}

	/**
	 * Replaces any earlier listener; passing null stops the "uimodel" notifications.
	 */
	public void setISettingListener(SonarLayout.ISettingListener listener){
		mListener = listener;
	}

	//水深单位 英制和公制
	private void getDepthUnit() {
		if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0) < 2) { //获取水深单位：公制
			mSonarUnitEnglish = false;
		}else{//获取水深单位：英制
			mSonarUnitEnglish = true;
		}

		// Negative reads are clamped to 0 for all three values, so the range index never goes
		// below the start of the list.
		mSonarDepthRange = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_RANGE, 0);
		if (mSonarDepthRange < 0) {
			mSonarDepthRange = 0;
		}
		mSonarDepthUpperLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
		if (mSonarDepthUpperLimit < 0) {
			mSonarDepthUpperLimit = 0;
		}
		mSonarDepthLowerLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
		if (mSonarDepthLowerLimit < 0) {
			mSonarDepthLowerLimit = 0;
		}
	}

	//水深选项
	protected void getDepthRangeOptions() {
		// Cleared first so repeated calls from the auto depth toggle do not stack entries.
		mRangeList.clear();
		if (mSonarUnitEnglish) { 
			mRangeList.add(9);
			mRangeList.add(15);
			mRangeList.add(30);
			mRangeList.add(45);
			mRangeList.add(60);
			mRangeList.add(75);
			mRangeList.add(90);
			mRangeList.add(105);
			mRangeList.add(120);
			// TBOX devices get two deeper ranges, making the list 11 entries long instead of 9.
			if (ConfigInfo.nDeviceType == EDevType.TBOX) {
				mRangeList.add(180);
				mRangeList.add(240);
			}
		}else{
			mRangeList.add(3);
			mRangeList.add(5);
			mRangeList.add(10);
			mRangeList.add(15);
			mRangeList.add(20);
			mRangeList.add(25);
			mRangeList.add(30);
			mRangeList.add(35);
			mRangeList.add(40);
			if (ConfigInfo.nDeviceType == EDevType.TBOX) {
				mRangeList.add(60);
				mRangeList.add(80);
			}
		}

		// Inverse of the bar mapping: index 4 of a nine-entry list gives (4/8*100)=50.
		float max = mRangeList.size()-1;
		int progress = (int)(mSonarDepthRange/max * 100);
		// An index past the end of the list, such as a TBOX-only index on the shorter list, leaves
		// all three bars as they were.
		if (mSonarDepthRange <= max) {
			mDepthRangeSeekBar.setProgress(progress);
			mDepthRangeSeekBar.showText("0-"+mRangeList.get(mSonarDepthRange));

			int range = mRangeList.get(mSonarDepthRange);
			// Upper and lower limits are read again from the native layer here, without the
			// clamping done in getDepthUnit.
			int upper = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
			int upperMax = range-1;
			if (upperMax < 0) {
				upperMax = range;
			}
			mDepthUpperSeekBar.setMaxValue(upperMax);
			mDepthUpperSeekBar.setProgress(upper);
			mDepthUpperSeekBar.showText(upper+"");

			int lower = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
			mDepthLowerSeekBar.setMaxValue(range);
			mDepthLowerSeekBar.setProgress(lower);
			mDepthLowerSeekBar.showText(lower+"");
		}
	}
}
