/*
 * Runs the start screen of the fish finder: on first launch it picks a language from the system
 * locale, then wires four buttons for live connect, demo, help and network settings. On resume it
 * registers iNotice under "conn_dev" and "user_pro" with UINotice, and then runs either the
 * permission check or the version-based authorization and auto-connect path, chosen by isGoogle. A
 * connect goes through connDev, which may first rename the device's Wi-Fi on a worker thread whose
 * result comes back through HandlerMg messages to call. Otherwise it calls FishService.onConnect,
 * and the outcome arrives as an rc code in iNotice. There rc 1 caches the SSID and opens
 * MainActivity, rc 0 opens the master settings dialog, and -1, 2 and -2 open the Wi-Fi dialog.
 * conn_state blocks overlapping connects, and the static fields nRequestCode, sUpdateResult and
 * nShowWiFiSetting carry state between threads and instances.
 */
package com.welvivel.fishfinder.godio.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.godio.dialog.ConfirmDialog;
import com.welvivel.fishfinder.godio.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.godio.dialog.NetOpenDialog;
import com.welvivel.fishfinder.godio.dialog.NetSettingDialog;
import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.wifi.WifiMg;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.HandlerMg;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.RequestByHttpPost;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.godio.view.WelvivelProgressView;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class ProductActivity extends Activity{
	
	private static final String   TAG           = "ProductActivity";
	private Button   mDevicsBtn,mDemoBtn,mHelpBtn,mNetSettingBtn;
	private WelvivelProgressView	mProgressView;
	private MasterSettingDialog mDialog;
	private NetSettingDialog    mNetSettingDialog;
	private ConfirmDialog       mPermissionDialog;
	private NetOpenDialog       mConfirmDialog;
	private ConfirmDialog       mFDDevIdDialog;
	private AuthorizationDialog mAuthorizationDialog;
	/**
	 * Chooses the startup path: true checks and requests runtime permissions, while false runs the
	 * version-based authorization dialog and the saved-Wi-Fi auto-connect in onResume and connDev.
	 */
	private boolean isGoogle                   = true;
	/**
	 * Installed in onResume through setILanCall, so a language change relabels the three main
	 * buttons at once; the network settings button keeps its text.
	 */
	LanguageMg.ILanguageCall iLanguageCall		 = new LanguageMg.ILanguageCall(){

		@Override
		public void onLanguage(int nLangId) {
			 Resources resources = LanguageMg.getOb().getResources();
		      
		      mDevicsBtn.setText(resources.getString(R.string.fish_finding));
		      mDemoBtn.setText(resources.getString(R.string.fish_demo));
		      mHelpBtn.setText(resources.getString(R.string.help));
		      
		}
		
	};
	private ImageView               mUserHintImg;
	/**
	 * True from the start of connDev until the next int notice from UINotice; while set, further
	 * fish-finding and demo clicks are ignored.
	 */
	private boolean conn_state = false;
	/**
	 * Receives delayed messages posted through HandlerMg with this callback; the Object overload
	 * does nothing.
	 */
	HandlerMg.IMsgCall call = new HandlerMg.IMsgCall(){

		@Override
		public void onCall(int nMsgId) {
			// UI_MSG_UPDATE_WIFI_NAME shows the rename result. It opens Wi-Fi settings 2000 ms later only after
			// updateWiFiName has set nShowWiFiSetting.
			if(nMsgId == HandlerMg.UI_MSG_UPDATE_WIFI_NAME){
				Toast.makeText(ProductActivity.this, sUpdateResult, Toast.LENGTH_LONG).show();
				if(nShowWiFiSetting == 1){
					HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_GOTO_WIFI_SETTING, 2000, call);
				}
			}else if(nMsgId == HandlerMg.UI_MSG_GOTO_WIFI_SETTING){
				gotoWiFiSetting();
			}else if(nMsgId == 24){
				isShowAuth(true);
			}
		}

		@Override
		public void onCall(int nMsgId, Object obj) {
			
		}
		
	};
	
	View.OnClickListener listener	 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the four fields, so a click from any other
			// view does nothing.
			if(v.equals(mDevicsBtn)){
				connDev();
			}else if(v.equals(mDemoBtn)){
				if(conn_state)return;
				mProgressView.setVisibility(View.VISIBLE);
				
				// Demo data is loaded before onConnect so the service has something to play. The
				// result still comes back as a conn_dev notice, and because eConnType is demo, rc
				// 1 skips the SSID caching.
				FishService.getOb().setDemoData();
				ConfigInfo.eConnType	= EConnType.demo;
				FishService.getOb().onConnect(ConfigInfo.eConnType);
				
			}
			else if(v.equals(mNetSettingBtn)){
				showNetSettingDailog(NetSettingDialog.ETypeLan);
		    }
			else if(v.equals(mHelpBtn)){
				// Help stops conn_dev notices from reaching this screen while it is covered;
				// onResume registers again on return.
				UINotice.getOb().unRegister("conn_dev");
				  Intent intent=new Intent();
				  intent.setClass(ProductActivity.this, HelpActivity.class);
				  startActivity(intent);
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "frist_lan" is 0 only until the first launch completes. The locale mapping runs once and
		// stores 1, so later launches keep whatever language LanguageMg already holds.
		int nFristLan = SharePreference.getOb().getIntConfig("frist_lan", 0);
		if(nFristLan == 0){
			Locale l      = Locale.getDefault();
			String lan    = l.getLanguage();
			int nLanId    = LanguageMg.getOb().locleToId(lan);
			LanguageMg.getOb().updateResources(nLanId);
			SharePreference.getOb().setIntConfig("frist_lan", 1);
		}
		setContentView(R.layout.product);
		super.onCreate(savedInstanceState);
		mDevicsBtn      		= (Button) findViewById(R.id.devices_btn);
		mDemoBtn		 		= (Button) findViewById(R.id.demo_btn);
		mHelpBtn		 		= (Button) findViewById(R.id.help_btn);
		mProgressView			= (WelvivelProgressView) findViewById(R.id.conn_progress);
		mNetSettingBtn		 	= (Button) findViewById(R.id.net_setting_btn);
		mUserHintImg        	= (ImageView) findViewById(R.id.user_hint_img);
		
	
		mNetSettingBtn.setOnClickListener(listener);
		mDemoBtn.setOnClickListener(listener);
		mDevicsBtn.setOnClickListener(listener);
		mHelpBtn.setOnClickListener(listener);
	
		// Every creation resets the shared connection state and clears the static refusal flag.
		// Permission requests can still stay suppressed by the persisted "auth_user_np" flag
		// checked in requestPermission.
		ConfigInfo.eConnState	= EConnState.disconnect;
		nRequestCode            = 0;
		// An "auth_user" value of -1 marks a declined authorization, so no delayed prompt is
		// posted for it.
		if(isGoogle == false && SharePreference.getOb().getIntConfig("auth_user", 0) != -1){
			HandlerMg.getOb().sendUIMessage(24, 600, call);
		}

	}
	
	private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * checkPermission needs all seven of these granted, and requestPermission asks for all of them
	 * together under PERMISSION_REQUEST_CODE.
	 */
	private static final String[] NEEDED_PERMISSIONS = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.INTERNET,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
	};
	/**
	 * Set to 1 when the user refuses; checkPermission then reports true and requestPermission does
	 * nothing. Being static, it outlives this instance until the next onCreate or permission
	 * result.
	 */
	private static int nRequestCode          = 0;
	private static String sUpdateResult         = "";
	/**
	 * Set to 1 by the rename thread and not reset afterwards, so each later rename result also
	 * schedules the Wi-Fi settings screen.
	 */
	private static int nShowWiFiSetting  = 0;
	/**
	 * The loop does not stop early; one missing permission is enough to make the result false.
	 */
	private boolean checkPermission() {
		if(nRequestCode == 1){
			return true;
		}
		boolean isPrmissionOk = true;
		for (String Permission : NEEDED_PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(ProductActivity.this, Permission)!= PackageManager.PERMISSION_GRANTED) {
				isPrmissionOk = false;
			}
		}
		return isPrmissionOk;
	}

	/**
	 * Skips the system prompt in three cases: a refusal earlier in this process, a stored refusal
	 * ("auth_user_np" 1), or a declined authorization ("auth_user" -1).
	 */
	private void requestPermission() {
		if(nRequestCode == 1){
			return;
		}
		int nAuth  = SharePreference.getOb().getIntConfig("auth_user", 0);
		int nNopre = SharePreference.getOb().getIntConfig("auth_user_np", 0);
		if(nNopre == 1 || nAuth == -1){
			return;
		}
		ActivityCompat.requestPermissions(ProductActivity.this, NEEDED_PERMISSIONS,PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Cleared for any result and set again only on refusal. An empty grantResults, as from an
		// interrupted request, counts as all granted because the loop never runs.
		nRequestCode     = 0;
		if (requestCode == PERMISSION_REQUEST_CODE) {
			boolean isAllGranted = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if (!isAllGranted) {
				// remember the refusal so permissions are not requested again
				nRequestCode = 1;
				SharePreference.getOb().setIntConfig("auth_user_np", 1);
			}
			return;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	 protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Registration happens on every resume because help and gotoMainActivity unregister these
		// ids before leaving.
		UINotice.getOb().onRegister("conn_dev", iNotice);
		UINotice.getOb().onRegister("user_pro", iNotice);
		LanguageMg.getOb().setILanCall(iLanguageCall);
		conn_state = false;
		ContextUtil.setCurrentActivity(this);
		mProgressView.setVisibility(View.INVISIBLE);
	
	    Resources resources = LanguageMg.getOb().getResources();
	      
	    mDevicsBtn.setText(resources.getString(R.string.fish_finding));
	    mDemoBtn.setText(resources.getString(R.string.fish_demo));
	    mHelpBtn.setText(resources.getString(R.string.help));
	    // Defaults to 1, so the hint image shows on the first resume only; storing 0 hides it on
	    // every later resume.
	    int nSHint = SharePreference.getOb().getIntConfig("show_user_hint", 1);
		if(nSHint == 1){
			mUserHintImg.setVisibility(View.VISIBLE);
			SharePreference.getOb().setIntConfig("show_user_hint", 0);
		}else{
			mUserHintImg.setVisibility(View.GONE);
		}
		
		// On this path a pending authorization stops the resume. Otherwise auto-connect needs
		// three things: a stored connection type equal to wifi_UDP's value (default 1), the saved
		// SSID present in the scan list, and autoConn still true.
		if (isGoogle == false) {
			boolean isShowAuth = isShowAuth(false);
			if(isShowAuth){
				return;
			}
			int nType =    SharePreference.getOb().getIntConfig("conn_type_key", 1);
			if (nType == EConnType.wifi_UDP.getValue()) {
				boolean isCheckWifi = loadWifi();
				if (isCheckWifi          &&  ConfigInfo.autoConn) {
					connDev();
				}
			}

		} else {
			if (!(checkPermission())){
				requestPermission();
				return;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The singletons would otherwise keep this screen's listeners after it is gone.
		UINotice.getOb().unRegister("conn_dev");
		UINotice.getOb().unRegister("user_pro");
		LanguageMg.getOb().onDestory();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home stops the service and sets autoConn again, so the next resume may
		// auto-connect; the key is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			//stop conn wifi;
			FishService.getOb().exit();
			ConfigInfo.autoConn    = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	 /**
	  * Returns early when authorization was declined or the dialog is already up. Its size follows
	  * the screen, e.g. 1080x1920 gives 930 by 480.
	  */
	 private void showPermissionDialog() {
			int nAuth  = SharePreference.getOb().getIntConfig("auth_user", 0);
			if(nAuth == -1){
				return;
			}
			if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
				return;
			}
			mPermissionDialog = new ConfirmDialog(this);
			mPermissionDialog.hideCancel();
			String strMessage = LanguageMg.getOb().getString(R.string.permisson_hint);
			int nWidth        = ContextUtil.getWidth()- 150;
			int nHeight       = ContextUtil.getHeight()/4;
			mPermissionDialog.showDialog(strMessage, null, nWidth,nHeight);
		}
	ConfirmDialog.IConfirmDialog fdConfirmDialog = new ConfirmDialog.IConfirmDialog(){

		@Override
		public void onConfirm() {
			FishService.getOb().exit();
		}

		@Override
		public void onCancel() {
			
		}
		
	};
	   /**
	    * Returns true only when a rename request was started; connDev then stops without
	    * connecting, and the user reconnects after the device restarts its Wi-Fi.
	    */
	   private boolean checkWiFiName(){
		   

		   String strName = WifiMg.getOb().getConnectWifiSsid();
		   if(strName     == null || strName.equals("")){
			 
			   return false;
		   }
			// The new name keeps everything after the first five characters, e.g. "T-POD1234"
			// becomes "GODIO1234". An exception while building or sending it is caught and counts
			// as no rename.
			if (strName.indexOf("T-POD") > -1) {
				try {
					String ssid      = "GODIO" + strName.substring(5, strName.length());
					 String strMessage = LanguageMg.getOb().getString(R.string.update_wifi_name_ing);
					 Toast.makeText(ProductActivity.this, strMessage,   Toast.LENGTH_LONG).show();
					 
					updateWiFiName("http://" + SharePreference.getOb().getStringConfig(SharePreference.DEVICE_HOST_KEY, "192.168.1.1") + ":80/npapply.cgi", ssid);
					Log.i(TAG, "ssid==" + ssid);
					return true;
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}else if(strName.indexOf("SonarPhone") > -1){
				try {
					String ssid = "GODIO" + strName.substring(10, strName.length());
					 String strMessage = LanguageMg.getOb().getString(R.string.update_wifi_name_ing);
					 Toast.makeText(ProductActivity.this, strMessage,   Toast.LENGTH_LONG).show();
					 
					updateWiFiName("http://" + SharePreference.getOb().getStringConfig(SharePreference.DEVICE_HOST_KEY, "192.168.1.1") + ":80/npapply.cgi", ssid);
					Log.i(TAG, "ssid==" + ssid);
					return true;
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}else if(strName.indexOf("SONARPHONE") > -1){
				try {
					String ssid = "GODIO" + strName.substring(10, strName.length());
					 String strMessage = LanguageMg.getOb().getString(R.string.update_wifi_name_ing);
					 Toast.makeText(ProductActivity.this, strMessage,   Toast.LENGTH_LONG).show();
					 
					// Same as the branch above, except for the default host used when none is
					// stored under DEVICE_HOST_KEY.
					updateWiFiName("http://" + SharePreference.getOb().getStringConfig(SharePreference.DEVICE_HOST_KEY, "192.168.1.254") + ":80/npapply.cgi", ssid);
					Log.i(TAG, "ssid==" + ssid);
					return true;
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}
	   return false;
	   }
	   /**
	    * Sends two POSTs in order on a new thread, Setup with the new SSID and then CommitSetup. A
	    * failure of either is only logged, so the toast and the later settings jump happen even if
	    * both requests fail.
	    */
	   private void updateWiFiName(final String url, final String strSsid) {
			try {
				Thread fTh       = new Thread() {
					@Override
					public void run() {
						// The parameter lists stay empty; the action and SSID travel in the query
						// string.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
						String str       = url + "?action=Setup&SSID1=" + strSsid;
						try {
							RequestByHttpPost.doPost(params, str);
						} catch (Exception e) {
							e.printStackTrace();
							Log.i(TAG,"sonar error = " + e.toString());
						}
						List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>(1);
						str = url + "?action=CommitSetup";
						try {
							RequestByHttpPost.doPost(params2, str);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// These statics are written on the worker thread and read on the UI thread
						// when UI_MSG_UPDATE_WIFI_NAME arrives 10 ms later.
						nShowWiFiSetting = 1;
						sUpdateResult   = LanguageMg.getOb().getString(R.string.update_wifi_name);
						sUpdateResult += strSsid;
					
						HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_WIFI_NAME, 10, call);
					}
				};
				fTh.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		private void gotoWiFiSetting(){
			// Uses the activity stored by ContextUtil, which onResume sets to this screen.
			ContextUtil.getCurrentActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		
		}
		private void gotoMainActivity(){
			// go to mainactiviy,
		    Log.i(TAG,"sonar goMainActivity...");
		    // Unregistering first keeps this screen from reacting to connection notices while
		    // MainActivity is in front.
		    UINotice.getOb().unRegister("user_pro");
			UINotice.getOb().unRegister("conn_dev");
			        
			ConfigInfo.eConnState	= EConnState.connect;
		    Intent intent           = new Intent();
			intent.setClass(ProductActivity.this, MainActivity.class);
			startActivity(intent);
		
		}
		
		
		 UINotice.IUINotice iNotice = new UINotice.IUINotice() {

				@Override
				public void onNotice(String strNoticeID, long lValue, double dValue, String strName) {

				}



				@Override
				public void onNotice(String strNoticeID, int rc) {
					Log.i("Sonar", "sonar rc="+rc);
					// Any int notice ends the pending connect, whatever the rc, so the buttons
					// work again.
					conn_state = false;
					 if(strNoticeID.equals("conn_dev")){
						 if(rc == -1){
							 //rc = -1 show wifi setting for user;
							 openNetDialog();
							 	
						 }else if(rc == 0){
							 //rc=0 open setting dialog;
							// show setting dailog for user;
							if (mDialog != null && mDialog.isShowing()) {
								   return;
							 }
							mDialog = new MasterSettingDialog(ProductActivity.this,0);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.showDialog();
							// Apart from onResume, the progress view is hidden only here and in
							// openNetDialog; rc 1 leaves it showing as the screen is left.
							mProgressView.setVisibility(View.INVISIBLE);
							 // show settting dailog;
						 }else if(rc == 1){
							 
							 //rc=1 goto main activity;
							// if conn by wifi then cache; wifi -name;
							 if(ConfigInfo.eConnType == EConnType.wifi_UDP){
								 // The cached SSID is what loadWifi later looks for in the scan
								 // list before auto-connecting.
								 String pName = WifiMg.getOb().getConnectWifiSsid();
								 
								 SharePreference.getOb().setStringConfig("default_wifi", pName);
								 
							 }
							 
							
							 
							 gotoMainActivity();
						 }else if(rc == 2 || rc ==-2){
							 openNetDialog();
						 }
					 }else if(strNoticeID.equals("user_pro")){
						 // A "user_pro" notice re-runs the permission request, which still
						 // respects the refusal flags.
						 requestPermission();
					 }
				    
				}

				@Override
				public void onNotice(String strNoticeID, Object obj) {
					
				}
				
			};
	
			
			
			/**
			 * All three actions stop the service; only confirm then opens the system Wi-Fi
			 * settings.
			 */
			NetOpenDialog.IConfirmDialog iConfirmDialog = new NetOpenDialog.IConfirmDialog(){

				@Override
				public void onConfirm() {
					//open wifi setting;
					FishService.getOb().exit();
					gotoWiFiSetting();
				}

				@Override
				public void onCancel() {
					FishService.getOb().exit();
					mConfirmDialog.dismiss();
				}

				@Override
				public void onClose() {
					FishService.getOb().exit();
				}
				
			};
			
			private void openNetDialog() {
				// A second failure notice while the dialog is open does not stack another one.
				if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
							return;
				}
				mProgressView.setVisibility(View.GONE);
				mConfirmDialog				      = new NetOpenDialog(ProductActivity.this);
				
				String  strName       = LanguageMg.getOb().getString(R.string.wifi);
			    String  strMessage    = LanguageMg.getOb().getString(R.string.conn_out_time);
			    // The message is the timeout text, a newline, the default-connection text and the
			    // Wi-Fi label.
			    strMessage += "\n";
			    strMessage += LanguageMg.getOb().getString(R.string.default_conn);
				strMessage += strName;
				mConfirmDialog.setCanceledOnTouchOutside(false);

				//set ok;
				String  strText       = LanguageMg.getOb().getString(R.string.wifi);
				strText              += LanguageMg.getOb().getString(R.string.setting);
				mConfirmDialog.setOkText(strText);
				strText               = LanguageMg.getOb().getString(R.string.cancel);
				mConfirmDialog.setCancelText(strText);
				
				mConfirmDialog.showDialog(strMessage,iConfirmDialog);
			}
			
			private void connDev(){
				if(conn_state){
					Log.e(TAG, "connDev conn_state==true ...");
					return;
				}
				
				// The authorization or permission step runs first but does not stop the connect;
				// it continues either way.
				if(isGoogle == false){
					isShowAuth(true);
				}else{
					if (!(checkPermission())){
						requestPermission();
					}
				}
				
				// Set before the rename check so a second tap during it is ignored, and cleared
				// again if a rename was started.
				conn_state = true;
				boolean isRename = checkWiFiName();
				if(isRename){
					conn_state = false;
					return;
				}
			
				// Clearing autoConn stops onResume from auto-connecting again after a manual
				// attempt.
				ConfigInfo.autoConn = false;
				mProgressView.setVisibility(View.VISIBLE);
				ConfigInfo.eConnType	= EConnType.wifi_UDP;
				FishService.getOb().onConnect(ConfigInfo.eConnType);
				
			}
				
				private void showNetSettingDailog(int nType){
					// The button toggles the dialog: a press while it is showing cancels it
					// instead of opening a new one.
					if(mNetSettingDialog != null && mNetSettingDialog.isShowing()){
						mNetSettingDialog.cancel();
						return;
					}
					mNetSettingDialog = new NetSettingDialog(ContextUtil.getCurrentActivity(),nType);
					mNetSettingDialog.showDialog();
				}
				/**
				 * Compares the stored "auth_user" with the app's versionCode. A mismatch other
				 * than -1 means authorization is due: it returns true and, if asked, shows the
				 * dialog. A match runs the permission check and returns false, and so does -1. If
				 * the lookup fails the code stays 0, which equals the stored default, e.g.
				 * versionCode 12 with nothing stored returns true.
				 */
				private boolean isShowAuth(boolean nShow){
					PackageManager nManager = ProductActivity.this.getPackageManager();
					int nVersionCode        = 0;
					try {
					    PackageInfo nInfo   = nManager.getPackageInfo(getPackageName(), 0);
					    nVersionCode        = nInfo.versionCode;
					    
					} catch (PackageManager.NameNotFoundException e) {
					    e.printStackTrace();
					}
					
					int nAuth  = SharePreference.getOb().getIntConfig("auth_user", 0);
					if(nAuth !=  nVersionCode){
						//show auth
					    if(nShow == true){
					    	if(nAuth != -1){
								showAuthDialog();
							}
					    }
						
						return nAuth != -1;
					}else{
						if (!(checkPermission())){
					       	requestPermission();
					    }
					}
					return false;
				}
				private void showAuthDialog(){

					// Guards against opening a second authorization dialog on top of one already
					// showing.
					if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()) {
						return;
					}
					mAuthorizationDialog = new AuthorizationDialog(ProductActivity.this);
					mAuthorizationDialog.showDialog();
					mAuthorizationDialog.setCanceledOnTouchOutside(false);
					}
			   /**
			    * Returns true only when the SSID saved after a successful connect is in the
			    * current scan list as an exact, case-sensitive match; entries with a blank SSID
			    * are skipped.
			    */
			   private boolean loadWifi(){
				   String strName = SharePreference.getOb().getStringConfig("default_wifi", "");
				   if(strName == null || strName.equals("")){
					   return false;
				   }
				   List<ScanResult> result = WifiMg.getOb().getWifiList();
				   if(result == null)return false;
					for (int i = 0; i < result.size(); i++) {
						ScanResult info = result.get(i);
						if(info.SSID      == null || info.SSID.equals("")){
							continue ;
						}
						Log.i("Sonar", "Sonar ssid:" +info.SSID + "," +strName + ";");
						if(info.SSID.equals(strName)){
							return true;
						}
						
					}
				   return false;
			   }
}
