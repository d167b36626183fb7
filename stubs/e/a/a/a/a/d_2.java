/*
 * Stand-in for FloatingView's FullscreenObserverView (jp.co.recruit_lifestyle.android.floatingview,
 * obfuscated here as e.a.a.a.a.d_2): the one-pixel-wide, untouchable window the manager adds beside its
 * floating views; a its window layout parameters. With the display mode the app uses (show always) there is
 * nothing for it to observe.
 */
package e.a.a.a.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class d_2 extends View {
    public final WindowManager.LayoutParams a = new WindowManager.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);

    d_2(Context context) {
        super(context);
    }
}
