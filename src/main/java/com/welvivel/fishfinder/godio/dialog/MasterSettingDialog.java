/*
 * Dialog that walks the user through becoming the master device. In mode 0 the user picks master
 * or slave, mode 1 asks for a new master password, and mode 2 changes an existing one. The same
 * two buttons change their labels and meaning with nViewType. A submitted password goes to
 * FishService.setMasterPwd, and the outcome comes back through the "set_master" notice handled by
 * iNotice. On success that handler saves the password and either closes the dialog or opens
 * MainActivity.
 */
package com.welvivel.fishfinder.godio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;

/*
 * Master和Slave配置页面
 */
public class MasterSettingDialog extends Dialog {

    private Window window;
    private Button mMasterBtn;
    private Button mSlaveBtn;
    private ImageButton mCancelBtn;
    private RelativeLayout mPasswdLayout;
    private RelativeLayout mOldPasswdLayout;
    private EditText mPwdEdit;
    private EditText mOldPwdEdit;
    private TextView mPwText;
    private TextView mPwOldText;
    /**
     * Current mode: 0 chooses master or slave, 1 enters a password, 2 changes the password. The
     * click handler moves between modes 0 and 1 without rebuilding the dialog.
     */
    private int nViewType = 0;

    /**
     * Set to true when a mode-1 password is submitted and to false when the notice reports
     * failure. sSavePwd keeps the last password submitted in mode 1.
     */
    private boolean nSaveState = true;
    private String sSavePwd = "";

    public MasterSettingDialog(Context context, int nType) {
        super(context, R.style.dialog_style);
        nViewType = nType;
        initView();
    }

    private void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View view = factory.inflate(R.layout.master_config, null);
        TextView nameTxt = view.findViewById(R.id.title_name_text);

        mMasterBtn = view.findViewById(R.id.master_btn);
        mSlaveBtn = view.findViewById(R.id.slave_btn);
        mCancelBtn = view.findViewById(R.id.close_btn);
        mPasswdLayout = view.findViewById(R.id.pwd_layout);
        mPwdEdit = view.findViewById(R.id.pwd_edit);
        mPasswdLayout.setVisibility(View.GONE);

        mOldPwdEdit = view.findViewById(R.id.old_pwd_edit);
        mOldPasswdLayout = view.findViewById(R.id.old_pwd_layout);
        mOldPasswdLayout.setVisibility(View.GONE);
        mPwText = view.findViewById(R.id.pwd_hint);
        mPwOldText = view.findViewById(R.id.old_pwd_hint);

        // Labels come from LanguageMg's resources rather than from the dialog context, so they
        // follow the language that LanguageMg manages.
        Resources resources = LanguageMg.getOb().getResources();

        if (nViewType == 0) {
            mMasterBtn.setText(resources.getString(R.string.master));
            mSlaveBtn.setText(resources.getString(R.string.slave));
        } else if (nViewType == 1) {
            mPasswdLayout.setVisibility(View.VISIBLE);
            mPwText.setText(resources.getString(R.string.pwd));
            mMasterBtn.setText(resources.getString(R.string.ok));
            mSlaveBtn.setText(resources.getString(R.string.back));
        } else if (nViewType == 2) {
            mOldPasswdLayout.setVisibility(View.VISIBLE);
            mMasterBtn.setText(resources.getString(R.string.ok));
            mSlaveBtn.setText(resources.getString(R.string.cancel));
            mPwText.setText(resources.getString(R.string.pwd));
            mPwOldText.setText(resources.getString(R.string.old_pwd));
            mOldPwdEdit.setHint(resources.getString(R.string.pwd_default));
            mPwdEdit.setHint(resources.getString(R.string.pwd_default));
            mPasswdLayout.setVisibility(View.VISIBLE);
        }

        nameTxt.setText(resources.getString(R.string.setting));

        mMasterBtn.setOnClickListener(listener);
        mSlaveBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);

        mMasterBtn.setOnLongClickListener(longClickListener);

        // Registers for the result of setMasterPwd. closeDialog removes this registration, so
        // every way of leaving the dialog goes through closeDialog.
        UINotice.getOb().onRegister("set_master", iNotice);
        super.setContentView(view);
    }

    /**
     * closeDialog runs first, which dismisses the dialog and unregisters "set_master" before
     * MainActivity is started.
     */
    public void showMainView() {
        closeDialog();
        UINotice.getOb().unRegister("conn_dev");
        Intent intent = new Intent();
        intent.setClass(getContext(), MainActivity.class);
        getContext().startActivity(intent);
    }

    public void showDialog() {
        // nWidth 取屏幕短边, nHeight 取屏幕长边
        int nWidth = ContextUtil.getWidth();
        int nHeight = ContextUtil.getHeight();
        // Swaps so that nWidth is the short side even in landscape. For example, 2340x1080 becomes
        // nWidth 1080 and nHeight 2340.
        if (nWidth > nHeight) {
            nWidth = ContextUtil.getHeight();
            nHeight = ContextUtil.getWidth();
        }

        window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Mode 2 gets a taller window for its two password rows. With the example above, other
        // modes get width 928, height 842 and a y offset of 187.
        if (nViewType == 2) {
            wl.width = (int) (nWidth * 0.86);
            wl.height = (int) (nHeight * 0.46);

        } else {
            wl.width = (int) (nWidth * 0.86);
            wl.height = (int) (nHeight * 0.36);
            wl.y = (int) (nHeight * 0.08);
        }
        window.setAttributes(wl);
        show();
    }

    public void closeDialog() {
        dismiss();
        UINotice.getOb().unRegister("set_master");
    }

    /**
     * 监听点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mMasterBtn)) {
                if (nViewType == 0) {
                    // The first press in mode 0 switches to mode 1 in place and fills the field
                    // with the stored password, if one is saved.
                    nViewType = 1;
                    String sPwd = SharePreference.getOb().getStringConfig("password_key", "");

                    if (false == sPwd.equals("")) {
                        mPwdEdit.setText(sPwd);
                    }

                    mPasswdLayout.setVisibility(View.VISIBLE);
                    Resources resources = LanguageMg.getOb().getResources();
                    mPwText.setText(resources.getString(R.string.pwd));
                    mMasterBtn.setText(resources.getString(R.string.ok));
                    mSlaveBtn.setText(resources.getString(R.string.back));
                } else if (nViewType == 1) {
                    String sPwd = mPwdEdit.getText().toString().trim();
                    // Exactly 8 characters are required, counted after trimming, as in type 2.
                    if (null == sPwd || sPwd.equals("") || sPwd.length() != 8) {
                        mPwdEdit.setText("");
                        Resources resources = LanguageMg.getOb().getResources();
                        mPwdEdit.setHint(resources.getString(R.string.pwd_error));
                        return;
                    }

                    // Nothing is saved to preferences here. The password is stored only when the
                    // notice reports success, using the text still in the field at that moment.
                    nSaveState = true;
                    sSavePwd = sPwd;

                    // Mode 1 passes the new password as both arguments.
                    FishService.getOb().setMasterPwd(sPwd, sPwd);
                } else if (nViewType == 2) {
                    String sPwd = mPwdEdit.getText().toString().trim();
                    String sOldPwd = mOldPwdEdit.getText().toString().trim();

                    Resources resources = LanguageMg.getOb().getResources();
                    // Both entries must be exactly 8 characters after trimming and must match each
                    // other. Each failed check clears only the field at fault and shows an error
                    // hint.
                    if (null == sPwd || sPwd.equals("") || sPwd.length() != 8) {
                        mPwdEdit.setText("");
                        mPwdEdit.setHint(resources.getString(R.string.pwd_error_len));
                        return;
                    } else if (null == sOldPwd || sOldPwd.equals("") || sOldPwd.length() != 8) {
                        mOldPwdEdit.setText("");
                        mOldPwdEdit.setHint(resources.getString(R.string.pwd_error_len));
                        return;
                    } else if (false == sPwd.equals(sOldPwd)) {
                        mOldPwdEdit.setText("");
                        mOldPwdEdit.setHint(resources.getString(R.string.pwd_error));
                        return;
                    }

                    // 配置本地Master 密码
                    String pwd = SharePreference.getOb().getStringConfig("password_key", "12345678");
                    // Sends the stored password, or "12345678" when none is saved, together with
                    // the new one.
                    FishService.getOb().setMasterPwd(pwd, sPwd);
                }
            } else if (view.equals(mSlaveBtn)) {
                if (nViewType == 0) {
                    // 返回主界面
                    showMainView();
                } else if (nViewType == 2) {
                    closeDialog();
                } else {
                    Resources resources = LanguageMg.getOb().getResources();
                    // Back in mode 1 returns to mode 0 in place, restoring the labels and hiding
                    // the password row. Text already typed stays in the field.
                    nViewType = 0;
                    mMasterBtn.setText(resources.getString(R.string.master));
                    mSlaveBtn.setText(resources.getString(R.string.slave));
                    mPasswdLayout.setVisibility(View.GONE);
                }
            } else if (view.equals(mCancelBtn)) {
                // 退出操作
                if ((nViewType == 0) || (nViewType == 1)){
                    // The close button exits the service only in modes 0 and 1. In mode 2 it only
                    // closes the dialog.
                    FishService.getOb().exit();
                }

                closeDialog();
            }
        }
    };

    UINotice.IUINotice iNotice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String name, int msgId) {
            // msgId 0 means success. The device is marked as master, and the trimmed text
            // currently in the field becomes the saved "password_key".
            if (msgId == 0) {
                ConfigInfo.isMasterDevice = 1;

                String sPwd = mPwdEdit.getText().toString().trim();
                SharePreference.getOb().setStringConfig("password_key", sPwd);

                if (nViewType == 2) {
                    String sMsg = LanguageMg.getOb().getResources().getString(R.string.set_up_the_success);
                    Toast.makeText(getContext(), sMsg, Toast.LENGTH_SHORT).show();
                    closeDialog();
                } else {
                    showMainView();
                }
            } else {
                // Any other msgId clears the field, shows an error hint and keeps the dialog open
                // for another try.
                mPwdEdit.setText("");
                Resources resources = LanguageMg.getOb().getResources();
                mPwdEdit.setHint(resources.getString(R.string.pwd_error));
                nSaveState = false;
            }

        }

        // The object and multi-argument forms of the notice are not used by this dialog.
        @Override
        public void onNotice(String name, Object data) {

        }

        @Override
        public void onNotice(String name, long arg1, double arg2, String arg3) {

        }
    };

    // 重置声纳密码
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Sends a fixed password pair. Returning true consumes the long press, so the click
            // handler does not also run on release.
            FishService.getOb().setMasterPwd("00000000", "12345678");
            Log.i("MasterSettingDialog", "sonar reset password ...");
            return true;
        }
    };
}
