/*
 * Schedules callbacks by integer key. sendUIMessage wraps the key, callback and optional payload
 * in a HandlerInfo and posts it, after a delay, to a handler on the main looper. UIHandler then
 * calls the matching onCall overload. sendMessage posts the same kind of message to a handler on
 * its own background HandlerThread. Each post first cancels any pending message with the same key.
 */
package com.welvivel.fishfinder.godio.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * 异步handler管理
 */
public class HandlerMg {

	public  static final int UI_MSG_WELCOME = 1;
	public  static final int UI_MSG_PRODUCT = 2;
	public  static final int UI_MSG_ADD_MAP = 3;
	public  static final int TEST = 100;

	public  static final int UI_MSG_ADD_SONAR = 6; // 添加到sonar列表
	public  static final int UI_MSG_UPDATE_UI = 7;
	public  static final int UI_MSG_LOSE_MASTER = 8;
	public  static final int UI_MSG_TO_SONAR_VIEW = 10; // 跳转到sonarview
	public  static final int UI_MSG_TO_MAP_VIEW = 11;

	public  static final int UI_MSG_ADD_VIDEO = 20; // 添加到video列表
	public  static final int UI_MSG_TO_VIDEO_VIEW = 21;
	public  static final int UI_MSG_UPDATE_WIFI_NAME = 22;
	public  static final int UI_MSG_GOTO_WIFI_SETTING = 23;
	public  static final int UI_MSG_HINT_PERMISSION = 24;
	
	private ArrayList<HandlerInfo> mList = new ArrayList<HandlerInfo>();
	private UIHandler mUIHandler;
	private BackHandler mHandler;
	private HandlerThread mThread;
	private static HandlerMg instance;

	/**
	 * Lazily creates the single instance. The constructor reads the main looper from ContextUtil's
	 * stored Application, so that Application must already exist.
	 */
	public static HandlerMg getOb() {
		if (instance == null) {
			instance = new HandlerMg();
		}
		return instance;
	}

	public HandlerMg() {
		mUIHandler = new UIHandler(ContextUtil.getContext().getMainLooper());
		mThread = new HandlerThread("back_handler_thread");
		mThread.start();
		mHandler = new BackHandler(mThread.getLooper());
	}

	/**
	 * removeMessages drops a still-pending message with this key, so rapid repeats collapse into
	 * one call that fires nWaitTime ms after the last one.
	 */
	public void sendUIMessage(int nKey, int nWaitTime, IMsgCall call) {
		Log.i("sonar", "key = "+nKey);
		HandlerInfo mInfo = new HandlerInfo();
		mInfo.mCall = call;
		mInfo.nKey = nKey;
		Message mMsg = new Message();
		mMsg.what = nKey;
		mMsg.obj = mInfo;
		mUIHandler.removeMessages(nKey);
		mUIHandler.sendMessageDelayed(mMsg, nWaitTime);
	}

	/**
	 * Works like the overload above but also carries ob, which UIHandler passes to onCall(type,
	 * ob).
	 */
	public void sendUIMessage(int nKey, int nWaitTime, Object ob, IMsgCall call) {
		HandlerInfo mInfo = new HandlerInfo();
		mInfo.mCall = call;
		mInfo.nKey = nKey;
		mInfo.ob = ob;
		Message mMsg = new Message();
		mMsg.what = nKey;
		mMsg.obj = mInfo;
		mUIHandler.removeMessages(nKey);
		mUIHandler.sendMessageDelayed(mMsg, nWaitTime);
	}

	public void sendMessage(int nKey, int nWaitTime, IMsgCall call) {
		HandlerInfo mInfo = new HandlerInfo();
		mInfo.mCall = call;
		mInfo.nKey = nKey;
		Message mMsg = new Message();
		mMsg.what = nKey;
		mMsg.obj = mInfo;
		mHandler.removeMessages(nKey);
		mHandler.sendMessageDelayed(mMsg, nWaitTime);
	}

	/**
	 * Removes every list entry with nKey. The i-- keeps the index on the element that shifted into
	 * the removed slot. Returns the callback of the last match, or null if none matches.
	 */
	public IMsgCall getCall(int nKey) {
		IMsgCall call = null;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).nKey == nKey) {
				call = mList.get(i).mCall;
				mList.remove(i);
				i--;
			}
		}
		return call;
	}

	public class UIHandler extends Handler {

		public UIHandler(Looper mMainloop) {
			super(mMainloop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null payload selects the one-argument onCall and any other payload the
			// two-argument one. A null callback is skipped.
			HandlerInfo mInfo = (HandlerInfo) msg.obj;
			if (mInfo.ob == null) {
				if (mInfo.mCall != null) {
					mInfo.mCall.onCall(mInfo.nKey);
				}
			} else {
				if (mInfo.mCall != null) {
					mInfo.mCall.onCall(mInfo.nKey, mInfo.ob);
				}
			}
		}

	}

	public class BackHandler extends Handler {

		public BackHandler(Looper mMainloop) {
			super(mMainloop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	public class HandlerInfo {
		public IMsgCall mCall;
		public int nKey;
		public Object ob;
	}

	public interface IMsgCall {
		public void onCall(int type);

		public void onCall(int type, Object ob);
	}

}
