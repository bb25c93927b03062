package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One tab of the sonar menu. loadView puts the tab's page into parent, sized width x height
 * (ViewGroup.addView(child, width, height)).
 */
public abstract class IMenuView {
    public abstract void loadView(Context context, ScrollView rootLayout, LinearLayout parent, int width, int height);

    public abstract void unLoad();
}
