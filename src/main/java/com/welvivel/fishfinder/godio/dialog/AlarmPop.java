/*
 * Shows a popup with four buttons that pick the fish alarm setting held by the native menu.
 * showPopWindow builds a new popup each time, places it near the right edge, reads the current
 * option through NDK.menuOption and highlights the matching button. A click writes the chosen
 * value back, moves the highlight and reports "alarm" to the ISettingListener passed to
 * showPopWindow. The off button maps to 0, B to 1, M to 2 and S to 3.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.view.sonar.SonarLayout;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;

public class AlarmPop {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private View view;
    private LayoutInflater inflater;
    private ImageButton mAlarmOffBtns, mAlarmSBtns, mAlarmMBtns, mAlarmBBtns;
    /**
     * Popup width taken from a drawable, capped at 700; it also selects the horizontal offset in
     * showPopWindow.
     */
    private int nWidth;
    private SonarLayout.ISettingListener iSettingListener;

    public AlarmPop(Context context) {
        mContext = context;
    }

    /**
     * Runs on every show, so the view, buttons and PopupWindow fields always point at the newest
     * popup and earlier ones are dropped.
     */
    private void initPopWindow(int height) {
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pop_alarm, null);

        mAlarmOffBtns = (ImageButton)view.findViewById(R.id.alarm_off);
        mAlarmSBtns = (ImageButton)view.findViewById(R.id.alarm_s);
        mAlarmMBtns = (ImageButton)view.findViewById(R.id.alarm_m);
        mAlarmBBtns = (ImageButton)view.findViewById(R.id.alarm_b);

        mAlarmOffBtns.setOnClickListener(listener);
        mAlarmSBtns.setOnClickListener(listener);
        mAlarmMBtns.setOnClickListener(listener);
        mAlarmBBtns.setOnClickListener(listener);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg);
        // The popup is as wide as the seek_left_bg bitmap in pixels; a bitmap 820 wide is cut to
        // 700.
        nWidth = bitmap.getWidth();
        if(nWidth > 700) {
            nWidth = 700;
        }
        mPopupWindow = new PopupWindow(view, nWidth, height);
    }

    /**
     * x is only logged; the horizontal position comes from width, and height sets the popup
     * height.
     */
    public void showPopWindow (View v, int x, int y, int width, int height, SonarLayout.ISettingListener iSettingListener) {
        Log.i("POP","x="+x+",y="+y);
        // onClick calls this after every press, so it has to be stored before the popup can be
        // clicked.
        this.iSettingListener = iSettingListener;
        initPopWindow(height);
        mPopupWindow.update();
        // The offset is measured from the right edge: for width 1200 it is 1200*5/6-4 = 996 when
        // nWidth is under 700, and 992 when nWidth reached 700.
        if(nWidth < 700) {
            mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, width * 5 / 6 - 4, y);
        }else {
            mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, width * 5 / 6 - 8, y);
        }

        // The option is read after the popup is shown, so the highlight matches the native state
        // rather than an earlier choice.
        int option = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0);
        updateView(option);
    }

    /**
     * Grays all four buttons, then colours one; a value outside 0 to 3 leaves all of them gray.
     */
    public void updateView(int option) {
        mAlarmOffBtns.setImageResource(R.drawable.s_alarm_off_gray);
        mAlarmSBtns.setImageResource(R.drawable.s_alarm_s_gray);
        mAlarmMBtns.setImageResource(R.drawable.s_alarm_m_gray);
        mAlarmBBtns.setImageResource(R.drawable.s_alarm_b_gray);

        switch (option) {
            case 0:
                mAlarmOffBtns.setImageResource(R.drawable.s_alarm_off_blue);
                break;
            case 1:
                mAlarmBBtns.setImageResource(R.drawable.s_alarm_b_blue);
                break;
            case 2:
                mAlarmMBtns.setImageResource(R.drawable.s_alarm_m_blue);
                break;
            case 3:
                mAlarmSBtns.setImageResource(R.drawable.s_alarm_s_blue);
                break;
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mAlarmOffBtns)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 0);
                updateView(0);
            } else if (v.equals(mAlarmSBtns)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
                updateView(3);
            } else if (v.equals(mAlarmMBtns)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 2);
                updateView(2);
            } else if (v.equals(mAlarmBBtns)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 1);
                updateView(1);
            }
            // Runs after any click this listener gets, including one from a view matching none of
            // the four buttons.
            iSettingListener.onChange("alarm");
        }
    };

    /**
     * Returns false before the first show, when no popup exists yet.
     */
    public boolean isShow() {
        if(mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if(mPopupWindow != null) {
            // Set only when a popup exists to dismiss.
            SonarLayout.nClickCount = 10;
            mPopupWindow.dismiss();
        }
    }
}
