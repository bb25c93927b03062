/*
 * Shows a reusable confirmation dialog with a message and OK and Cancel buttons. Before showing, a
 * caller may change the button texts or hide Cancel; showDialog then sets the message, stores the
 * callback and sizes the window. OK calls onConfirm and Cancel calls onCancel, and either one then
 * closes the dialog.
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
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.LanguageMg;

public class ConfirmDialog extends Dialog {
    private TextView mTextView;
    private Button mOKBtn, mCancelBtn;
    private View mLineView;
    private Window window;
    /**
     * Replaced on each showDialog call; when null, both buttons only dismiss.
     */
    private IConfirmDialog mCall;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_style_bg);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_dialog, null);
        mOKBtn = (Button) view.findViewById(R.id.btn_ok);
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        mTextView = (TextView) view.findViewById(R.id.dialog_text);
        // The divider between the buttons, hidden together with Cancel.
        mLineView = view.findViewById(R.id.middle_line);

        mOKBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mOKBtn.setText(LanguageMg.getOb().getString(R.string.ok));
        mCancelBtn.setText(LanguageMg.getOb().getString(R.string.cancel));
        super.setContentView(view);
    }

    public void setOkText(String text) {
        mOKBtn.setText(text);
    }

    public void setCancelText(String text) {
        mCancelBtn.setText(text);
    }

    /**
     * Nothing here makes them visible again, so once hidden, Cancel stays hidden for this
     * instance.
     */
    public void hideCancel() {
        mCancelBtn.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    /**
     * w and h are pixel sizes for the window; the callback and text replace those of any earlier
     * call.
     */
    public void showDialog(String text, IConfirmDialog call, int w, int h) {
        mCall = call;
        mTextView.setText(text);
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
        show();
    }

    public void closeDialog() {
        dismiss();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mOKBtn)) {
                if(mCall != null) {
                    mCall.onConfirm();
                }
            }else if(v.equals(mCancelBtn)) {
                if(mCall != null) {
                    mCall.onCancel();
                }
            }
            // Dismisses after the callback, so onConfirm and onCancel run while the dialog is
            // still showing.
            dismiss();
        }
    };

    /**
     * Implemented by callers to get the user's choice; exactly one method runs per button press.
     */
    public interface IConfirmDialog {
        void onConfirm();
        void onCancel();
    }
}
