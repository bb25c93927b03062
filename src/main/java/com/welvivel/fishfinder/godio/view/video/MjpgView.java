/*
 * Plays an MJPEG camera stream fetched over HTTP from the device host saved in preferences. start
 * launches a reader thread that decodes frames into a shared list, and it also starts a
 * self-repeating handler message on the UI thread that invalidates the view while frames are
 * waiting. Each onDraw draws the oldest frame, scaled into the destination rectangle, and removes
 * it, so at most one frame is consumed per draw. stop clears the running flag, which ends both
 * loops, and closes the stream.
 */
package com.welvivel.fishfinder.godio.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MjpgView extends View {
    private static final int UI_MSG_DRAW = 1;
    private MjpegInputStream mIn = null;

    /**
     * Read by both the reader thread and the UI handler. Clearing it ends the reader loop and
     * stops the handler from rescheduling itself.
     */
    private volatile boolean bDrawing;
    private RectF mDstRectF;
    /** Filled by the reader thread, drawn and cleared on the UI thread. */
    private final List<Bitmap> mList = Collections.synchronizedList(new ArrayList<Bitmap>());
    /**
     * Counts exceptions in the reader loop. The sixth exception closes the stream and resets the
     * count to 0.
     */
    private int nErrorCount;
    /**
     * Makes the placeholder text show only on the first draw after start that finds no frame
     * waiting.
     */
    private boolean bInit;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_DRAW:
                {
                    if (bDrawing) {
                        if (mList.size() > 0)
                            invalidate();

                        // The tick speeds up to 30 ms once more than five frames are backlogged,
                        // so one-frame-per-draw consumption can catch up. Otherwise it ticks every
                        // 100 ms.
                        if (mList.size() > 5)
                            mHandler.sendEmptyMessageDelayed(UI_MSG_DRAW, 30);
                        else
                            mHandler.sendEmptyMessageDelayed(UI_MSG_DRAW, 100);
                    }
                }
                break;
            }
        }
    };
    
    /**
     * The host comes from saved preferences, falling back to a fixed default, and the stream is
     * requested on port 8080.
     */
    private String URL = "http://" + SharePreference.getOb().getStringConfig(SharePreference.DEVICE_HOST_KEY, "192.168.1.1") + ":8080/?action=stream";
    
    public MjpgView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the frame is taken under the list's lock, so a clear on the reader thread can't come
        // between the size check and the removal
        synchronized (mList) {
            if (mList.size() > 0) {
                Bitmap bitmap = mList.get(0);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, mDstRectF, null);
                    mList.remove(0);
                }
            } else {
                if (bInit) {
                    bInit = false;
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setTextSize(ContextUtil.getFontSize() * 2);
                    canvas.drawColor(Color.WHITE);
                    String strSonarDataFail = LanguageMg.getOb().getString(R.string.small_view_video);
                    float videoStrWidth = paint.measureText(strSonarDataFail);
                    canvas.drawText(strSonarDataFail, canvas.getWidth() / 2 - videoStrWidth/2, canvas.getHeight() / 2, paint);
                }
            }
        }
    }
    
    /**
     * The given size becomes the rectangle every frame is scaled into.
     */
    public void start(int nWidth, int nHeight) {
        bInit = true;
        mDstRectF = new RectF(0, 0, nWidth, nHeight);
        bDrawing = true;
        mHandler.sendEmptyMessage(UI_MSG_DRAW);
        nErrorCount = 0;
        Thread mThread = new Thread("mjpg-stream-bitmap"){
            @Override
            public void run() {
                super.run();

                mIn = MjpegInputStream.read(URL);

                // While no stream is open, reopening is retried every 200 ms. A frame that decodes
                // as null is skipped.
                while(bDrawing) {
                    try {
                        if (mIn != null) {
                            Bitmap bitmap = mIn.readMjpegFrame();
                            if (bitmap != null)
                                mList.add(bitmap);
                        } else {
                            mIn = MjpegInputStream.read(URL);
                            Thread.sleep(200);
                        }

                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        nErrorCount ++;
                        // Dropping the stream after repeated failures makes the next pass of the
                        // loop reopen the URL.
                        if (nErrorCount > 5) {
                            nErrorCount = 0;
                            close();
                            mIn = null;
                        }
                    }
                }
            }
        };
        mThread.start();
    }
    
    public void stop() {
        bDrawing = false;
        mHandler.removeMessages(UI_MSG_DRAW);
        close();
    }
    
    /**
     * Also discards any frames still waiting to be drawn.
     */
    private void close() {
        try {
            mIn.close();
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
