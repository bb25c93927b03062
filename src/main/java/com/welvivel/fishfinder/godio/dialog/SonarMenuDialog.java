/*
 * Shows a three-tab menu dialog (sonar, setup and advanced) whose tab views all draw into the same
 * ScrollView and LinearLayout. nViewType holds the active tab as 1, 2 or 3. The click listener
 * loads the chosen view into the shared layout and then restyles the tabs with updateView. The
 * sonar view is built in the constructor, while the setup and advanced views are made on first use
 * and reused after. Those two report back through IDataChange, and both the close button and
 * onClose go through closeDialog, which notifies the SonarLayout listener.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.view.sonar.MenuAdvancedView;
import com.welvivel.fishfinder.godio.view.sonar.MenuSettingView;
import com.welvivel.fishfinder.godio.view.sonar.MenuSonarView;
import com.welvivel.fishfinder.godio.view.sonar.SonarLayout;

public class SonarMenuDialog extends Dialog {

	private TextView mSonarTag;
	private TextView mSettingTag;
	private RelativeLayout mAdvTag;
	private TextView mAdvText;
	private ImageButton mCloseBtn;
	private MenuSonarView mSonarView;
	private MenuSettingView mSettingView;
	private LinearLayout mLayout;
	private View mView;
	private Window window;
	private MenuAdvancedView mAdvancedView;
	private int nWidth, nHeigth;
	private int nViewType = 0;
	private Resources re;
	/**
	 * Set only in showDialog, so it is null until then.
	 */
	private SonarLayout.ISettingListener mListener;
	private ScrollView mScrollView;

	/**
	 * A click on the active tab returns before loading, so that view is not reloaded into the
	 * layout.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(mCloseBtn)) {
				closeDialog();
			} else if (v.equals(mSonarTag)) {
				if (nViewType == 1) {
					return;
				}
				nViewType = 1;
				// The sonar view is reused and reloaded each time its tab is chosen, with the
				// listener set again after loading.
				mSonarView.loadView(getContext(), mScrollView, mLayout, nWidth,
						nHeigth);
				mSonarView.setISettingListener(mListener);
				updateView(1);
			} else if (v.equals(mSettingTag)) {
				if (nViewType == 2) {
					return;
				}
				nViewType = 2;

				if (mSettingView == null) {
					mSettingView = new MenuSettingView();
				}
				mSettingView.loadView(getContext(), mScrollView, mLayout,
						nWidth, nHeigth);
				mSettingView.setDataChange(iChange);
				updateView(2);
			} else if (v.equals(mAdvTag)) {
				if (nViewType == 3) {
					return;
				}
				nViewType = 3;

				if (mAdvancedView == null) {
					mAdvancedView = new MenuAdvancedView();
				}
				mAdvancedView.loadView(getContext(), mScrollView, mLayout,
						nWidth, nHeigth);
				mAdvancedView.setDataChange(iChange);
				updateView(3);
			}
		}
	};
	/**
	 * onChange redraws the tab labels for the active tab; onClose closes like the close button.
	 */
	IDataChange iChange = new IDataChange() {

		@Override
		public void onChange() {
			updateView(nViewType);
		}

		@Override
		public void onClose() {
			closeDialog();
		}
	};

	public SonarMenuDialog(Context context) {
		super(context, R.style.dialog_style);
		initView();
	}

	private void initView() {
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.sonar_menu_view, null);
		mSonarTag = (TextView) mView.findViewById(R.id.sonar_tag);
		mSettingTag = (TextView) mView.findViewById(R.id.setting_tag);
		mAdvTag = (RelativeLayout) mView.findViewById(R.id.advanced_tag);
		mAdvText = (TextView) mView.findViewById(R.id.advanced_txt);
		mCloseBtn = (ImageButton) mView.findViewById(R.id.close_btn);
		mLayout = (LinearLayout) mView.findViewById(R.id.view_layout);
		mScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);

		mSonarTag.setText(LanguageMg.getOb().getString(R.string.menu_item_sonar));
		mSettingTag.setText(LanguageMg.getOb().getString(R.string.menu_item_setup));
		mAdvText.setText(LanguageMg.getOb().getString(R.string.menu_item_advanced));

		mSonarTag.setOnClickListener(listener);
		mSettingTag.setOnClickListener(listener);
		mAdvTag.setOnClickListener(listener);
		mCloseBtn.setOnClickListener(listener);

		// Portrait 1080 by 1920 gives 972 by 1440; landscape 1920 by 1080 gives 1280 by 810.
		if ((ContextUtil.getWidth() < ContextUtil.getHeight())){
			nWidth = ContextUtil.getWidth() - ContextUtil.getWidth() / 10;
			nHeigth = ContextUtil.getHeight() * 3 / 4;
		}else{
			nWidth = ContextUtil.getWidth() * 2 / 3;
			nHeigth = ContextUtil.getHeight() * 3 / 4;
		}

		// mListener is still null here because the constructor runs before showDialog, which
		// passes the real listener to this view.
		mSonarView = new MenuSonarView();
		mSonarView.loadView(getContext(), mScrollView, mLayout, nWidth, nHeigth);
		mSonarView.setISettingListener(mListener);
		// Marks the sonar tab active so its click returns early; updateView is not called, so tab
		// styles are not set here.
		nViewType = 1;
		super.setContentView(mView);
	}

	/**
	 * re is fetched anew on each call, so labels use whatever resources LanguageMg holds at that
	 * moment. All three tabs are reset, then only the nType tab is highlighted; other values leave
	 * all three plain.
	 */
	private void updateView(int nType) {
		re = LanguageMg.getOb().getResources();
		mSonarTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
		mSonarTag.setTextColor(Color.BLACK);
		mSonarTag.setText(re.getString(R.string.menu_item_sonar));
		mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
		mSettingTag.setTextColor(Color.BLACK);
		mSettingTag.setText(re.getString(R.string.menu_item_setup));
		mAdvTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
		mAdvText.setTextColor(Color.BLACK);
		mAdvText.setText(re.getString(R.string.menu_item_advanced));
		
		if (nType == 1) {
			mSonarTag.setBackgroundResource(R.drawable.sonar_setting_btn);
			mSonarTag.setTextColor(Color.argb(255, 13, 173, 222));
		} else if (nType == 2) {
			mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn);
			mSettingTag.setTextColor(Color.argb(255, 13, 173, 222));
		} else if (nType == 3) {
			mAdvTag.setBackgroundResource(R.drawable.sonar_setting_btn);
			mAdvText.setTextColor(Color.argb(255, 13, 173, 222));
		}
	}

	/**
	 * The size was fixed in initView; this applies it and hands the listener to the sonar view
	 * before showing.
	 */
	public void showDialog(SonarLayout.ISettingListener listener) {
		mListener = listener;
		if (mSonarView != null) {
			mSonarView.setISettingListener(mListener);
		}
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = nWidth;
		lp.height = nHeigth;
		window.setAttributes(lp);
		this.show();
	}

	/**
	 * The listener gets an empty string, where SensitivityPop sends "sensitivity"; nClickCount is
	 * reset to 10 as it is there.
	 */
	public void closeDialog() {
		if (mListener != null) {
			mListener.onChange("");
		}
		SonarLayout.nClickCount = 10;
		this.dismiss();
	}

	/**
	 * Implemented by this dialog for the setup and advanced views: onChange asks for the tab
	 * labels to be redrawn, onClose for the dialog to close.
	 */
	public interface IDataChange{
		public void onChange();
		public void onClose();
	}
}
