package com.welvivel.fishfinder.godio.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * A screen part that loads its views from the activity's root layout.
 */
public abstract class IView implements View.OnTouchListener {
    public abstract void loadView(RelativeLayout layout);

    public abstract void unload();

    public abstract void exit();
}
