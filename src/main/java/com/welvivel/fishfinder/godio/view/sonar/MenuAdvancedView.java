/*
 * Builds the advanced settings tab, one row per entry in OPTIONS. Each row has a label and a
 * PSeekBar tagged with its option id. The library gives each bar its range and current value
 * through NDK.menuOption. The language bar instead uses LanguageMg's list and the saved index.
 * Releasing a bar writes the value back through the library. For language, it also switches the
 * resources, relabels the rows and notifies iChange. While a bar is being dragged, the enclosing
 * ScrollView stops taking the touch.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.view.PSeekBar;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;

import java.util.ArrayList;

/**
 * Advanced tab: the sonar options no other tab shows, each a bar over the values the library
 * reports for it, and the app language.
 */
public class MenuAdvancedView extends IMenuView {

    /**
     * OPTIONS and NAMES are read in step. Row i gets label NAMES[i], so a new option needs its
     * name at the same index.
     */
    private static final int[] OPTIONS = {SONAR_MENU.CONTRAST, SONAR_MENU.TRANSPARENCY, SONAR_MENU.KEEL_OFFSET,
            SONAR_MENU.SONAR_CHART_MODE, SONAR_MENU.SURFACE_CLUTTER, SONAR_MENU.NOISE_REJECTION,
            SONAR_MENU.BOTTOM_LOCK, SONAR_MENU.LANGUAGE};
    private static final int[] NAMES = {R.string.contrast, R.string.transparency, R.string.keel_offset,
            R.string.chart_mode, R.string.surface_clutter, R.string.noise_rejection, R.string.bottom_lock,
            R.string.switcher_language};

    private SonarMenuDialog.IDataChange iChange;
    private ScrollView mRootLayout;
    /**
     * Holds one label per row, in OPTIONS order, for updateText.
     */
    private final ArrayList<TextView> mHints = new ArrayList<>();

    @Override
    public void loadView(Context context, ScrollView rootLayout, LinearLayout parent, int width, int height) {
        mRootLayout = rootLayout;
        // Clearing first keeps a repeated loadView from stacking duplicate rows or labels.
        parent.removeAllViews();
        mHints.clear();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int id : OPTIONS) {
            View row = LayoutInflater.from(context).inflate(R.layout.menu_advanced_item, page, false);
            mHints.add((TextView) row.findViewById(R.id.item_hint));
            PSeekBar bar = (PSeekBar) row.findViewById(R.id.item_seekbar);
            bar.setTag(id);
            if (id == SONAR_MENU.LANGUAGE) {
                ArrayList<String> lans = LanguageMg.getOb().getLanguageOptions();
                // The maximum is the count − 1, so progress is a list index. Three languages give
                // 0..2.
                bar.setMaxValue(lans.size() - 1);
                // setProgress clamps the saved index to the list before get uses it.
                bar.setProgress(SharePreference.getOb().getIntConfig("language_key", 0));
                bar.showText(lans.get(bar.getProgress()));
            } else {
                // A reported count of 0 gives max −1, which setProgress turns into a fixed 0.
                bar.setMaxValue(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOptionCount, id, 0) - 1);
                bar.setProgress(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, id, 0));
            }
            bar.setOnSeekBarChangeListener(changeListener);
            page.addView(row);
        }
        // Measuring with no limits gives the page its full content height, so the ScrollView can
        // scroll through all the rows.
        page.measure(0, 0);
        parent.addView(page, width, page.getMeasuredHeight());
        // Runs after the rows exist and takes the texts from LanguageMg's current resources.
        updateText();
    }

    private void updateText() {
        Resources re = LanguageMg.getOb().getResources();
        for (int i = 0; i < mHints.size(); i++) {
            mHints.get(i).setText(re.getString(NAMES[i]));
        }
    }

    public void setDataChange(SonarMenuDialog.IDataChange iChange) {
        this.iChange = iChange;
    }

    @Override
    public void unLoad() {
    }

    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(PSeekBar seekBar, int progress) {
            int id = (Integer) seekBar.getTag();
            // Every option, language included, is sent to the library on release only, not while
            // dragging.
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, id, progress);
            if (id == SONAR_MENU.LANGUAGE) {
                LanguageMg.getOb().updateResources(progress);
                updateText();
                if (iChange != null) {
                    iChange.onChange();
                }
            }
            // Hands the touch back to the ScrollView. This needs loadView to have set mRootLayout
            // before any drag.
            mRootLayout.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onStartTrackingTouch(PSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(PSeekBar seekBar, int progress) {
            // Called on each value change during the drag, so a slightly vertical finger move
            // keeps adjusting the bar instead of scrolling the page.
            mRootLayout.requestDisallowInterceptTouchEvent(true);
            if ((Integer) seekBar.getTag() == SONAR_MENU.LANGUAGE) {
                // The language bar shows the language name for the index under the finger, not the
                // number.
                seekBar.showText(LanguageMg.getOb().getLanguageOptions().get(progress));
            }
        }
    };
}
