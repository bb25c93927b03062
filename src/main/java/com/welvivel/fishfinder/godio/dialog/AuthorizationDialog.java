/*
 * Shows a dialog that asks the user to agree or disagree, with its title, hint and button texts
 * taken from LanguageMg when it is built. Agreeing stores the app's version code under
 * "auth_user", stores 0 under "auth_user_np" and sends the "user_pro" notice with 1. Disagreeing
 * stores -1 under "auth_user", and the close button only dismisses. showDialog sizes the window
 * from the screen dimensions before showing it.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;

public class AuthorizationDialog extends Dialog {

    private Button mOK, mCancel;
    private TextView mTitleText, mHintText;
    private ImageButton mCancelImgBtn;
    private Window window;

    public AuthorizationDialog(Context context) {
        super(context, R.style.dialog_style);
        initView();
    }

    /**
     * Runs once from the constructor, so texts follow the language active when the dialog was
     * created, not when it is shown.
     */
    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.authorization_view, null);
        mOK = (Button) view.findViewById(R.id.ok_btn);
        mCancel = (Button) view.findViewById(R.id.cancel_btn);
        mCancelImgBtn = (ImageButton) view.findViewById(R.id.close_btn);

        mTitleText = (TextView) view.findViewById(R.id.title_txt);
        mHintText = (TextView) view.findViewById(R.id.hint_text);

        mTitleText.setText(LanguageMg.getOb().getString(R.string.auth_title));
        mHintText.setText(LanguageMg.getOb().getString(R.string.auth_hint));
        mOK.setText(LanguageMg.getOb().getString(R.string.agree));
        mCancel.setText(LanguageMg.getOb().getString(R.string.dis_agree));

        mOK.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
        mCancelImgBtn.setOnClickListener(listener);

        super.setContentView(view);
    }

    /**
     * Height is always 80% of the screen; width is 60% in landscape and 80% otherwise, so
     * 1920x1080 gives 1152x864.
     */
    public void showDialog() {
        int h = ContextUtil.getHeight();
        int w = ContextUtil.getWidth();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if(w > h) {
            lp.width = (int)(w * 0.6);
            lp.height = (int) (h * 0.8);
        } else {
            lp.width = (int)(w * 0.8);
            lp.height = (int) (h * 0.8);
        }
        window.setAttributes(lp);
        show();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mOK)) {
                // Stays 1 when the package lookup fails, so agreeing still stores a positive
                // value.
                int versionCode = 1;
                // Uses the current activity's package manager and package name to find this app's
                // own version.
                PackageManager pm = ContextUtil.getCurrentActivity().getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(ContextUtil.getCurrentActivity().getPackageName(), 0);
                    versionCode = pi.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                SharePreference.getOb().setIntConfig("auth_user_np", 0);
                SharePreference.getOb().setIntConfig("auth_user", versionCode);
                UINotice.getOb().sendNotice("user_pro", 1);
            } else if (v.equals(mCancel)) {
                // -1 under "auth_user" marks a refusal, distinct from any version code stored on
                // agreement.
                SharePreference.getOb().setIntConfig("auth_user", -1);
            }
            // Every button closes the dialog, whichever branch ran.
            dismiss();
        }
    };
}
