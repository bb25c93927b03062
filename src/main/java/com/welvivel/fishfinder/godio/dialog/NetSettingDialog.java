/*
 * Shows a two-tab dialog whose single ListView holds either the language options or one Wi-Fi row
 * that opens the system Wi-Fi settings. nViewType records the active tab. The tab click listener
 * switches it, updateView restyles both tabs for it, and loadLan or loadWifi refills the shared
 * mList before notifying mListAdapter. Row clicks are routed by nViewType: they either apply a
 * language, or leave for the settings screen and close the dialog. The window size is worked out
 * once in initView and applied only in showDialog, so a plain show() keeps the default window
 * size.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.adapter.NetListAdapter;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.wifi.WifiMg;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.HandlerMg;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.NetItemInfo;

import java.util.ArrayList;

public class NetSettingDialog extends Dialog {

	private static final String TAG = "NetSettingDialog";
	/**
	 * Tab codes held in nViewType and passed to updateView; any other value leaves both tabs plain
	 * and the language line unchanged.
	 */
	public static final int ETypeLan = 1;
	public static final int ETypeWiFi = 2;
	private Window window;
	private TextView mLanTag;
	private RelativeLayout mWiFiTag;
	private TextView mWiFiTxt;
	private ImageButton mCloseBtn;
	private ListView mListView;
	/**
	 * Backing list shared with mListAdapter; it is cleared and refilled in place, never replaced,
	 * so the adapter keeps reading the same object.
	 */
	private ArrayList<NetItemInfo> mList;
	private NetListAdapter mListAdapter;
	private TextView mLanText;
	private int nHeigth;
	private int nWidth;
	private int nViewType;
	private View mView;
	/**
	 * On the language tab the row position is taken as the language index, then the tab labels are
	 * redrawn and the rows refreshed; on any other tab every row opens Wi-Fi settings.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (nViewType == ETypeLan) {
				LanguageMg.getOb().updateResources(position);
				updateView(ETypeLan);
				mListAdapter.notifyDataSetChanged();
			} else {
				gotoWiFiSetting();
			}
		}

	};
	private int nClickInde = 0;


	/**
	 * Clicking the tab that is already active returns early, so its list is not reloaded.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.i("SonarView", "nViewType = "+nViewType);
			if (v.equals(mCloseBtn)) {
				dismiss();
			} else if (v.equals(mLanTag)) {
				if (nViewType == ETypeLan) {
					return;
				}
				nViewType = ETypeLan;
				updateView(ETypeLan);
				loadLan();
			} else if (v.equals(mWiFiTag)) {
				if (nViewType == ETypeWiFi) {
					return;
				}
				nViewType = ETypeWiFi;
				mList.clear();
				updateView(ETypeWiFi);
				loadWifi();
			}
		}
	};
	/**
	 * Only the no-data form reacts, refreshing the rows when UI_MSG_UPDATE_UI arrives.
	 */
	HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall() {

		@Override
		public void onCall(int msg, Object data) {

		}

		@Override
		public void onCall(int msg) {
			// the network list changed
			if (msg == HandlerMg.UI_MSG_UPDATE_UI) {
				mListAdapter.notifyDataSetChanged();
			}
		}

	};
	/**
	 * nType picks the opening tab, ETypeLan or ETypeWiFi; any other value opens on the language
	 * rows without highlighting a tab.
	 */
	public NetSettingDialog(Context context, int nType) {
		super(context, R.style.dialog_style);
		nViewType = nType;
		initView();
	}

	private void initView() {
		mView = LayoutInflater.from(getContext()).inflate(R.layout.net_setting_view, null);
		mLanTag = (TextView) mView.findViewById(R.id.lan_tag);
		mWiFiTag = (RelativeLayout) mView.findViewById(R.id.wifi_tag);
		mWiFiTxt = (TextView) mView.findViewById(R.id.wifi_txt);
		mCloseBtn = (ImageButton) mView.findViewById(R.id.close_btn);
		mListView = (ListView) mView.findViewById(R.id.list_view);
		mLanText = (TextView) mView.findViewById(R.id.lan_txt);

		mLanTag.setOnClickListener(listener);
		mWiFiTag.setOnClickListener(listener);
		mCloseBtn.setOnClickListener(listener);

		// Size example: landscape 1920 wide by 1080 high gives nWidth 1080 and nHeigth 864;
		// portrait 1080 by 1920 keeps nWidth 1080 and gives nHeigth 960.
		nHeigth = ContextUtil.getHeight();
		nWidth = ContextUtil.getWidth();
		if (nHeigth < nWidth) {
			nWidth = nHeigth;
			nHeigth = nHeigth * 4 / 5;
		} else {
			nHeigth = nHeigth / 2;
		}
		
		mList = new ArrayList<NetItemInfo>();
		mListAdapter = new NetListAdapter(getContext(), mList, listener);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(itemListener);

		// Saved language index under "language_key", 0 when none is stored, handed to the adapter
		// before any rows load.
		int languageType = SharePreference.getOb().getIntConfig(
				"language_key", 0);
		mListAdapter.nLanId = languageType;

		ConfigInfo.eConnType = EConnType.bt;
		updateView(nViewType);
		// The list starts with the rows of the tab that nType selects.
		if (nViewType == ETypeWiFi) {
			loadWifi();
		} else {
			loadLan();
		}
		super.setContentView(mView);
	}

	/**
	 * Starts the system Wi-Fi settings screen from the current activity, then closes this dialog.
	 */
	private void gotoWiFiSetting() {
		Activity activity = ContextUtil.getCurrentActivity();
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		closeDialog();
	}

	/**
	 * Builds one row whose label joins the localized setup text with the SSID WifiMg reports as
	 * connected; nLevel 3 and empty capabilities are fixed for this row.
	 */
	private void loadWifi() {
		mList.clear();
		NetItemInfo item = new NetItemInfo();
		item.SSID = "Wi-Fi " +LanguageMg.getOb().getString(R.string.menu_item_setup)+" --> "+WifiMg.getOb().getConnectWifiSsid();
		item.nLevel = 3;
		item.sCapabilities = "";
		mList.add(item);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * If LanguageMg returns null the current rows stay as they are; otherwise there is one row per
	 * option in option order, so a row's position equals the index passed to updateResources on
	 * click.
	 */
	private void loadLan() {
		ArrayList<String> list = LanguageMg.getOb().getLanguageOptions();
		if (list != null) {
			mList.clear();
			for (int i = 0; i < list.size(); i++) {
				NetItemInfo item = new NetItemInfo();
				item.nType = 0;
				item.SSID = list.get(i);
				mList.add(item);
			}
			mListAdapter.notifyDataSetChanged();
			Log.i(TAG, "loadWifi size = " + mList.size());
		}

	}

	/**
	 * Resets both tabs to the plain style and relabels them from LanguageMg's current resources,
	 * then highlights the tab for nType. The language tab also shows the saved language name and
	 * passes its index to the adapter as nLanId.
	 */
	private void updateView(int nType) {
		Resources resources = LanguageMg.getOb().getResources();
		String lanTxt = resources.getString(R.string.switcher_language);
		mLanTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
		mLanTag.setTextColor(Color.BLACK);
		mLanTag.setText(lanTxt);

		mWiFiTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
		mWiFiTxt.setTextColor(Color.BLACK);
		mWiFiTxt.setText(LanguageMg.getOb().getResources().getString(R.string.wifi));

		if (nType == ETypeLan) {
			mLanTag.setBackgroundResource(R.drawable.sonar_setting_btn);
			mLanTag.setTextColor(Color.argb(255, 13, 173, 222));

			// get(id) needs the saved index to lie inside the options list.
			int id = SharePreference.getOb().getIntConfig(
					"language_key", 0);
			String text = lanTxt +" : "+ LanguageMg.getOb().getLanguageOptions().get(id);
			mLanText.setText(text);
			mListAdapter.nLanId = id;
		} else if (nType == ETypeWiFi) {
			mWiFiTag.setBackgroundResource(R.drawable.sonar_setting_btn);
			mWiFiTxt.setTextColor(Color.argb(255, 13, 173, 222));
			mLanText.setText("");
		}
	}

	/**
	 * lp.width drops one twelfth of nWidth, e.g. 1080 gives 990 pixels.
	 */
	public void showDialog() {
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = nWidth - nWidth/12;
		lp.height = nHeigth;
		window.setAttributes(lp);
		this.show();
	}

	public void closeDialog() {
		this.dismiss();
	}

	/**
	 * The close button and closeDialog both end here.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		Log.i(TAG, "net setting dialog dismiss ...");
	}

}
