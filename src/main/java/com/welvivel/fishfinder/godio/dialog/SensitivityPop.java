/*
 * Shows a popup slider for sonar gain, read from and written to NDK. The bar keeps progress 0 to
 * 99 while its text shows one higher as a percent, so progress 49 reads "50%". The minus and plus
 * buttons apply a change at once. Dragging applies it 50 ms after release through mHandler, and
 * both paths then call the listener with "sensitivity". The view fields stay null until
 * showPopWindow, which rebuilds the popup on every call.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.view.PSeekBar;
import com.welvivel.fishfinder.godio.view.sonar.SonarLayout;
import com.welvivel.fishfinder.ndk.NDK;

public class SensitivityPop {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private LayoutInflater inflater;
	private View view;
	private SonarLayout.ISettingListener mListener;
	private int nWidth;
	private PSeekBar mBar;
	private TextView mAddBtn;
	private TextView mMinusBtn;
	private TextView mButtonText;
	private static final int MSG_UPDATE_PROGRESS = 1;
	private int nProgress;
	
	public SensitivityPop(Context context) {
		mContext = context;
	}

	/**
	 * Width is the seek_left_bg bitmap's width capped at 780 pixels; the height comes from the
	 * caller.
	 */
	private void initPopWindow(int height) {
		inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.pop_sensitivity, null);
		mBar = (PSeekBar) view.findViewById(R.id.seek_bar);
		mBar.setOnSeekBarChangeListener(changeListener);
		mBar.setMaxValue(99);
		mBar.setTextColor(Color.WHITE);

		mMinusBtn = (TextView) view.findViewById(R.id.sensitivity_minus);
		mAddBtn = (TextView) view.findViewById(R.id.sensitivity_add);

		mMinusBtn.setOnClickListener(listener);
		mAddBtn.setOnClickListener(listener);

		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.seek_left_bg);
		nWidth = bmp.getWidth();
		if (nWidth > 780) {
			nWidth = 780;
		}
		mPopupWindow = new PopupWindow(view, nWidth, height);

	}

	/**
	 * One step per click; a step that would leave 0 to 99 is dropped, e.g. minus at progress 0
	 * gives -1 and returns with no gain change.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(mMinusBtn)) {
				int mDef = mBar.getProgress();
				mDef -= 1;
				if(mDef < 0){
					return;
				}
				NDK.setSonarGain(mDef);
				mBar.setProgress(mDef);
				mDef+=1;
				mBar.showText(mDef + "%");
				if (mListener != null) {
					mListener.onChange("sensitivity");
				}
			} else if (v.equals(mAddBtn)) {
				int mDef = mBar.getProgress();
				mDef += 1;
				if(mDef > 99){
					return;
				}
				NDK.setSonarGain(mDef);
				mBar.setProgress(mDef);
				mDef+=1;
				mBar.showText(mDef + "%");
				if (mListener != null) {
					mListener.onChange("sensitivity");
				}
			}
		}
	};

	PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {

		// Removing pending messages first means quick repeated releases send only the last value
		// to NDK.
		public void onStopTrackingTouch(PSeekBar bar, int value) {
			nProgress = value;
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
		}

		public void onStartTrackingTouch(PSeekBar bar) {

		}

		@Override
		public void onProgressChanged(PSeekBar bar, int value) {
			// Only the text follows the drag; the gain is not written here.
			value += 1;
			mBar.showText(value + "%");
			if(mButtonText != null){
				mButtonText.setText(value + "%");
			}
		}

	};

	/**
	 * Bound to the Looper of the thread that created this popup object, which runs the delayed
	 * gain update.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					NDK.setSonarGain(nProgress);
					int shown = nProgress + 1;
					mBar.showText(shown + "%");
					if (mListener != null) {
						mListener.onChange("sensitivity");
					}
					break;

				default:
					break;
		}
		}
		
	};
	
	/**
	 * Extra label kept in step with drags; while null it is skipped.
	 */
	public void setmButtonText(TextView mButtonText) {
		this.mButtonText = mButtonText;
	}

	/**
	 * width is the anchor's width: the popup's left edge sits half of it plus 8 pixels right of x.
	 * The bar is then set from the gain NDK currently holds.
	 */
	public void showPopWindow(View locateView, int x, int y, int width, int height, SonarLayout.ISettingListener listener) {
		mListener = listener;
		initPopWindow(height);
		mPopupWindow.update();
		if(nWidth < 700){
			mPopupWindow.showAtLocation(locateView, Gravity.LEFT | Gravity.TOP,
					x + width / 2 + 8, y);
		}else{
			mPopupWindow.showAtLocation(locateView, Gravity.LEFT | Gravity.TOP,
					x + width / 2 + 8, y);
		}

		int now = NDK.getSonarGain();
		mBar.setProgress(now);
		now += 1;
		mBar.showText(now + "%");
	}

	public boolean isShow() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		}
		return false;
	}

	/**
	 * Resets SonarLayout.nClickCount to 10, as SonarMenuDialog.closeDialog also does, before
	 * closing.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			SonarLayout.nClickCount = 10;
			mPopupWindow.dismiss();
		}
	}
}
