/*
 * Popup with three image buttons (sonar, map and video) for choosing the view mode. Each button is
 * tagged so that the caller's single click listener can tell them apart. showPopWindow builds a
 * fresh popup, highlights the button that matches ConfigInfo.mBigView and places it to the right
 * of the anchor. updateView can change the highlight later.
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
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.info.ConfigInfo;

public class ModelPop {

    private PopupWindow mPopupWindow;
    private LayoutInflater inflater;
    private Context mContext;
    private ImageButton mSonarBtn;
    private ImageButton mVideoBtn;
    private ImageButton mMapBtn;
    private View view;
    /**
     * Set by showPopWindow before initPopWindow runs, because initPopWindow attaches it to the
     * buttons.
     */
    private View.OnClickListener mListener;
    private int nWidth;

    public ModelPop(Context context) {
        mContext = context;
    }

    /**
     * The popup width is the decoded pixel width of the seek_left_bg drawable, capped at 700. The
     * bitmap is decoded only to measure it.
     */
    private void initPopWindow(int nHeight) {
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pop_model, null);
        mSonarBtn = view.findViewById(R.id.sonar_model);
        mSonarBtn.setTag("sonar_model");

        mMapBtn = view.findViewById(R.id.map_model);
        mMapBtn.setTag("map_model");

        mVideoBtn = view.findViewById(R.id.video_model);
        mVideoBtn.setTag("video_model");

        mSonarBtn.setOnClickListener(mListener);
        mMapBtn.setOnClickListener(mListener);
        mVideoBtn.setOnClickListener(mListener);

        updateView(ConfigInfo.mBigView);

        Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg);
        nWidth = bg.getWidth();
        if (nWidth > 700) {
            nWidth = 700;
        }

        mPopupWindow = new PopupWindow(view, nWidth, nHeight);
    }

    /**
     * Sets all three buttons to gray, then turns at most one of them blue. Any other mode leaves
     * all three gray. It relies on initPopWindow having found the buttons first.
     */
    public void updateView(EViewType mode) {
        // 此处需要判断当前高亮那一个
        mSonarBtn.setImageResource(R.drawable.s_sonar_gray);
        mMapBtn.setImageResource(R.drawable.s_map_gray);
        mVideoBtn.setImageResource(R.drawable.s_video_gray);

        if (mode == EViewType.sonar) {
            mSonarBtn.setImageResource(R.drawable.s_sonar_blue);
        } else if (mode == EViewType.map) {
            mMapBtn.setImageResource(R.drawable.s_map_blue);
        } else if (mode == EViewType.video) {
            mVideoBtn.setImageResource(R.drawable.s_video_blue);
        }
    }

    /**
     * 这里的高度和宽度都是像素
     *
     * @param nHeight
     */
    public void showPopWindow(View view, int nX, int nY, int nParentWidth, int nHeight, View.OnClickListener listener) {
        Log.i("POP", "x=" + nX + ",y=" + nY);

        try {
            mListener = listener;

            initPopWindow(nHeight);
            mPopupWindow.update();

            // x is measured from the left: the anchor x plus half the parent width plus an 8 px
            // gap, or 14 px when the width hit the 700 cap. For example, nX 20, nParentWidth 100
            // and width 700 give 20 + 50 + 14 = 84.
            if (nWidth < 700) {
                mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, nX + nParentWidth / 2 + 8, nY);
            } else {
                mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, nX + nParentWidth / 2 + 14, nY);
            }
        } catch (Exception e) {
            // An exception while building or showing the popup is only printed and does not reach
            // the caller.
            e.printStackTrace();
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
}
