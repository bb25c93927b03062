/*
 * Shows a bundled HTML help page in a zoomable WebView. It picks the Chinese or the English asset
 * page from the stored "language_key" setting. The close button and the back key both lead to
 * onBack, which destroys the WebView and finishes the activity.
 */
package com.welvivel.fishfinder.godio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.SharePreference;

public class HelpActivity extends Activity {

    private WebView webView;
    private Button mCloseBtn;
    private String url_cn = "file:///android_asset/GODIO_cn.htm";
    private String url_en = "file:///android_asset/GODIO_EN.htm";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.help_layout);
        super.onCreate(savedInstanceState);
        mCloseBtn = (Button) findViewById(R.id.back_btn);
        mCloseBtn.setOnClickListener(listener);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(true);
        // 1 selects the Chinese help page
        int lan = SharePreference.getOb().getIntConfig("language_key", 0);
        // The default 0, and any value other than 1, falls through to the English page.
        if (lan == 1) {
            webView.loadUrl(url_cn);
        } else
            webView.loadUrl(url_en);

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }


    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBack finishes the activity, and the key event still goes on to super so the default
        // back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View view) {
            if (view.equals(mCloseBtn)) {
                onBack();
            }

        }
    };

    /**
     * Shared exit path for the close button and the back key.
     */
    private void onBack() {
        webView.destroy();
        finish();
    }

}
