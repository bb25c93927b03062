/*
 * Holds process-wide state as statics: the Application instance stored in onCreate, the activity
 * last passed to setCurrentActivity, and lazily cached font size and brand flags. Screen size and
 * dp conversion read the display metrics of the stored instance, so onCreate must have run first.
 */
package com.welvivel.fishfinder.godio.tools;

import android.app.Activity;
import android.app.Application;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

/**
 * context单例
 */
public class ContextUtil extends Application {

	private static ContextUtil instance;
	private static Activity mActivity;
	/**
	 * Cached default text size in pixels; zero means not yet measured.
	 */
	private static float nSystemFontSize;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ContextUtil getContext() {
		if (instance == null) {
			instance = new ContextUtil();
		}
		return instance;
	}

	public static void setCurrentActivity(Activity act) {
		mActivity = act;
	}

	public static Activity getCurrentActivity() {
		return mActivity;
	}

	public static int getWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return instance.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Measures a fresh TextView only on the first call, so setCurrentActivity must run before it.
	 * A measured size under 10 px is replaced by 28.
	 */
	public static float getFontSize() {
		if (nSystemFontSize > 0) {
			return nSystemFontSize;
		} else {
			TextView text = new TextView(mActivity);
			nSystemFontSize = text.getTextSize();
			if(nSystemFontSize<10){
				nSystemFontSize = 28;
			}
		}
		return nSystemFontSize;
	}

	/**
	 * Line height for text of nSize px is ceil(descent - top) plus 2; a 33.2 px span gives 36.
	 */
	public static int getFontHeight(int nSize) {
		Paint paint = new Paint();
		paint.setTextSize(nSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}
	static int nInitBRAND = -1;
	static boolean nSamsung = false;

	/**
	 * nInitBRAND goes from -1 to 0 on the first call, so Build.BRAND is read and logged only once.
	 * Only the exact lowercase "samsung" sets the flag.
	 */
	public static boolean isSamsung() {
		if (nInitBRAND == -1) {
			nInitBRAND = 0;
			String name = Build.BRAND;
			if (name != null) {
				if (name.equals("samsung")) {
					nSamsung = true;
				}
			}
			Log.i("ContextUtil", "name="+name);
		}
		return nSamsung;
	}
	
	/**
	 * Rounds dp times density; 10 dp at density 2.75 is 27.5, which rounds to 28.
	 */
	public  int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
