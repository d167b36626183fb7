/*
 * Stand-in for FloatingView's FullscreenObserverView (jp.co.recruit_lifestyle.android.floatingview
 * .FullscreenObserverView): the one-pixel-wide, untouchable window the manager adds beside its floating views;
 * mParams its window layout parameters. With the display mode the app uses (show always) there is
 * nothing for it to observe.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FullscreenObserverView extends View {
    public final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);

    /**
     * The library's observer is given the manager as a listener and reports fullscreen changes to
     * it; this one takes no listener and watches nothing.
     */
    FullscreenObserverView(Context context) {
        super(context);
    }
}
