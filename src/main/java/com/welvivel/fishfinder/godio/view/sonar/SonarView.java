/*
 * Shows the sonar image as a bitmap that the native renderer fills, scaled to fit the view, with
 * depth rulers and a "no data" message drawn on top. When the view is first laid out or a reset is
 * requested, onLayout sizes the bitmap from the view size and screen density, builds the placement
 * matrix and allocates the bitmap, in that order. Touches pass through PGestureDetector into the
 * Touch* methods. These map screen points into bitmap coordinates for the native side, then
 * re-render and invalidate only when the native call reports a change.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.ESmallViewType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

public class SonarView extends View {
    private static final String TAG = "SonarView";
    private Bitmap mBitmap;
    private Matrix mMatrix;
    private int nBmpWidth = 512;         
    private int nBmpHeight = 1024;        

    /**
     * Whole-number screen density, held between 1 and 2. It is the factor between bitmap pixels
     * and view pixels on both axes.
     */
    private int nDensity;                

    /**
     * Offsets that centre the scaled bitmap in the view. They are set by updateBmpInfo and
     * subtracted from touch points before the points go to native code.
     */
    private int nOffX;                     
    private int nOffY;                     

    
    private PGestureDetector mGestureDetector;

    
    private RulerView mRulerView;

    private OnLayoutListener mLayoutListener;
    private int nSmallWidth = 188;
    private int nSmallHeight = 128;

    /**
     * Set by resetView so the next onLayout rebuilds the bitmap even when the bounds have not
     * changed.
     */
    private boolean bReset = false;
    private int nTextSize = (int)ContextUtil.getFontSize();
    private float nBmpZoom = 1.0f;
    private Paint mTextPaint;
    public SonarView(Context context) {
        super(context);
        
        // The float density is truncated, so 1.5 becomes 1 and 3.0 is clamped to 2.
        nDensity = (int) context.getResources().getDisplayMetrics().density;
        if (nDensity < 1)
            nDensity = 1;
        if (nDensity > 2)
            nDensity = 2;
        mRulerView = new RulerView(ESonarUIModel.common);
        mGestureDetector = new PGestureDetector(context, new MyGestureListener());
        setOnTouchListener(new MyOnTouchListener());
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(nTextSize * 2);
        // Semi-transparent black, used only for the connection-failure message.
        mTextPaint.setColor(Color.argb(160,0,0,0));
    }

    
    /**
     * Bitmap size is the view size divided by density, with the width rounded down to a multiple
     * of 4. For example, a 1030x600 view at density 2 gives 512x300.
     */
    public void calcBmpPolicy(int nWidth, int nHeight) {
        nBmpWidth = (int) (nWidth * 1.0 / nDensity);
        nBmpWidth = (nBmpWidth / 4) * 4;
        nBmpZoom = 1;
        nBmpHeight = (int) (nHeight * 1.0 / nDensity);
        
        this.requestLayout();
    }
    
    /**
     * Needs getWidth/getHeight and the bitmap size already set. With the 1030-wide example, the
     * scaled width is 1024, so nOffX is 3.
     */
    private void updateBmpInfo() {
        mMatrix = new Matrix();  
        
        nOffX = (getWidth() - nBmpWidth * nDensity) / 2;
        nOffY = (getHeight() - (int)(nBmpHeight * nBmpZoom * nDensity)) / 2;
        mMatrix.preTranslate(nOffX, nOffY);
        // Because of the pre-concatenation order, the bitmap is scaled first and then shifted by
        // the offsets.
        mMatrix.preScale(nDensity, nBmpZoom * nDensity);
    }
    
    private void createBmp() {
        Log.i(TAG, "sonar nBmpWidth=" + nBmpWidth + ",nBmpHeight=" + nBmpHeight);
        mBitmap = Bitmap.createBitmap(nBmpWidth, nBmpHeight, Bitmap.Config.RGB_565);
        mBitmap.eraseColor(Color.WHITE);
    }
    
    
    /**
     * Returns false before the first layout has created a bitmap. Otherwise it returns whether the
     * native renderer reported drawing into it.
     */
    public synchronized boolean updateBmp() {
        if (mBitmap == null)
            return false;
        
        
        return NDK.renderView(mBitmap, 0L) != 0;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing at all is drawn while the sonar is the current small view and the small view is
        // hidden.
        if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar
            && ConfigInfo.mSmallStatus == ESmallViewType.hide) {
            return;
        }
        
        if (mBitmap != null && mMatrix != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
        
        // As a small view, the rulers use three-quarter-size text. As the big view they use larger
        // text, and only the primary ruler gets the true flag. A second ruler is drawn when two
        // sonar channels are active.
        if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
            mRulerView.onDraw(canvas, Color.BLACK, nTextSize * 3 / 4, -1, false, FishService.getOb().mRulerInfo);

            if (ConfigInfo.nSonarChannel == 2) {
                mRulerView.onDraw(canvas, Color.BLACK, nTextSize * 3 / 4, -1, false, FishService.getOb().mSRulerInfo);
            }
        } else {
            mRulerView.onDraw(canvas, Color.BLACK, nTextSize + 4, -1, true, FishService.getOb().mRulerInfo);
            if (ConfigInfo.nSonarChannel == 2) {
                mRulerView.onDraw(canvas, Color.BLACK, nTextSize + 4, -1, false, FishService.getOb().mSRulerInfo);
            }

        }

        // In demo mode the message is never shown. Otherwise it appears centred horizontally, with
        // its baseline at mid-height, whenever the state is not connected.
        if (ConfigInfo.eConnState != EConnState.connect
            && ConfigInfo.eConnType != EConnType.demo) {
            String strSonarDataFail = LanguageMg.getOb().getResources().getString(R.string.sonar_data_fail);
            float strSonarFailWidth = mTextPaint.measureText(strSonarDataFail);
            int nOffX = (int) (canvas.getWidth() - strSonarFailWidth) / 2;
            canvas.drawText(strSonarDataFail, nOffX, canvas.getHeight() / 2, mTextPaint);
        }
     
    }
    
    public void resetView() {
        bReset = true;
    }
    
    
    @Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  
        Log.i("sonar", "sonar changed=" + changed);
        // A zero-width or zero-height pass returns before bReset is cleared, so a pending reset is
        // retried on the next layout.
        if (changed || bReset) {  
            if (right - left == 0 || bottom - top == 0)  
            {  
                Log.i(TAG, "sonar onlayout len error ...");
                return;  
            }  
            bReset = false;
            calcBmpPolicy(getWidth(), getHeight());  
            updateBmpInfo();  
            createBmp();

            Log.i("sonar","nBmpWidth = "+nBmpWidth+",nBmpHeight = "+nBmpHeight);
            // The listener is told the new bitmap size only after the bitmap exists.
            if (mLayoutListener != null) {
                mLayoutListener.onLayouted(this, nBmpWidth, nBmpHeight);
            }
            if(ConfigInfo.mBigView == EViewType.sonar) {
            	// These ratios compare bitmap size to screen size, and they are stored only when
            	// the sonar is the big view.
            	ConfigInfo.nSonarViewXZoom = nBmpWidth*1.0/ContextUtil.getWidth();
            	ConfigInfo.nSonarViewYZoom = nBmpHeight*1.0/ContextUtil.getHeight();
                Log.i("sonar","xzoom = "+ConfigInfo.nSonarViewXZoom+",yzoom = "+ConfigInfo.nSonarViewYZoom);
            }

            if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
                // As a small view the size follows the bitmap, with a floor of 180x100.
                nSmallWidth = nBmpWidth;
                nSmallHeight = nBmpHeight;

                if (nSmallWidth < 180) {
                    nSmallWidth = 180;
                }
                if (nSmallHeight < 100) {
                    nSmallHeight = 100;
                }
            }
        }
    }

    public void setPadding(float nLeft, float nTop) {

    }
    
    /**
     * The pointer id is passed straight to native code. A cancel uses -1 instead of an id.
     */
    protected void TouchPointerUp(int id) {
        NDK.onTouchUp(id);
    }
    
    protected void TouchCancel() {
        NDK.onTouchUp(-1);
    }
    
    protected void TouchPointerDown(float mx1, float my1, float mx2, float my2) {
        int mRet;
        // Each point becomes a bitmap coordinate by removing the offset and dividing by density,
        // and by the zoom on the vertical axis. For example, x=103 with nOffX=3 at density 2 gives
        // 50.
        mRet = NDK.onTouchDown(2, (mx1-nOffX)/nDensity, (my1-nOffY)/(nDensity*nBmpZoom), (mx2-nOffX)/nDensity, (my2-nOffY)/(nDensity*nBmpZoom));
        // A zero return means the gesture changed nothing, so the render and redraw are skipped.
        if (mRet == 0) {
            return;
        }
        
        if (updateBmp()) {
            invalidate();
        }
    }
    
    protected void TouchDown(float mx, float my) {
        int mRet;
        // Single-touch calls reuse the two-point native entry with a count of 1 and a zeroed
        // second point.
        mRet = NDK.onTouchDown(1, (mx-nOffX)/nDensity, (my-nOffY)/(nDensity*nBmpZoom), 0.0f, 0.0f);
        if (mRet == 0) {
            return;
        }
        
        if (updateBmp()) {
            invalidate();
        }
    }
    
    protected void TouchMove(int id, float mx1, float my1, float mx2, float my2) {
        int mRet;
       
        // The id argument here is the pointer count, either 1 or 2, supplied by onMove.
        mRet = NDK.onTouchMoved(id, (mx1-nOffX)/nDensity, (my1-nOffY)/(nDensity*nBmpZoom), (mx2-nOffX)/nDensity, (my2-nOffY)/(nDensity*nBmpZoom));
        if (mRet == 0) {
            return;
        }
        
        if (updateBmp()) {
            invalidate();
        }
    }
    
    protected void TouchUp(int id) {
        int mRet = NDK.onTouchEnded(id);
        if (mRet == 0) {
            return;
        }
        
        if (updateBmp()) {
            invalidate();
        }
    }
    
    class MyGestureListener extends PGestureDetector.MySimpleOnGestureListener {

        @Override
        public boolean onCancel(MotionEvent e) {
            TouchCancel();
            return true;
        }

        @Override
        public boolean onPointerUp(MotionEvent e) {
            // The action index of the lifted pointer serves as its id.
            int id = e.getActionIndex();
            TouchPointerUp(id);
            return true;
        }
        
        public boolean onPointerDown(MotionEvent e) {
        	float mx1 = (int)e.getX(0);
        	float my1 = e.getY(0);
        	float mx2 = e.getX(1);
        	float my2 = e.getY(1);
        	
        	TouchPointerDown(mx1, my1, mx2, my2);
            return super.onPointerDown(e);
        }
        
        public boolean onDown(MotionEvent e) {
            float mx = e.getX();
            float my = e.getY();
            TouchDown(mx, my);
            return true;
        }
        
        public boolean onUp(MotionEvent e) {
            // Lifting the last pointer always reports id 0.
            TouchUp(0);
            return true;
        }
        
        public boolean onMove(MotionEvent e) {
            int num = e.getPointerCount();
            // Only the first two pointers are forwarded. With a single pointer, the second point
            // is sent as (0,0).
            if (num > 2) num = 2;
            float mx1 = e.getX(0);
            float my1 = e.getY(0);
            float mx2 = 0.0f;
            float my2 = 0.0f;
            if (num == 2) {
                mx2 = e.getX(1);
                my2 = e.getY(1);
            }            
            TouchMove(num, mx1, my1, mx2, my2);
            return true;
        }
    }
    
    class MyOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every touch sets this counter to 10 before the event goes to the gesture detector.
            SonarLayout.nClickCount = 10;

            return mGestureDetector.onTouchEvent(event);
        }
    }



    /**
     * Called from onLayout each time the bitmap is recreated, with the bitmap's width and height
     * rather than the view's.
     */
    public interface OnLayoutListener {
        public void onLayouted(View view, int nWidth, int nHeight);
    }

    public void setLayoutListen(OnLayoutListener mLayoutListener) {
        this.mLayoutListener = mLayoutListener;
    }
}
