/*
 * Shows buttons that send line, warehouse and lights commands to native code through NDK. The
 * outcomes come back as UINotice events on three keys registered when the dialog is built; each
 * event is turned into a Handler message and shown as a toast. Lights and warehouse results use
 * the int notice overload, while line results use the long and double overload, where data picks
 * the action and dv rides along as arg2.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.ndk.NDK;

public class AutoFishingDialog extends Dialog {

    private Button mPutLineBtn, mGetLineBtn, mCutLineBtn;
    private Button mOpenLightsLineBtn, mCloseLightsLineBtn, mOpenWarehouseLineBtn, mCloseWarehouseLineBtn;

    private Window window;

    /**
     * Values for Message.what, telling handleMessage which toast to build.
     */
    private static final int MSG_LINE = 1;
    private static final int MSG_LIGHTS = 2;
    private static final int MSG_WAREHOUSE = 3;

    public AutoFishingDialog(Context context) {
        // No style id is passed, so the platform's default dialog theme applies.
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_fishing, null);

        mPutLineBtn = (Button)view.findViewById(R.id.put_line_btn);
        mGetLineBtn = (Button)view.findViewById(R.id.get_line_btn);
        mCutLineBtn = (Button)view.findViewById(R.id.cut_line_btn);
        mOpenWarehouseLineBtn = (Button)view.findViewById(R.id.open_warehouse_btn);
        mCloseWarehouseLineBtn = (Button)view.findViewById(R.id.close_warehouse_btn);
        mOpenLightsLineBtn = (Button)view.findViewById(R.id.open_lighte_btn);
        mCloseLightsLineBtn = (Button)view.findViewById(R.id.close_lighte_btn);

        mPutLineBtn.setOnClickListener(listener);
        mGetLineBtn.setOnClickListener(listener);
        mCutLineBtn.setOnClickListener(listener);
        mOpenWarehouseLineBtn.setOnClickListener(listener);
        mCloseWarehouseLineBtn.setOnClickListener(listener);
        mOpenLightsLineBtn.setOnClickListener(listener);
        mCloseLightsLineBtn.setOnClickListener(listener);

        // Registered once per constructed dialog; the key strings must match the sender exactly,
        // including their spelling here.
        UINotice.getOb().onRegister("auto_fishing_ligths_status", notice);
        UINotice.getOb().onRegister("auto_fishing_line_status", notice);
        UINotice.getOb().onRegister("auto_fishing_warehouse_status", notice);

        super.setContentView(view);
    }

    /**
     * w and h go straight into the window's layout parameters, so they are in pixels.
     */
    public void showDialog(int w, int h) {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
        show();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mPutLineBtn)) {
                // The first argument is 1, 2 or 3 for the put, get and cut buttons; only put
                // passes a nonzero second argument.
                NDK.line(1, 2);
            } else if (v.equals(mGetLineBtn)) {
                NDK.line(2, 0);
            } else if (v.equals(mCutLineBtn)) {
                NDK.line(3, 0);
            } else if (v.equals(mOpenWarehouseLineBtn)) {
                // Warehouse and lights take 1 for open and 0 for close.
                NDK.warehouse(1);
            } else if (v.equals(mCloseWarehouseLineBtn)) {
                NDK.warehouse(0);
            } else if (v.equals(mOpenLightsLineBtn)) {
                NDK.lights(1);
            } else if (v.equals(mCloseLightsLineBtn)) {
                NDK.lights(0);
            }
        }
    };

    /**
     * The int overload handles lights and warehouse; the int payload goes on as arg1, so 0 picks
     * the failure text.
     */
    UINotice.IUINotice notice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String key, int data) {
            Log.i("AutoFishingDialog","ship v="+data);
            if(key.equals("auto_fishing_ligths_status")) {
                // Posting through mHandler moves the toast onto the thread that built the dialog,
                // whichever thread delivers the notice.
                mHandler.obtainMessage(MSG_LIGHTS, data, 0).sendToTarget();
            }else if(key.equals("auto_fishing_warehouse_status")){
                mHandler.obtainMessage(MSG_WAREHOUSE, data, 0).sendToTarget();
            }
        }

        @Override
        public void onNotice(String key, long data, double dv, String extra) {
            Log.i("AutoFishingDialog","ship lv="+data+",dv"+dv);
            if(key.equals("auto_fishing_line_status")) {
                // data 1 to 3 goes on as arg1 and dv is cut to an int as arg2, so dv 2.7 becomes
                // 2; any other data value is dropped.
                if(data == 1) {
                    mHandler.obtainMessage(MSG_LINE, 1, (int)dv).sendToTarget();
                }else if(data == 2) {
                    mHandler.obtainMessage(MSG_LINE, 2, (int)dv).sendToTarget();
                }else if(data == 3) {
                    mHandler.obtainMessage(MSG_LINE, 3, (int)dv).sendToTarget();
                }
            }
        }

        // Object notices are ignored for all keys.
        @Override
        public void onNotice(String key, Object data) {

        }
    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructed
     * the dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_LIGHTS) {
                // arg1 0 picks the first text and any other value the second.
                String hint = msg.arg1 == 0 ? "关灯失败" : "开灯成功";
                Toast.makeText(getContext(), hint, Toast.LENGTH_LONG).show();
            } else if(msg.what == MSG_LINE) {
                // The hint is an action word chosen by arg1 1 to 3 followed by a suffix chosen by
                // whether arg1 is 0; arg2 is not read.
                String hint = "";
                if (msg.arg1 == 1) {
                    hint = "放线";
                } else if (msg.arg1 == 2) {
                    hint = "收线";
                } else if (msg.arg1 == 3) {
                    hint = "剪线";
                }
                if (msg.arg1 == 0) {
                    hint += "失败";
                } else {
                    hint += "成功";
                }
                Toast.makeText(getContext(), hint, Toast.LENGTH_LONG).show();
            } else if (msg.what == MSG_WAREHOUSE) {
                // As with lights, arg1 0 picks the first text and anything else the second.
                String hint = msg.arg1 == 0 ? "开仓失败" : "开仓成功";
                Toast.makeText(getContext(), hint, Toast.LENGTH_LONG).show();
            }
        }
    };
}
