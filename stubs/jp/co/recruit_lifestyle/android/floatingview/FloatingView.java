/*
 * Stand-in for FloatingView's FloatingView (jp.co.recruit_lifestyle.android.floatingview.FloatingView): a
 * FrameLayout in a window of its own that the user drags around the screen. Fields: mParams its window layout
 * parameters (from the bottom left), mInitX and mInitY the position it takes when attached, mShape its shape,
 * mOverMargin the margin by which it may pass the screen edge, mMoveDirection its move direction on release
 * (1 left edge, 2 right edge, 3 stays, any other the nearer side edge), mUsePhysics physics and
 * mAnimateInitialMove the initial move animation (kept, the stand-in does not animate). A tap reaches the content; a drag moves the window, and each touch event goes
 * to the touch listener (the manager, which shows the trash).
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingView extends FrameLayout {
    public final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT);
    public int mInitX;
    public int mInitY;
    public float mShape;
    public int mOverMargin;
    public int mMoveDirection;
    public boolean mUsePhysics;
    public boolean mAnimateInitialMove;

    boolean dragging;
    private final WindowManager windowManager;
    private final int touchSlop;
    private OnTouchListener touchListener;
    private boolean placed;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!placed) {
            placed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mParams.x = mInitX;
                    mParams.y = mInitY;
                    windowManager.updateViewLayout(FloatingView.this, mParams);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean wasDragging = dragging;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = mParams.x;
                startY = mParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // The content loses the gesture, so a drag is no tap.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    mParams.x = startX + (int) dx;
                    mParams.y = startY - (int) dy;
                    windowManager.updateViewLayout(this, mParams);
                }
                break;
        }
        // The listener sees the drop before the view moves to the edge.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        // A view dropped on the trash has left the window manager.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging && getParent() != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            if (mMoveDirection == 1 || mMoveDirection != 2 && mMoveDirection != 3 && mParams.x + getWidth() / 2 < screenWidth / 2) {
                mParams.x = -mOverMargin;
            } else if (mMoveDirection != 3) {
                mParams.x = screenWidth - getWidth() + mOverMargin;
            }
            windowManager.updateViewLayout(this, mParams);
        }
        if (!wasDragging && !dragging) {
            super.dispatchTouchEvent(event);
        }
        return true;
    }
}
