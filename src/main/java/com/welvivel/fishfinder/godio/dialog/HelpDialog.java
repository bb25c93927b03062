/*
 * Dialog that shows the help_view layout in the shared dialog style. It has a close button, which
 * hideCancel can remove along with its divider line. The caller chooses the pixel size in
 * showDialog, which centres the window and then shows it.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;

/**
 * 帮助说明Dialog
 */
public class HelpDialog extends Dialog {

    private Window window;
    private TextView mTextView;
    private ImageButton mCancelBtn;
    private View mLineView;

    public HelpDialog(Context context) {
        super(context, R.style.dialog_style);
        initView();
    }

    private void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View view = factory.inflate(R.layout.help_view, null);

        // The close button's click goes to the listener below, which dismisses the dialog.
        mCancelBtn = view.findViewById(R.id.close_btn);
        mCancelBtn.setOnClickListener(listener);
        mLineView = view.findViewById(R.id.middle_line);

        super.setContentView(view);
    }

    /**
     * Removes the close button and the middle line together, so the layout does not keep a divider
     * with no button next to it.
     */
    public void hideCancel() {
        mCancelBtn.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    /**
     * Width and height are written into the window's layout params before show(), so they apply
     * when the dialog first appears.
     */
    public void showDialog(int width, int height) {
        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        wl.width = width;
        wl.height = height;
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
            if (view.equals(mCancelBtn)) {
                dismiss();
            }
        }
    };

}
