/*
 * Shows a small popup with two image buttons that switch the native fish-symbol option between the
 * value 2 (on) and 0 (off). showPopWindow keeps the caller's listener, builds a fresh popup on
 * every call, places it using an offset from the screen's right edge, and highlights the button
 * that matches the current native value. A click writes the new value through NDK.menuOption,
 * swaps the highlight and reports "fishchar" to the listener. isShow and dismiss can be called
 * before any popup exists and then do nothing.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.view.sonar.SonarLayout;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;

/**
 * 鱼形显示开关弹窗
 */
public class FishCharPop {

    /**
     * Replaced on every showPopWindow call, so it always refers to the popup built most recently.
     */
    private PopupWindow mPopupWindow;
    private LayoutInflater inflater;
    private Context mContext;
    private View mView;
    private ImageButton mFishOn;
    private ImageButton mFishOff;
    /**
     * Supplied on each showPopWindow call; the click handler uses it, so a click can only happen
     * after a show has set it.
     */
    private SonarLayout.ISettingListener mSettingListener;

    public FishCharPop(Context context) {
        this.mContext = context;
    }

    /**
     * Inflates a new view and a new popup each time, so the button fields always point at the
     * popup being shown. The width is fixed at 700 px and the height is given by the caller.
     */
    private void initPopWindow(int nHeight) {
        inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.pop_fish_char, null);
        mFishOn = mView.findViewById(R.id.fish_char_on);
        mFishOff = mView.findViewById(R.id.fish_char_off);

        mFishOff.setOnClickListener(listener);
        mFishOn.setOnClickListener(listener);

        mPopupWindow = new PopupWindow(mView, 700, nHeight);
    }

    public void showPopWindow(View view, int nX, int nY, int nParentWidth, int nHeight, SonarLayout.ISettingListener listener) {
        mSettingListener = listener;
        initPopWindow(nHeight);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(true);

        // 需要根据屏幕的宽度 动态的设置菜单的位置
        int nRealX = ContextUtil.getWidth() - nX - nParentWidth / 2 + 16;
        // With RIGHT gravity, the x argument is a distance from the right screen edge. For
        // example, a screen width of 1920 with nX 1700 and nParentWidth 100 gives 1920 - 1700 - 50
        // + 16 = 186.
        mPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, nRealX, nY);

        // Reads the current option after the popup is shown. A value other than 2 or 0 leaves the
        // layout's default images in place.
        int nFishSymbols = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0);
        if (nFishSymbols == 2) {
            mFishOn.setImageResource(R.drawable.s_fish_char_on_blue);
            mFishOff.setImageResource(R.drawable.s_fish_char_off_gray);
        } else if (nFishSymbols == 0) {
            mFishOn.setImageResource(R.drawable.s_fish_char_on_gray);
            mFishOff.setImageResource(R.drawable.s_fish_char_off_blue);
        }
    }

    public boolean isShow() {
        if (mPopupWindow == null) {
            return false;
        }

        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.dismiss();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mFishOn)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
                mFishOn.setImageResource(R.drawable.s_fish_char_on_blue);
                mFishOff.setImageResource(R.drawable.s_fish_char_off_gray);
            } else if (view.equals(mFishOff)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);
                mFishOn.setImageResource(R.drawable.s_fish_char_on_gray);
                mFishOff.setImageResource(R.drawable.s_fish_char_off_blue);
            }

            // Runs after either branch, because only these two buttons use this listener.
            mSettingListener.onChange("fishchar");
        }
    };
}
