/*
 * Stand-in for FloatingView's FloatingViewManager (jp.co.recruit_lifestyle.android.floatingview, obfuscated
 * here as e.a.a.a.a.c_2). The app adds the floating views itself (LockService inlines addViewToWindow) into
 * the fields: a the Context, b the WindowManager, c the first floating view, d the fullscreen observer,
 * e_3 the trash, f the display mode (1 show always, 2 hide always), g the floating views. As the floating
 * views' touch listener it shows the trash while one is dragged, and a view dropped on the trash takes the
 * floating views off the screen. c() is removeAllViewToWindow(); a_2 is its Options.
 */
package e.a.a.a.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class c_2 implements View.OnTouchListener {
    public final Context a;
    public final WindowManager b;
    public e.a.a.a.a.a_2 c;
    public final d_2 d;
    public final f_2 e_3;
    public int f = 1;
    public final List<e.a.a.a.a.a_2> g = new ArrayList<>();

    public c_2(Context context, b_2 listener) {
        a = context;
        b = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        d = new d_2(context);
        e_3 = new f_2(context);
    }

    /** removeAllViewToWindow() */
    public void c() {
        for (e.a.a.a.a.a_2 view : g) {
            remove(view);
        }
        g.clear();
        c = null;
        remove(d);
        remove(e_3);
    }

    private void remove(View view) {
        // A view added to the window manager has its root as parent.
        if (view.getParent() != null) {
            b.removeViewImmediate(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        e.a.a.a.a.a_2 view = (e.a.a.a.a.a_2) v;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && view.dragging) {
            e_3.follow(view);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean dropped = action == MotionEvent.ACTION_UP && view.dragging && e_3.isOver(view);
            e_3.a();
            if (dropped) {
                c();
            }
        }
        return false;
    }

    /**
     * FloatingViewManager.Options: a the shape (1 a circle), b the overMargin, c and d the initial X and Y,
     * e and f the width and height of the content, g the move direction, h usePhysics, i animateInitialMove.
     */
    public static class a_2 {
        public float a = 1f;
        public int b;
        public int c;
        public int d;
        public int e = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int f = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int g;
        public boolean h = true;
        public boolean i = true;
    }
}
