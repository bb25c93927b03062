/*
 * Hosts the main screen: a big view area whose content follows ConfigInfo.mBigView, plus an
 * optional small view area. onCreate creates a single SonarLayout, loads it into the root layout
 * and places it in the big area. Mode changes picked in the model pop-up go through changeModel,
 * which posts a delayed HandlerMg message. uiCall then tears down the current big and small views
 * and builds the new ones. Shared state lives in static ConfigInfo fields, and the flags bChange
 * and nSmallViewState reject repeat requests while a posted message is still pending.
 */
package com.welvivel.fishfinder.godio.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.dialog.ConfirmDialog;
import com.welvivel.fishfinder.godio.dialog.ModelPop;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESmallViewType;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.HandlerMg;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.godio.view.sonar.SonarLayout;
import com.welvivel.fishfinder.godio.view.video.MjpgView;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.ViewXmlInfo;
import com.welvivel.fishfinder.ndk.FishService;

public class MainActivity extends Activity implements View.OnTouchListener {

    private static final String TAG = "MainActivity";
    private RelativeLayout mRootLayout;
    /**
     * Big view container: deleteBigView empties it, and addSonarView or addVideoView fills it.
     */
    private RelativeLayout mCurrentView;
    /**
     * Holds the small area's base rectangle and sizes, which updateSmallView fills the first time
     * the small view is shown.
     */
    private ViewXmlInfo mXmlInfo;
    /**
     * Receives the small view's content, while mSmallRootLayout is the container whose size and
     * margins change on show and hide.
     */
    private RelativeLayout mSmallLayout;
    private RelativeLayout mSmallRootLayout;
    /**
     * One SonarLayout instance serves both areas, because resetView moves it into whichever
     * container it is given.
     */
    private SonarLayout mSonarView;
    private ImageButton mBackBtn;
    private ImageButton mModelBtn;
    private ModelPop mModelPop;
    /**
     * A new MjpgView replaces this field each time a video view is added, so deleteVideoView
     * reaches only the latest one.
     */
    private MjpgView mVideoView;
    /**
     * Registered under four UINotice tags in onCreate and unregistered in onDestroy. All of its
     * handlers are empty.
     */
    UINotice.IUINotice iNotice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String tag, Object data) {
        }

        @Override
        public void onNotice(String tag, long nowtime, double value, String info) {
        }

        @Override
        public void onNotice(String tag, int value) {
        }
    };
    private ConfirmDialog mHintDialog;
    private ConfirmDialog mConfirmDialog;
    private ConfirmDialog mSetHomeDialog;
    /**
     * Callback for the set-home dialog. Neither button does anything.
     */
    ConfirmDialog.IConfirmDialog iSetHomeCall = new ConfirmDialog.IConfirmDialog() {
        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }
    };
    private ConfirmDialog mDownMapDialog;
    /**
     * Confirming exits the app unless the connection type is demo, and in demo mode confirm does
     * nothing.
     */
    ConfirmDialog.IConfirmDialog iDownMapDialog = new ConfirmDialog.IConfirmDialog() {
        @Override
        public void onConfirm() {
            if (ConfigInfo.eConnType != EConnType.demo) {
                if (mModelPop != null) {
                    mModelPop.dismiss();
                }
                onExit();
            }
        }

        @Override
        public void onCancel() {
        }
    };
    private PointF mClickF = null;
    private int nSetHomeType;
    /**
     * True from a changeModel request until uiCall has rebuilt the big view.
     */
    private boolean bChange = false;
    /**
     * 1 while a small view show is pending, 0 otherwise.
     */
    private int nSmallViewState;
    /**
     * Exit confirmation: confirm runs onExit, and cancel leaves the screen open.
     */
    ConfirmDialog.IConfirmDialog iConfirmDialog = new ConfirmDialog.IConfirmDialog() {
        @Override
        public void onConfirm() {
            onExit();
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Shared by the two toolbar buttons and by the model pop-up entries, since showPopWindow
     * receives this listener. Any other view is read as a pop-up item whose tag names the mode,
     * such as "sonar_model".
     */
    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View view) {
            if (view.equals(mModelBtn)) {
                showModelPop();
            } else if (view.equals(mBackBtn)) {
                showExitDialog();
            } else {
                final String key = view.getTag().toString();
                if (key != null) {
                    changeModel(key);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "sonar nDeviceType=" + ConfigInfo.nDeviceType);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Build.VERSION.SDK holds the API level as a string, hence the parse. A parse failure
            // is caught and logged, and the acceleration flag is then left unset.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // HONEYCOMB (API 11) is the first level with FLAG_HARDWARE_ACCELERATED.
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_sp);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mCurrentView = (RelativeLayout) findViewById(R.id.big_layout);
        mSmallLayout = (RelativeLayout) findViewById(R.id.small_layout);
        mSmallRootLayout = (RelativeLayout) findViewById(R.id.small_root_layout);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(listener);
        mModelBtn = (ImageButton) findViewById(R.id.model_btn);
        mModelBtn.setOnClickListener(listener);

        // onDestroy unregisters these same four tag strings, so any tag added here needs a
        // matching unRegister call there.
        UINotice.getOb().onRegister("move_map_to_app_loc", iNotice);
        UINotice.getOb().onRegister("map_level", iNotice);
        UINotice.getOb().onRegister("ship_set_home", iNotice);
        UINotice.getOb().onRegister("ship_lw_return_back", iNotice);
        // Stores this activity so that setHomeDialog can build its dialog from
        // ContextUtil.getCurrentActivity(). onResume stores it again.
        ContextUtil.setCurrentActivity(this);
        // initView must run first, because it creates mSonarView, which the next two calls use.
        initView();
        // Sonar starts as the big view, matching the ConfigInfo.mBigView value that initView sets.
        mSonarView.loadView(mRootLayout);
        mSonarView.resetView(mCurrentView);

    }

    private void initView() {
        mSonarView = new SonarLayout();
        mXmlInfo = new ViewXmlInfo();
        // Resets the shared state for a fresh screen: the small view is hidden and sonar is the
        // big view. The map rotation is restored from preferences (default 0), and onDestroy saves
        // it back.
        ConfigInfo.mSmallStatus = ESmallViewType.hide;
        ConfigInfo.mBigView = EViewType.sonar;
        ConfigInfo.nMapDegrees = SharePreference.getOb().getIntConfig("map_adjust_key", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart ...");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart ......");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextUtil.setCurrentActivity(this);
        Log.d(TAG, "onResume ......");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ......");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists nMapDegrees under the same key that initView reads.
        mSonarView.unload();
        UINotice.getOb().unRegister("move_map_to_app_loc");
        UINotice.getOb().unRegister("map_level");
        UINotice.getOb().unRegister("ship_set_home");
        UINotice.getOb().unRegister("ship_lw_return_back");
        SharePreference.getOb().setIntConfig("map_adjust_key", ConfigInfo.nMapDegrees);
        Log.d(TAG, "onDestroy ......");
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both Back and Home open the exit dialog, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a numbered hint. With sonar or video as the big view and nSetHomeType 0, hint_a gets
     * "1.", the home hint gets "2.", and hint_b gets "3." because nCount+1 is 3. With the map big
     * view, type 0 gives "1." and "2.", and type 1 numbers hint_b as 1. Any other type leaves only
     * the title and the optional hint_a.
     */
    private void setHomeDialog() {
        if (mSetHomeDialog != null && mSetHomeDialog.isShowing()) {
            Log.i(TAG, "home dialog is showing ....");
            return;
        }
        mSetHomeDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
        String hint = LanguageMg.getOb().getString(R.string.ship_home) + "\n";
        int nCount = 1;
        if (ConfigInfo.mBigView != EViewType.map) {
            String hintA = LanguageMg.getOb().getString(R.string.ship_home_hint_a);
            hint = hint + nCount + "." + hintA + "\n";
            nCount++;
        }
        if (nSetHomeType == 0) {
            String hintHome = LanguageMg.getOb().getString(R.string.ship_home_hint);
            String hintB = (nCount + 1) + "." + LanguageMg.getOb().getString(R.string.ship_home_hint_b);
            hint = hint + nCount + "." + hintHome + "\n";
            hint = hint + hintB;

        } else if (nSetHomeType == 1) {
            String hintB = LanguageMg.getOb().getString(R.string.ship_home_hint_b);
            hint = hint + nCount + "." + hintB;
        }

        // Centres the dialog on the screen. setCanceledOnTouchOutside(false) stops a tap outside
        // from dismissing it.
        int x = ContextUtil.getWidth() / 2;
        int y = ContextUtil.getHeight() / 2;
        mSetHomeDialog.showDialog(hint, iSetHomeCall, x, y);
        mSetHomeDialog.setCanceledOnTouchOutside(false);
    }

    private void showDownMapDialog() {
        // Returns early while a dialog is showing, so repeated triggers don't stack dialogs.
        if (mDownMapDialog != null && mDownMapDialog.isShowing()) {
            return;
        }
        mDownMapDialog = new ConfirmDialog(this);
        int x = ContextUtil.getWidth() / 2;
        int y = ContextUtil.getHeight() / 2;
        String hint = LanguageMg.getOb().getString(R.string.map_downloat_hint);
        mDownMapDialog.showDialog(hint, iDownMapDialog, x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mSonarView != null) {
            // Any touch sets the static click counter to 10. Returning false leaves the event
            // unconsumed, so other handlers still receive it.
            SonarLayout.nClickCount = 10;
        }

        return false;
    }

    private void showModelPop() {
        // Only the SHIP and unknown device types get the model menu. A tap while the menu is
        // showing closes it instead of reopening it.
        if (ConfigInfo.nDeviceType == EDevType.SHIP || ConfigInfo.nDeviceType == EDevType.unknown) {
            if (mModelPop != null) {
                Log.i(TAG, "show = " + mModelPop.isShow());
                if (mModelPop.isShow()) {
                    mModelPop.dismiss();
                    return;
                }
            }


            // A new ModelPop is built each time and anchored at the button's position and size,
            // and its entries call back into listener.
            mModelPop = new ModelPop(ContextUtil.getContext());
            int px = (int) mModelBtn.getX();
            int py = (int) mModelBtn.getY();
            int width = mModelBtn.getWidth();
            int height = mModelBtn.getHeight();
            mModelPop.showPopWindow(mModelBtn, px, py, width, height, listener);


        }

    }

    /**
     * bChange blocks a second switch until the first is rebuilt. It is cleared by uiCall actions
     * UI_MSG_TO_SONAR_VIEW and UI_MSG_TO_VIDEO_VIEW.
     */
    private void changeModel(String key) {
        if (bChange) {
            Log.e(TAG, "changeModel bChange = true ...");
            return;
        }
        // ev starts as the current big view, so updateView receives it unchanged if the key
        // matches none of the modes.
        EViewType ev = ConfigInfo.mBigView;

        if (ConfigInfo.nDeviceType == EDevType.SHIP || ConfigInfo.nDeviceType == EDevType.unknown) {
            if (key.equals("sonar_model")) {
                if (ConfigInfo.mBigView == EViewType.sonar) {
                    return;
                }


                // The flag is set before posting, so a second tap is rejected until the posted
                // message has run.
                bChange = true;
                mModelBtn.setImageResource(R.drawable.sonar_btn);
                // The swap itself happens when uiCall receives UI_MSG_TO_SONAR_VIEW.
                HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_TO_SONAR_VIEW, 100, uiCall);
                ev = EViewType.sonar;

            } else if (key.equals("map_model")) {
                if (ConfigInfo.mBigView == EViewType.map) {
                    return;
                }
                bChange = true;
                mModelBtn.setImageResource(R.drawable.map_btn);
                HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_TO_MAP_VIEW, 100, uiCall);
                ev = EViewType.map;

            } else if (key.equals("video_model")) {
                if (ConfigInfo.mBigView == EViewType.video) {
                    return;
                }
                bChange = true;
                mModelBtn.setImageResource(R.drawable.video_model_btn);
                HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_TO_VIDEO_VIEW, 100, uiCall);
                ev = EViewType.video;

            }

            // The pop-up is updated with ev, which already names the new mode even though the
            // rebuild is still pending.
            if (mModelPop != null) {
                mModelPop.updateView(ev);
            }
        }


    }

    /**
     * While hidden, only a sonar small view is re-attached through UI_MSG_ADD_SONAR. Otherwise the small
     * root is resized and the small view paired with the current big view is requested.
     */
    private void updateSmallView() {
        // 1 隐藏
        if (ConfigInfo.mSmallStatus == ESmallViewType.hide) {
            if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
                HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_SONAR, 250, uiCall);
            }
            return;
        }
        // 2. 显示布局
        int right = 0;
        int left = 0;
        int top = 0;
        int bottom = 0;
        // Runs on the first show only. The small root's current right and bottom become the base
        // rectangle from (0,0), and the shown size is scaled from it. For example, a 40x30 base
        // gives 188x93 (40*4.7 and 30*3.1, truncated).
        if (mXmlInfo.mSmallRect == null) {
            right = mSmallRootLayout.getRight();
            bottom = mSmallRootLayout.getBottom();
            mXmlInfo.mSmallRect = new Rect(left, top, right, bottom);
            mXmlInfo.nMinWidth = (int) (mXmlInfo.mSmallRect.width() * 4.7);
            mXmlInfo.nMinHeight = (int) (mXmlInfo.mSmallRect.height() * 3.1);


            mXmlInfo.nCurrentWidth = mXmlInfo.nMinWidth;
            mXmlInfo.nCurrentHeight = mXmlInfo.nMinHeight;
        }
        {
            // Always uses the minimum size, not nCurrentWidth or nCurrentHeight.
            int w = mXmlInfo.nMinWidth;
            int h = mXmlInfo.nMinHeight;
            Log.i(TAG, "ws=" + w + ",hs=" + h);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(left, top, w, h);
            mSmallRootLayout.setLayoutParams(params);
        }

        {
            // Clears the old small view, then posts an add for the small view paired with the
            // current big view. If there is no pairing, nothing is posted.
            deleteSmallView(0);
            if (ConfigInfo.mBigView == EViewType.sonar) {
                if (ConfigInfo.eSonarSmallView == EViewType.map) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_MAP, 250, uiCall);
                } else if (ConfigInfo.eSonarSmallView == EViewType.video) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_VIDEO, 250, uiCall);
                }
            } else if (ConfigInfo.mBigView == EViewType.map) {
                if (ConfigInfo.eMapSmallView == EViewType.sonar) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_SONAR, 250, uiCall);
                } else if (ConfigInfo.eMapSmallView == EViewType.video) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_VIDEO, 250, uiCall);
                }
            } else if (ConfigInfo.mBigView == EViewType.video) {
                if (ConfigInfo.eVideoSmallView == EViewType.sonar) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_SONAR, 250, uiCall);
                } else if (ConfigInfo.eVideoSmallView == EViewType.map) {
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_ADD_MAP, 250, uiCall);
                }
            }
        }
    }

    /**
     * This toggles the small view. nSmallViewState 1 means a show is pending, and further calls
     * are ignored. uiCall actions UI_MSG_ADD_MAP, UI_MSG_ADD_SONAR and
     * UI_MSG_ADD_VIDEO reset it to 0, and the hide branch resets it
     * directly.
     */
    private void showSmallView() {
        if (nSmallViewState == 1) {
            Log.e(TAG, "nSmallViewState = 1 ...");
            return;
        }
        nSmallViewState = 1;
        // Three cases. Hide to show rebuilds through updateSmallView. Show to hide restores the
        // saved rectangle. Drag with bDrag set resizes to the current size.
        if (ConfigInfo.mSmallStatus == ESmallViewType.hide) {
            ConfigInfo.mSmallStatus = ESmallViewType.show;
            updateSmallView();
        }
        // 2 显示
        else if (ConfigInfo.mSmallStatus == ESmallViewType.show) {
            // A mode other than 0 makes deleteSmallView remove only a video small view, and
            // removeAllViews below clears anything else.
            deleteSmallView(3);
            ConfigInfo.mSmallStatus = ESmallViewType.hide;
            // Uses the mSmallRect that updateSmallView filled when the small view was shown.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mXmlInfo.mSmallRect.width(),
                    mXmlInfo.mSmallRect.height());
            params.setMargins(mXmlInfo.mSmallRect.left, mXmlInfo.mSmallRect.top, mXmlInfo.mSmallRect.right,
                    mXmlInfo.mSmallRect.bottom);
            mSmallRootLayout.setLayoutParams(params);
            mSmallRootLayout.setBackgroundColor(Color.TRANSPARENT);
            mSmallLayout.removeAllViews();
            nSmallViewState = 0;
        } else if (ConfigInfo.mSmallStatus == ESmallViewType.drag && mXmlInfo.bDrag) {
            mXmlInfo.bDrag = false;

            int w = mXmlInfo.nCurrentWidth;
            int h = mXmlInfo.nCurrentHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            // Keeps the bottom edge fixed. For example, a saved bottom of 300 with h 200 puts the
            // top margin at 100.
            params.setMargins(0, (mXmlInfo.mSmallRect.bottom - h), w, mXmlInfo.mSmallRect.bottom);
            mSmallRootLayout.setLayoutParams(params);


        }


    }

    // 清除当先大图
    private void deleteBigView() {
        // Each branch empties the big container. Sonar also gets onStop and video has its MjpgView
        // stopped, while the map needs only the removal.
        if (ConfigInfo.mBigView == EViewType.sonar) {
            Log.i(TAG, "sonar delete sonar ...");
            mCurrentView.removeAllViews();
            mSonarView.onStop();
        } else if (ConfigInfo.mBigView == EViewType.map) {
            mCurrentView.removeAllViews();
            Log.i(TAG, "sonar delete map ...");
        } else if (ConfigInfo.mBigView == EViewType.video) {
            Log.i(TAG, "sonar delete video ...");
            mCurrentView.removeAllViews();
            deleteVideoView();
        }

    }

    /**
     * Mode 0 removes whatever small view pairs with the current big view. Any other mode removes
     * only a video small view, and removes nothing when video is the big view. A removed sonar
     * small view also gets onStop.
     */
    private void deleteSmallView(int mode) {
        Log.i(TAG, "delete small view ...");
        if (ConfigInfo.mBigView == EViewType.sonar) {
            if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.map && mode == 0) {
                mSmallLayout.removeAllViews();
            } else if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.video) {
                mSmallLayout.removeAllViews();
                deleteVideoView();
            }
        } else if (ConfigInfo.mBigView == EViewType.map) {
            if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar && mode == 0) {
                mSmallLayout.removeAllViews();
                mSonarView.onStop();
            } else if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.video) {
                mSmallLayout.removeAllViews();
                deleteVideoView();
            }
        } else if (ConfigInfo.mBigView == EViewType.video) {
            if (mode == 0) {
                if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.map) {
                    mSmallLayout.removeAllViews();
                } else if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
                    mSmallLayout.removeAllViews();
                    mSonarView.onStop();
                }
            }
        }
    }

    /**
     * resetView moves the shared SonarLayout into the given container, so the same instance can be
     * either the big or the small view.
     */
    private void addSonarView() {
        mSonarView.resetView(mCurrentView);
    }

    private void addSonarSmallView() {
        mSonarView.resetView(mSmallLayout);
    }


    /**
     * The video is started at the container's current width and height.
     */
    private void addVideoView() {
        mVideoView = new MjpgView(this);
        mVideoView.start(mCurrentView.getWidth(), mCurrentView.getHeight());
        mCurrentView.addView(mVideoView);
    }

    private void addVideoSmallView() {
        mVideoView = new MjpgView(this);
        mVideoView.start(mSmallLayout.getWidth(), mSmallLayout.getHeight());
        mSmallLayout.addView(mVideoView);
    }

    /**
     * Stops only the most recently created MjpgView and leaves view removal to the callers.
     */
    private void deleteVideoView() {
        if (mVideoView != null) {
            mVideoView.stop();
        }
    }

    /**
     * A centred dialog with the cancel button hidden and no callback. It is not rebuilt while one
     * is showing.
     */
    private void showHintDialog(String hint) {

        if (mHintDialog != null && mHintDialog.isShowing()) {
            return;
        }
        mHintDialog = new ConfirmDialog(MainActivity.this);
        mHintDialog.hideCancel();
        int msg_width = ContextUtil.getWidth();
        int msg_height = ContextUtil.getHeight();
        mHintDialog.showDialog(hint, null, msg_width / 2, msg_height / 2);
    }

    private void showExitDialog() {
        {
            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                return;
            }
            mConfirmDialog = new ConfirmDialog(MainActivity.this);
            int msg_width = ContextUtil.getWidth();
            int msg_height = ContextUtil.getHeight();
            String hint = LanguageMg.getOb().getResources().getString(R.string.exit_app);
            // A portrait screen places the dialog at two thirds of the width and a quarter of the
            // height, and a landscape screen centres it. For example, 720x1280 gives (480, 320).
            if (msg_width < msg_height) {
                mConfirmDialog.showDialog(hint, iConfirmDialog, msg_width * 2 / 3, msg_height / 4);
            } else {
                mConfirmDialog.showDialog(hint, iConfirmDialog, msg_width / 2, msg_height / 2);
            }
        }

    }

    /**
     * Dismisses the pop-up and unloads sonar, then calls FishService exit and LanguageMg cleanup
     * before finishing.
     */
    private void onExit() {
        if (mModelPop != null) {
            mModelPop.dismiss();
        }
        if (mSonarView != null) {
            mSonarView.unload();
        }
        FishService.getOb().exit();
        LanguageMg.getOb().onDestory();
        finish();
    }

    /**
     * Runs the view changes requested through HandlerMg. UI_MSG_ADD_MAP only clears the
     * pending-show flag. UI_MSG_ADD_SONAR and UI_MSG_ADD_VIDEO attach a sonar or video small view.
     * UI_MSG_TO_SONAR_VIEW and UI_MSG_TO_VIDEO_VIEW rebuild the big view as sonar or video.
     */
    HandlerMg.IMsgCall uiCall = new HandlerMg.IMsgCall() {
        @Override
        public void onCall(int action) {
            if (action == HandlerMg.UI_MSG_ADD_MAP) {
                nSmallViewState = 0;
            } else if (action == HandlerMg.UI_MSG_ADD_SONAR) {
                addSonarSmallView();
                nSmallViewState = 0;
            } else if (action == HandlerMg.UI_MSG_ADD_VIDEO) {
                addVideoSmallView();
                nSmallViewState = 0;
            } else if (action == HandlerMg.UI_MSG_TO_SONAR_VIEW) {

                // Order matters: deleteBigView and deleteSmallView decide what to stop from
                // mBigView, so they run while it still names the old mode. Only then is mBigView
                // updated and the new views built.
                deleteBigView();
                deleteSmallView(0);
                ConfigInfo.mBigView = EViewType.sonar;
                addSonarView();
                updateSmallView();
                // Hides the ship button on the sonar view, and clearing bChange lets changeModel
                // accept the next switch.
                mSonarView.showShipBtn(false);
                bChange = false;
            } else if (action == HandlerMg.UI_MSG_TO_VIDEO_VIEW) {
                deleteBigView();
                deleteSmallView(0);
                ConfigInfo.mBigView = EViewType.video;
                addVideoView();
                updateSmallView();
                mSonarView.showShipBtn(false);
                bChange = false;
            }

        }

        @Override
        public void onCall(int action, Object data) {

        }
    };

}
