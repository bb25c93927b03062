/*
 * Confirmation dialog with a message, OK and Cancel buttons and a close icon. The default labels
 * come from LanguageMg. showDialog takes the message and a callback and sizes the window relative
 * to the screen. Each button click calls the matching callback method and then dismisses the
 * dialog; without a callback, a click only dismisses.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;

/*
 * 通用Dialog
 */
public class NetOpenDialog extends Dialog {

    private Window window;

    private TextView mTextView;
    private TextView mTitleTextView;
    private Button mOKBtn;
    private ImageButton mCloseBtn;
    private Button mCancelBtn;

    private IConfirmDialog mCall;

    public NetOpenDialog(Context context) {
        super(context, R.style.dialog_style);
        initView();
    }

    private void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View view = factory.inflate(R.layout.net_open_dialog, null);
        mOKBtn = view.findViewById(R.id.ok_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);
        mTextView = view.findViewById(R.id.dialog_text);

        mCloseBtn = view.findViewById(R.id.close_btn);
        mTitleTextView = view.findViewById(R.id.title_txt);

        mOKBtn.setText(LanguageMg.getOb().getString(R.string.setting));
        mCancelBtn.setText(LanguageMg.getOb().getString(R.string.exit));
        mTitleTextView.setText(LanguageMg.getOb().getString(R.string.setting));

        mOKBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);

        super.setContentView(view);
    }

    /**
     * Overrides the default label. The button exists from construction, so this works before or
     * after showDialog.
     */
    public void setOkText(String text) {
        mOKBtn.setText(text);
    }

    public void setCancelText(String text) {
        mCancelBtn.setText(text);
    }

    public void showDialog(String text, IConfirmDialog call) {
        mCall = call;
        mTextView.setText(text);
        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // For a 1080x1920 screen this gives width 928 and height 499.
        int width = (int) (ContextUtil.getWidth() * 0.86);
        int height = (int) (ContextUtil.getHeight() * 0.26);

        wl.width = width;
        wl.height = height;
        // The vertical offset is 8% of the dialog's own height, not of the screen. With the height
        // 499 above, that gives 39.
        wl.y = (int) (height * 0.08);

        window.setAttributes(wl);
        show();
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * 监听点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCall == null) {
                dismiss();
                return;
            }

            if (view.equals(mOKBtn)) {
                mCall.onConfirm();
            } else if (view.equals(mCancelBtn)) {
                mCall.onCancel();
            } else if (view.equals(mCloseBtn)) {
                mCall.onClose();
            }

            // Dismisses after every click, so the callback runs while the dialog is still showing.
            dismiss();
        }
    };

    /**
     * 回调接口
     */
    public interface IConfirmDialog {
        /**
         * onConfirm is called for the OK button, onCancel for the Cancel button and onClose for
         * the close icon.
         */
        void onConfirm();

        void onCancel();

        void onClose();
    }
}
