/*
 * Runs the sonar screen: it finds the on-screen controls, owns a SonarView and a FishIconView, and
 * feeds them from the NDK layer through SonarHandler, a main-looper Handler that runs several
 * self-rescheduling message loops (image redraw, depth and gain, alarm banner and Wi-Fi icon,
 * voltage, master check, control auto-hide). loadView must run first; it wires the click
 * listeners, replaces any earlier handler and starts polling only when the service loads.
 * resetView puts the matching view into the current layout, and the layout callback passes view
 * size and orientation to the NDK and restarts the loops. Ship and alarm notices go through
 * FishService's shared mAlarm queue, which the alarm loop drains one entry per second.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.dialog.AlarmPop;
import com.welvivel.fishfinder.godio.dialog.AutoFishingDialog;
import com.welvivel.fishfinder.godio.dialog.ConfirmDialog;
import com.welvivel.fishfinder.godio.dialog.HelpDialog;
import com.welvivel.fishfinder.godio.dialog.NetSettingDialog;
import com.welvivel.fishfinder.godio.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESmallViewType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.HandlerMg;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.godio.view.BorderTextView;
import com.welvivel.fishfinder.godio.view.IView;
import com.welvivel.fishfinder.info.AlarmMsgInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import java.util.Locale;

public class SonarLayout extends IView {
	public static String TAG = "SonarView";
	private SonarHandler mHandler;

	public static int XM_FISHFINDER_NULL = 0;
	public static int XM_FISHFINDER_TPOD = 1;
	public static int XM_FISHFINDER_TBOX = 2;
	public static int XM_FISHFINDER_T200 = 3;

	public static int FF788_WORK_MODE_SINGLE_83KHZ = 2;
	public static int FF788_WORK_MODE_ZOOM_83KHZ = 5;
	public static int FF788_WORK_MODE_SINGLE_125KHZ = 1;
	public static int FF788_WORK_MODE_ZOOM_125KHZ = 2;
	public static int FF788_WORK_MODE_SINGLE_200KHZ = 1;
	public static int FF788_WORK_MODE_ZOOM_200KHZ = 4;
	public static int FF788_WORK_MODE_DOUBLE = 3;
	public static int FF788_WORK_MODE_ZOOM_DOUBLE = 6;

	public static int FF788_VIEW_PORTRAIT_MODE = 1;
	public static int FF788_VIEW_LANDSCAPE_MODE = 0;
	/**
	 * Period in ms of the depth/gain loop and the alarm/Wi-Fi loop; the MSG_UPDATE_SHIP loop runs
	 * at twice this.
	 */
	public static int GET_DEPTH_GAP = 1000;
	public static int GET_BATTERY_TIME_GAP = 10000;
	/**
	 * Auto-hide countdown shared by all instances: the MSG_CLICK_VIEW loop lowers it by one every
	 * 500 ms and hides the controls once it is below zero. loadView sets 15 and a button click
	 * sets 10.
	 */
	public static int nClickCount = 10;

	public static int MSG_GET_IMAGE = 0x02;
	public static int MSG_GET_BATTERY = 0x01;
	public static int MSG_EVENT_MONITOR = 0x03;
	public static int MSG_GET_DEPTH = 0x09;
	public static int MSG_NO_CONNECT = 0x04;
	public static int MSG_UPDATE_SCREEN_GAIN_TRANC = 0x0a;
	public static int MSG_CHK_MASTER = 0x06;
	public static int MSG_JNILOAD_ERROR = 0x07;
	public static int MSG_MASTER_LOST = 0x05;
	public static int MSG_NDK_LOAD = 0x0b;
	public static int MSG_INIT_DATA = 0x0c;
	public static int MSG_SESET_VIEW = 0x0d;
	public static int MSG_HIDE_ALARM_VIEW = 0x0e;
	public static int MSG_SHOW_ALARM = 0x0f;
	public static int MSG_UPDATE_SHIP = 0x10;
	public static int MSG_CLICK_VIEW = 0x11;

	/**
	 * Tracks whether displayView last showed the controls, so the auto-hide loop only toggles on a
	 * change.
	 */
	private boolean isShowView = true;
	private ImageButton mFreBtn, mGainAddBtn, mGainMinusBtn, mFishBtn,
			mSettingBtn, mHelpBtn, mAlarmBtn;
	private BorderTextView mTempBText, mDepthBText, mGainBText;
	private TextView mVoltageText, mFrequencyVText;
	private RelativeLayout mFreLayout;
	private ImageView mVoltageImg;
	private int nShowCompassAdjust = 0;
	private SonarView mSonarView;
	private FishIconView mFishIconView;
	private ImageButton mWifiImg;
	private NetSettingDialog mNetSettingDialog;
	private RelativeLayout mCurrentView;
	private TextView mAlarmMsgHint;
	private HelpDialog mHelpDialog;
	private ConfirmDialog mConfirmDialog;
	private AutoFishingDialog mAutoFishingDialog;
	private SonarMenuDialog mSonarMenuDialog;
	private AlarmPop mAlarmPop;
	/**
	 * Frequency label in kHz (200, 83 or 125) as last set by updateFrequency; 125 makes the
	 * frequency button do nothing.
	 */
	private int nFreType = 200;
	/**
	 * Last gain percent shown; updateGain returns early while the NDK value still matches it.
	 */
	private int nGain = 0;
	private long nReturnTime;
	private double nShipPhoneDis;

	@Override
	public void loadView(RelativeLayout layout) {
		mGainAddBtn = (ImageButton) layout.findViewById(R.id.gain_add_btn);
		mGainMinusBtn = (ImageButton) layout.findViewById(R.id.gain_minus_btn);
		mAlarmBtn = (ImageButton) layout.findViewById(R.id.alarm_btn);
		mSettingBtn = (ImageButton) layout.findViewById(R.id.setting_btn);
		mVoltageText = (TextView) layout.findViewById(R.id.voltage_txt);
		mVoltageImg = (ImageView) layout.findViewById(R.id.voltage_img);
		mAlarmMsgHint = (TextView) layout.findViewById(R.id.alarm_msg_hint);
		mFreBtn = (ImageButton) layout.findViewById(R.id.fre_btn);
		mFrequencyVText = (TextView) layout.findViewById(R.id.fre_text);
		mFreLayout = (RelativeLayout) layout.findViewById(R.id.fre_layout);
		mWifiImg = (ImageButton) layout.findViewById(R.id.wifi_img);
		mDepthBText = (BorderTextView) layout.findViewById(R.id.depth_txt);
		// size_type is set per label right after lookup, before any text is written to it.
		mDepthBText.size_type = 0;
		mTempBText = (BorderTextView) layout.findViewById(R.id.temp_txt);
		mTempBText.size_type = 1;
		mGainBText = (BorderTextView) layout.findViewById(R.id.gain_text);
		mGainBText.size_type = 1;
		nClickCount = 15;
		isShowView = true;

		mSonarView = new SonarView(layout.getContext());
		mSonarView.setLayoutListen(layoutListener);
		mFishIconView = new FishIconView(layout.getContext());
		mFishIconView.setLayoutListen(layoutListener);

		mFreBtn.setOnClickListener(listener);
		if (mFishBtn != null) {
			mFishBtn.setOnClickListener(listener);
		}
		mGainAddBtn.setOnClickListener(listener);
		mGainMinusBtn.setOnClickListener(listener);
		mAlarmBtn.setOnClickListener(listener);
		mSettingBtn.setOnClickListener(listener);

		// A second loadView first stops the old handler so its loops stop re-posting on the main
		// looper next to the new one.
		if (mHandler != null) {
			Log.d(TAG, "onStop SonarLayout ....");
			mHandler.onStop();
		}
		mHandler = new SonarHandler(ContextUtil.getContext().getMainLooper());

		// Polling starts only when the service loads for the configured connection type with
		// result 0; otherwise the handler exists but no loop runs until onStart is called.
		if (FishService.getOb().load(ConfigInfo.eConnType) == 0) {
			mHandler.onStart();
		}

		// These three keys are unregistered again in unload.
		UINotice.getOb().onRegister("ship_extend_cmd_ok", iNotice);
		UINotice.getOb().onRegister("ship_extend_cmd_fail", iNotice);
		UINotice.getOb().onRegister("ship_set_home_state", iNotice);
	}

	/**
	 * The gain buttons end up GONE in both branches. For a ship the alarm button is made
	 * INVISIBLE, so it keeps its space in the layout, rather than GONE.
	 */
	public void showShipBtn(boolean isShip) {
		if (isShip) {
			if (mFishBtn != null) {
				mFishBtn.setVisibility(View.GONE);
			}
			if (mGainAddBtn != null) {
				mGainAddBtn.setVisibility(View.GONE);
			}
			if (mGainMinusBtn != null) {
				mGainMinusBtn.setVisibility(View.GONE);
			}
			if (mAlarmBtn != null) {
				mAlarmBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mFishBtn != null) {
				mFishBtn.setVisibility(View.VISIBLE);
			}
			if (mGainAddBtn != null) {
				mGainAddBtn.setVisibility(View.GONE);
			}
			if (mGainMinusBtn != null) {
				mGainMinusBtn.setVisibility(View.GONE);
			}
			if (mAlarmBtn != null) {
				mAlarmBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the main looper, so every loop body may touch views directly; mRuning guards onStart
	 * against scheduling a second copy of each loop.
	 */
	class SonarHandler extends Handler {
		public boolean mRuning;

		public SonarHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Staggers the first run of each loop by a few ms; each handler then re-posts its own
		 * message. MSG_CLICK_VIEW is scheduled only for TBOX and TPOD devices, so only they get
		 * auto-hiding controls.
		 */
		public void onStart() {
			if (mRuning) {
				return;
			}
			mRuning = true;
			this.sendEmptyMessage(MSG_EVENT_MONITOR);
			this.sendEmptyMessageDelayed(MSG_GET_IMAGE, 50);
			this.sendEmptyMessageDelayed(MSG_GET_DEPTH, 60);
			this.sendEmptyMessageDelayed(MSG_SHOW_ALARM, 110);
			this.sendEmptyMessageDelayed(MSG_UPDATE_SHIP, 120);
			this.sendEmptyMessageDelayed(MSG_UPDATE_SCREEN_GAIN_TRANC, 100);
			this.sendEmptyMessageDelayed(MSG_GET_BATTERY, 200);
			this.sendEmptyMessageDelayed(MSG_INIT_DATA, 400);
			this.sendEmptyMessageDelayed(MSG_CHK_MASTER, 500);
			if (ConfigInfo.nDeviceType == EDevType.TBOX
					|| ConfigInfo.nDeviceType == EDevType.TPOD) {
				mHandler.sendEmptyMessageDelayed(MSG_CLICK_VIEW, 500);
			}
		}

		/**
		 * Removes every looping message, but MSG_INIT_DATA and MSG_HIDE_ALARM_VIEW are left
		 * queued.
		 */
		public void onStop() {
			mRuning = false;
			this.removeMessages(MSG_GET_BATTERY);
			this.removeMessages(MSG_GET_IMAGE);
			this.removeMessages(MSG_EVENT_MONITOR);
			this.removeMessages(MSG_GET_DEPTH);
			this.removeMessages(MSG_UPDATE_SCREEN_GAIN_TRANC);
			this.removeMessages(MSG_CHK_MASTER);
			this.removeMessages(MSG_SHOW_ALARM);
			this.removeMessages(MSG_UPDATE_SHIP);
			this.removeMessages(MSG_CLICK_VIEW);
		}

		public void onPause() {
			onStop();
		}

		public void onResume() {
			onStart();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// mRuning is checked here because this message can still be delivered after onStop
			// cleared the flag.
			if (msg.what == MSG_GET_IMAGE) {
				if (!mRuning) {
					return;
				}

				// Both NDK calls always run and their results are ORed, so a change reported by
				// either triggers a redraw.
				int nChange = NDK.checkPacketFromWiFi();
				nChange |= NDK.updatePacket();
				int nSleepTime = NDK.getScreenUpdateSeconds();

				// Only the view actually on screen is redrawn: the big sonar view in common or
				// scene mode, or the small sonar view when the small pane is not hidden. In common
				// mode the bitmap must update successfully before invalidate.
				if (ConfigInfo.mBigView == EViewType.sonar) {
					if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
						if (nChange != 0 && mSonarView.updateBmp()) {
							mSonarView.invalidate();
						}
					} else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
						if (nChange != 0) {
							mFishIconView.invalidate();
						}
					}
				} else {
					if (ConfigInfo.mSmallStatus != ESmallViewType.hide
							&& ConfigInfo
									.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
						if (nChange != 0 && mSonarView.updateBmp()) {
							mSonarView.invalidate();
						}
					}
				}

				// Removing first keeps at most one pending image message; the delay comes from the
				// NDK each pass.
				this.removeMessages(MSG_GET_IMAGE);
				this.sendEmptyMessageDelayed(MSG_GET_IMAGE, nSleepTime);
			} else if (msg.what == MSG_GET_DEPTH) {
				updateDepth();
				updateGain();
				this.sendEmptyMessageDelayed(MSG_GET_DEPTH, GET_DEPTH_GAP);
			} else if (msg.what == MSG_SHOW_ALARM) {
				updateWifiState();
				updateAlarmMsg(true);
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_ALARM, GET_DEPTH_GAP);
			} else if (msg.what == MSG_GET_BATTERY) {
				updateVoltage();
				mHandler.sendEmptyMessageDelayed(MSG_GET_BATTERY,
						GET_BATTERY_TIME_GAP);
			} else if (msg.what == MSG_INIT_DATA) {
				// A stored value of 1 marks the first launch: the NDK language is set from the
				// system locale once, and the flag is then set to 2 so later starts skip it.
				int lan = SharePreference.getOb().getIntConfig("frist_lan", 0);
				if (lan == 1) {
					String sLanguage = Locale.getDefault().getLanguage();
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.LANGUAGE,
							LanguageMg.getOb().locleToId(
									sLanguage));
					SharePreference.getOb().setIntConfig("frist_lan", 2);
				}
				// Menu init runs before loadData, which reads menu options to set the button
				// images.
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionInit, 0, 0);
				loadData();
				// Both views get the alarm button's right edge and top as padding.
				mSonarView.setPadding(mAlarmBtn.getX() + mAlarmBtn
						.getWidth(), mAlarmBtn.getY());
				mFishIconView.setPadding(mAlarmBtn.getX() + mAlarmBtn
						.getWidth(), mAlarmBtn.getY());

			} else if (msg.what == MSG_SESET_VIEW) {
				// onStart returns at once if the loops are already running.
				onStart();
			} else if (msg.what == MSG_HIDE_ALARM_VIEW) {
				updateAlarmMsg(false);
			} else if (msg.what == MSG_CHK_MASTER) {
				if (ConfigInfo.isMasterDevice == 1) {
					if (NDK.isSlaveMode() == 1) {
						// Stops polling and posts UI_MSG_LOSE_MASTER after 50 ms, which opens the
						// lost-master dialog through iCall.
						mHandler.onStop();
						HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_LOSE_MASTER, 50, iCall);
					}
				}
				// Rescheduled unconditionally, so this check keeps ticking each second even after
				// the onStop above.
				sendEmptyMessageDelayed(MSG_CHK_MASTER, 1000);
			} else if (msg.what == MSG_UPDATE_SHIP) {
				updateGpsCompass();
				sendEmptyMessageDelayed(MSG_UPDATE_SHIP, GET_DEPTH_GAP * 2);
			} else if (msg.what == MSG_CLICK_VIEW) {
				// Rescheduled first, so the early returns below still keep the loop alive.
				mHandler.sendEmptyMessageDelayed(MSG_CLICK_VIEW, 500);
				if (nClickCount < 0) {
					if (isShowView) {
						// While the alarm popup or the sonar menu is open the countdown is reset
						// to 15 instead of hiding the controls.
						if (mAlarmPop != null && mAlarmPop.isShow()) {
							nClickCount = 15;
							return;
						} else if (mSonarMenuDialog != null
								&& mSonarMenuDialog.isShowing()) {
							nClickCount = 15;
							return;
						}
						isShowView = false;
						displayView(isShowView);
					}
				} else {
					if (!isShowView) {
						isShowView = true;
						displayView(isShowView);
					}
				}
				// Stops at -1, so the controls stay hidden until nClickCount is set back to zero
				// or more. Example from 15: sixteen ticks bring it to -1 and the seventeenth hides
				// the controls, about 8.5 s after the loop starts.
				if (nClickCount > -1) {
					nClickCount--;
				}
			}
		}
	}

	/**
	 * Any click resets the auto-hide countdown to 10 (about six seconds) before the button is
	 * handled.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nClickCount = 10;

			if (v.equals(mGainAddBtn)) {
				int nMaxLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_SENSITIVITY, 0);
				// When AUTO_SENSITIVITY reads 1, the gain buttons write AUTO_GAIN_ADJUST as 0 or 1
				// instead of stepping the gain.
				if (nMaxLimit == 1) {
					mGainMinusBtn.setImageResource(R.drawable.gain_minus_btn);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_GAIN_ADJUST, 0);
				} else
					setGain(1);
			} else if (v.equals(mGainMinusBtn)) {
				int nMaxLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_SENSITIVITY, 0);
				if (nMaxLimit == 1) {
					// The minus button shows its alternate image while auto gain adjust is on;
					// updateGain and loadData restore the normal image.
					mGainMinusBtn.setImageResource(R.drawable.gain_minus_d);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_GAIN_ADJUST, 1);
				} else
					setGain(2);
			} else if (v.equals(mAlarmBtn)) {
				showAlarmPop();
			} else if (v.equals(mFishBtn)) {
				showFishCharPop();
			} else if (v.equals(mSettingBtn)) {
				showSonarMenuDailog();
			} else if (v.equals(mFreBtn)) {
				// Frequency cycling is only for SHIP and TBOX devices; others are fixed at 125K.
				if (nFreType == 125) {
					return;
				}
				// The ESC key press makes the NDK change its frequency work mode; the label is
				// then re-read from the new mode.
				NDK.onKey(Define.BTN_ESC);
				updateFrequency();
			} else if (v.equals(mHelpBtn)) {
				showHelpDialog();
			}
		}
	};

	HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall() {
		@Override
		public void onCall(int msgID, Object value) {
		}

		@Override
		public void onCall(int msgID) {
			// If the dialog is already up the call is ignored, so the repeated master check does
			// not stack dialogs.
			if (msgID == HandlerMg.UI_MSG_LOSE_MASTER) {
				if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
					return;
				}
				mConfirmDialog = new ConfirmDialog(
						ContextUtil.getCurrentActivity());
				String sText = LanguageMg.getOb().getResources()
						.getString(R.string.lose_master_hint);
				int width, height;
				// Portrait uses two thirds of the width and a third of the height, e.g. 1080x1920
				// gives 720x640; landscape uses a third plus 100 for each, e.g. 1920x1080 gives
				// 740x460.
				if (ContextUtil.getWidth() <= ContextUtil.getHeight()) {
					width = ContextUtil.getWidth() * 2 / 3;
					height = ContextUtil.getHeight() / 3;
				} else {
					width = ContextUtil.getWidth() / 3 + 100;
					height = ContextUtil.getHeight() / 3 + 100;
				}
				// Only the confirm choice is offered, and confirming exits the service and closes
				// the activity.
				mConfirmDialog.hideCancel();
				mConfirmDialog.showDialog(sText, iConfirmDialog, width, height);
			}
		}
	};

	ConfirmDialog.IConfirmDialog iConfirmDialog = new ConfirmDialog.IConfirmDialog() {
		@Override
		public void onConfirm() {
			FishService.getOb().exit();
			ContextUtil.getCurrentActivity().finish();
		}

		@Override
		public void onCancel() {
		}
	};

	UINotice.IUINotice iNotice = new UINotice.IUINotice() {
		@Override
		public void onNotice(String type, Object obj) {
		}

		@Override
		public void onNotice(String type, long nEx0, double nEx1, String sEx2) {
		}

		// Bait and hook ids pick a success or failure text; any other id still queues a notice
		// with empty text.
		@Override
		public void onNotice(String type, int extendId) {
			String sText = "";
			if (type.equals("ship_extend_cmd_ok")) {
				if (extendId == Define.SHIP_EXT_EAR_ONE
						|| extendId == Define.SHIP_EXT_EAR_TWO) {
					sText = LanguageMg.getOb().getResources()
							.getString(R.string.ship_bait_ok);
				} else if (extendId == Define.SHIP_EXT_HOOK_ONE
						|| extendId == Define.SHIP_EXT_HOOK_TWO) {
					sText = LanguageMg.getOb().getResources()
							.getString(R.string.ship_fishhook_ok);

				}
				addNotice(sText);
			} else if (type.equals("ship_extend_cmd_fail")) {
				if (extendId == Define.SHIP_EXT_EAR_ONE
						|| extendId == Define.SHIP_EXT_EAR_TWO) {
					sText = LanguageMg.getOb().getResources()
							.getString(R.string.ship_bait_fail);
				} else if (extendId == Define.SHIP_EXT_HOOK_ONE
						|| extendId == Define.SHIP_EXT_HOOK_TWO) {
					sText = LanguageMg.getOb().getResources()
							.getString(R.string.ship_fishhook_fail);
				}
				addNotice(sText);
			}
		}
	};

	/**
	 * Only stops the loops; notice registrations stay until unload.
	 */
	public void onStop() {
		Log.i(TAG, "delete sonar view .... ");
		mHandler.onStop();
	}

	/**
	 * Remembers the layout so a later "uimodel" setting change can rebuild into it.
	 */
	public void resetView(RelativeLayout layout) {
		mCurrentView = layout;
		if (ConfigInfo.mBigView == EViewType.sonar) {
			if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
				// Removing before adding avoids the exception Android throws when adding a view
				// that already has a parent, and re-adding puts the view on top.
				layout.removeView(mSonarView);
				layout.addView(mSonarView);
				NDK.libUIShowDetails(1, 0, 1, 1);
				mSonarView.resetView();
			} else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
				layout.removeView(mFishIconView);
				layout.addView(mFishIconView);
				NDK.libUIShowDetails(-1, 0, 0, 0);
				mFishIconView.resetView();
			}
		} else {
			if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {

				layout.removeView(mSonarView);
				// When the small pane is hidden the sonar view stays removed but the loops are
				// still started.
				if (ConfigInfo.mSmallStatus == ESmallViewType.hide) {
					mHandler.onStart();
				} else {
					layout.addView(mSonarView);
					NDK.libUIShowDetails(-1, 0, 1, 1);
					mSonarView.resetView();
				}
			}
		}
		Log.i(TAG, "sonar resetView w=" + layout.getWidth() + ",h="
				+ layout.getHeight());
	}

	@Override
	public void unload() {
		if (mHandler != null) {
			mHandler.onStop();
		}
		UINotice.getOb().unRegister("ship_extend_cmd_ok");
		UINotice.getOb().unRegister("ship_extend_cmd_fail");
		UINotice.getOb().unRegister("ship_set_home_state");
	}

	SonarView.OnLayoutListener layoutListener = new SonarView.OnLayoutListener() {
		@Override
		public void onLayouted(View v, int w, int h) {
			Log.i(TAG, "sonar w == " + w + ",h == " + h + " \uff0cmode="
					+ getViewMode());
			// Sizes under 120x80 are ignored, which skips early or collapsed layout passes.
			if (w < 120 || h < 80) {
				return;
			}
			NDK.setViewMode(getViewMode(), w, h);
			// onStart does nothing while running, so the loops are stopped first to restart every
			// schedule from scratch with the new view mode.
			mHandler.onStop();
			mHandler.onStart();
		}
	};

	/**
	 * Hides with GONE, so the freed space is reused, and disables the alarm, setting and frequency
	 * buttons so they cannot fire while hidden.
	 */
	private void displayView(boolean isShow) {
		if (isShow) {
			mGainAddBtn.setVisibility(View.VISIBLE);
			mGainMinusBtn.setVisibility(View.VISIBLE);
			mAlarmBtn.setVisibility(View.VISIBLE);
			mAlarmBtn.setEnabled(true);
			mWifiImg.setVisibility(View.VISIBLE);
			mSettingBtn.setVisibility(View.VISIBLE);
			mSettingBtn.setEnabled(true);
			mFreLayout.setVisibility(View.VISIBLE);
			mFreBtn.setEnabled(true);
		} else {
			mGainAddBtn.setVisibility(View.GONE);
			mGainMinusBtn.setVisibility(View.GONE);
			mAlarmBtn.setVisibility(View.GONE);
			mAlarmBtn.setEnabled(false);
			mWifiImg.setVisibility(View.GONE);
			mSettingBtn.setVisibility(View.GONE);
			mSettingBtn.setEnabled(false);
			mFreLayout.setVisibility(View.GONE);
			mFreBtn.setEnabled(false);
		}
	}

	private void loadData() {
		// The NDK gain is shown plus one as a percent, e.g. 49 shows "50%".
		int nRe = NDK.getSonarGain() + 1;
		mGainBText.setText(nRe + "%");
		mGainMinusBtn.setImageResource(R.drawable.gain_minus_btn);
		// FISH_SYMBOLS 0 shows the off image and 2 the on image; other values leave the image
		// unchanged.
		int data = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0);
		if (data == 0) {
			if (mFishBtn != null) {
				mFishBtn.setImageResource(R.drawable.fish_off_btn);
			}
		} else if (data == 2) {
			if (mFishBtn != null) {
				mFishBtn.setImageResource(R.drawable.fish_on_btn);
			}
		}

		// FISH_ALARM 0 is off, 1, 2 and 3 pick the b, m and s images; the raw value is also passed
		// to an open alarm popup.
		data = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0);
		if (data == 0) {
			mAlarmBtn.setImageResource(R.drawable.alarm_off_btn);
		} else if (data == 3) {
			mAlarmBtn.setImageResource(R.drawable.alarm_s_btn);
		} else if (data == 2) {
			mAlarmBtn.setImageResource(R.drawable.alarm_m_btn);
		} else if (data == 1) {
			mAlarmBtn.setImageResource(R.drawable.alarm_b_btn);
		}
		if (mAlarmPop != null) {
			mAlarmPop.updateView(data);
		}
		updateFrequency();
	}

	/**
	 * The NDK gain shifted by one is cached in nGain, so the label and image change only when the
	 * value moves; nGain starts at 0, so the first differing reading refreshes. The minus image is
	 * reset when either auto gain adjust or auto sensitivity is off.
	 */
	public void updateGain() {
		int nRe = NDK.getSonarGain() + 1;
		if (nGain == nRe)
			return;
		nGain = nRe;
		mGainBText.setText(nRe + "%");
		int nMaxLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_GAIN_ADJUST, 0);
		int nSwitch = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_SENSITIVITY, 0);
		if (nMaxLimit == 0 || nSwitch == 0) {
			mGainMinusBtn.setImageResource(R.drawable.gain_minus_btn);
		}
	}

	/**
	 * A value of 1 raises the gain by 2, anything else lowers it by 2, clamped to 1..99: 97 or 98
	 * become 99, and 2 or 3 become 1.
	 */
	private void setGain(int value) {
		int cur = NDK.getSonarGain();
		if (value == 1) {
			cur += 2;
			if (cur > 98) {
				cur = 99;
			}
		} else {
			cur -= 2;
			if (cur < 2) {
				cur = 1;
			}
		}
		NDK.setSonarGain(cur);
		updateGain();
	}

	private void updateDepth() {
		SonarInfo info = new SonarInfo();
		// A nonzero NDK result skips the whole update, so both labels keep their last text.
		if (NDK.getSonarInfo(info) != 0) {
			return;
		}

		// Depth is written only when the reading state is 0, with one decimal and the unit letter,
		// e.g. 12.34 in metric shows "12.3M".
		if (info.depth_reading_state == 0) {
			String sText = String.format("%.1f", info.water_depth);
			if (info.IsMetricUnit == 1) {
				sText += "M";
			} else {
				sText += "Ft";
			}
			if (mDepthBText != null) {
				mDepthBText.setText(sText);
			}
		}

		// range check is done in Celsius, the shown value keeps the device unit
		float temp = info.temperature;
		if (info.IsCelsiusUnit != 1) {
			temp = (info.temperature - 32.0f) * 5.0f / 9.0f;
		}
		String sText;
		// Outside -20 to 50 °C the label shows "00.0". Example in Fahrenheit: 68 becomes 20 °C and
		// shows "68.0℉", while 140 becomes 60 °C and shows "00.0℉".
		if ((temp <= -20.0f) || (temp >= 50.0f)) {
			sText = "00.0";
		} else {
			sText = String.format("%.1f", info.temperature);
		}

		if (info.IsCelsiusUnit == 1) {
			sText += "\u2103";
		} else {
			sText += "\u2109";
		}

		if (mTempBText != null) {
			mTempBText.setText(sText);
		}
	}

	private void updateWifiState() {
		if (mWifiImg == null) {
			return;
		}
		// While the service's connection timeout counter is positive it drops by one per call
		// (once a second from the alarm loop) and the disconnected icon is shown.
		if (FishService.getOb().nConnOutTime > 0) {
			FishService.getOb().nConnOutTime--;
			mWifiImg.setImageResource(R.drawable.wifi_b_d);
			return;
		}
		try {
			WifiManager wifiManger = (WifiManager) ContextUtil.getContext()
					.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

			// RSSI is mapped to levels 0..4: level 4 shows the strongest icon, 2 or 3 the middle
			// one, 0 or 1 the weakest. Any exception is printed and leaves the icon as it was.
			int level = WifiManager.calculateSignalLevel(
					wifiManger.getConnectionInfo().getRssi(), 5);

			if (level > 3) {
				mWifiImg.setImageResource(R.drawable.wifi_b_a);
			} else if (level > 1) {
				mWifiImg.setImageResource(R.drawable.wifi_b_b);
			} else {
				mWifiImg.setImageResource(R.drawable.wifi_b_c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateFrequency() {
		EDevType nDevicType = ConfigInfo.nDeviceType;
		int nType = NDK.getFrequencyWorkMode();
		// On SHIP and TBOX, modes 1 and 4 give 200K and modes 2 and 5 give 83K; any other mode
		// leaves the label and nFreType unchanged.
		if (nDevicType == EDevType.SHIP || nDevicType == EDevType.TBOX) {
			if (nType == FF788_WORK_MODE_SINGLE_200KHZ
					|| nType == FF788_WORK_MODE_ZOOM_200KHZ) {
				nFreType = 200;
				mFrequencyVText.setText("200K");
			} else if (nType == FF788_WORK_MODE_SINGLE_83KHZ
					|| nType == FF788_WORK_MODE_ZOOM_83KHZ) {
				nFreType = 83;
				mFrequencyVText.setText("83K");
			}
		} else {
			nFreType = 125;
			if (mFrequencyVText != null) {
				mFrequencyVText.setText("125K");
			}
		}
	}

	/**
	 * Shows and removes the head of the shared alarm queue on each call (once a second),
	 * preferring its own text over the type text. The hide timer is reset to 2.5 s each time, so a
	 * new entry within that time keeps the banner up.
	 */
	private void updateAlarmMsg(boolean isShow) {
		if (isShow) {
			if (FishService.getOb().mAlarm.size() > 0) {
				if (FishService.getOb().mAlarm.get(0).sText == null) {
					mAlarmMsgHint.setText(getText(FishService.getOb().mAlarm
							.get(0).nType));
				} else {
					mAlarmMsgHint
							.setText(FishService.getOb().mAlarm.get(0).sText);
				}
				mAlarmMsgHint.setVisibility(View.VISIBLE);
				FishService.getOb().mAlarm.remove(0);
				mHandler.removeMessages(MSG_HIDE_ALARM_VIEW);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALARM_VIEW, 2500);
			}
		} else {
			mAlarmMsgHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps an alarm type to its localized hint; unknown types give an empty string.
	 */
	private String getText(int nType) {
		Resources res = LanguageMg.getOb().getResources();
		if (nType == Define.PWMID_FISH) {
			return res.getString(R.string.switcher_fish_alarm_hint);
		} else if (nType == Define.PWMID_POWER) {
			return res.getString(R.string.switcher_battery_alarm_hint);
		} else if (nType == Define.PWMID_WATER) {
			return res.getString(R.string.switcher_depth_alarm_hint);
		}
		return "";
	}

	/**
	 * A "uimodel" change rebuilds the big sonar view in the remembered layout; every other setting
	 * type just reloads the button states.
	 */
	ISettingListener iSettingListener = new ISettingListener() {
		@Override
		public void onChange(String type) {
			if (type.equals("uimodel")) {
				if (ConfigInfo.mBigView == EViewType.sonar) {
					resetView(mCurrentView);
				}
			} else {
				loadData();
			}
		}
	};

	public static interface ISettingListener {
		public void onChange(String sType);
	}

	public void closeAll() {
		if (mAlarmPop != null && mAlarmPop.isShow()) {
			mAlarmPop.dismiss();
		}
	}

	/**
	 * Acts as a toggle: a click while the popup is shown dismisses it, otherwise a new popup is
	 * created and anchored at the alarm button's position and size.
	 */
	private void showAlarmPop() {
		if (mAlarmPop != null) {
			Log.i(TAG, "show = " + mAlarmPop.isShow());
			if (mAlarmPop.isShow()) {
				mAlarmPop.dismiss();
				return;
			}
		}
		mAlarmPop = new AlarmPop(ContextUtil.getContext());
		final int x = (int) mAlarmBtn.getX();
		final int y = (int) mAlarmBtn.getY();
		final int w = mAlarmBtn.getWidth();
		final int h = mAlarmBtn.getHeight();
		mAlarmPop.showPopWindow(mAlarmBtn, x, y, w, h, iSettingListener);
	}

	private void showFishCharPop() {
		// Any nonzero FISH_SYMBOLS value turns symbols off, and 0 turns them on with value 1.
		int data = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0);
		if (data == 0) {
			NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 1);
			mFishBtn.setImageResource(R.drawable.fish_on_btn);
		} else {
			NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);
			mFishBtn.setImageResource(R.drawable.fish_off_btn);
		}
	}

	private void showZoomPop() {
		if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
			return;
		}
		int speed = NDK.getZoomState();
		if (speed == 0) {
			NDK.onKey(Define.BTN_ZOOM);
			ConfigInfo.nSonarChannel = 2;
		} else {
			NDK.onKey(Define.BTN_ZOOM);
			ConfigInfo.nSonarChannel = 1;
		}
	}

	/**
	 * Toggles the sonar menu: cancels it if it is showing, otherwise opens a new one reporting
	 * changes to iSettingListener.
	 */
	private void showSonarMenuDailog() {
		if (mSonarMenuDialog != null && mSonarMenuDialog.isShowing()) {
			mSonarMenuDialog.cancel();
			return;
		}
		mSonarMenuDialog = new SonarMenuDialog(
				ContextUtil.getCurrentActivity());
		mSonarMenuDialog.showDialog(iSettingListener);
	}

	private void showNetSettingDailog() {
		if (mNetSettingDialog != null && mNetSettingDialog.isShowing()) {
			mNetSettingDialog.cancel();
			return;
		}
		mNetSettingDialog = new NetSettingDialog(
				ContextUtil.getCurrentActivity(), NetSettingDialog.ETypeLan);
		mNetSettingDialog.showDialog();
	}

	/**
	 * Opens only if none is showing, sized to half the screen width and height.
	 */
	private void showHelpDialog() {
		if (mHelpDialog != null && mHelpDialog.isShowing()) {
			return;
		}
		mHelpDialog = new HelpDialog(ContextUtil.getCurrentActivity());
		int width = ContextUtil.getWidth();
		int height = ContextUtil.getHeight();
		mHelpDialog.showDialog(width / 2, height / 2);
	}

	/**
	 * Only landscape maps to the landscape mode; every other orientation value counts as portrait.
	 */
	private int getViewMode() {
		int mode = FF788_VIEW_PORTRAIT_MODE;
		int curOrientation = ContextUtil.getContext().getResources()
				.getConfiguration().orientation;
		if (curOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mode = FF788_VIEW_LANDSCAPE_MODE;
		}
		return mode;
	}

	private void updateGpsCompass() {
	}

	/**
	 * The queue is capped at 100 entries and new notices are dropped while full. The handler is
	 * created if loadView has not run yet, but it is not started here.
	 */
	private void addNotice(String sText) {
		AlarmMsgInfo alarm = new AlarmMsgInfo();
		alarm.sText = sText;
		if (FishService.getOb().mAlarm.size() < 100) {
			FishService.getOb().mAlarm.add(alarm);
		}
		if (mHandler == null) {
			mHandler = new SonarHandler(ContextUtil.getContext()
					.getMainLooper());
		}
	}

	private void updateVoltage() {
		// NDK gives the voltage in 0.1 V units
		if (mVoltageText != null) {
			// Runs every 10 s from the battery loop; e.g. a reading of 125 shows "12.5V".
			mVoltageText.setText(String.format("%.1fV", NDK.getDevicePower() / 10.0f));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are never consumed here.
		return false;
	}

	@Override
	public void exit() {
		Log.i(TAG, "exit sonar ...");
	}

}
