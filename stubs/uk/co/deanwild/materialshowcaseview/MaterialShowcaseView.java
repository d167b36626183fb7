/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView):
 * a view laid over the whole activity window that masks the screen in one colour except around its target
 * (a circle, or a rectangle), shows the content text with a dismiss text below it on the side away from
 * the target, and goes away when the dismiss text is tapped (or anywhere, with dismiss-on-touch). With a
 * showcase id it shows only once: the ids shown are kept in SharedPreferences. Its listener hears when it is
 * displayed and when it is dismissed; a sequence is told of the dismissal too.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    static final int MASK = 0xDD000000;
    static final String PREFERENCES = "material_showcaseview_prefs";

    final Activity activity;
    final TextView content;
    final TextView dismiss;
    private final LinearLayout box;
    private final Path hole = new Path();
    View target;
    boolean rectangle;
    boolean dismissOnTouch;
    int mask = MASK;
    long delay;
    String id;
    IShowcaseListener listener;
    MaterialShowcaseSequence sequence;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        content = new TextView(activity);
        content.setTextColor(Color.WHITE);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismiss = new TextView(activity);
        dismiss.setTextColor(Color.WHITE);
        dismiss.setTypeface(Typeface.DEFAULT_BOLD);
        dismiss.setPadding(0, padding / 2, 0, 0);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(content);
        box.addView(dismiss);
        addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Reached by the app through reflection. */
    void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    /** Lays the showcase over the window; false when its id has been shown before. */
    boolean show() {
        if (id != null) {
            SharedPreferences preferences = preferences(activity);
            if (preferences.getBoolean("shown_" + id, false)) {
                return false;
            }
            preferences.edit().putBoolean("shown_" + id, true).apply();
        }
        setVisibility(INVISIBLE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() == null) {
                    return;
                }
                // The text goes to the half of the screen that the target leaves free.
                int[] location = new int[2];
                if (target != null) {
                    target.getLocationInWindow(location);
                }
                boolean targetAbove = location[1] + (target == null ? 0 : target.getHeight() / 2) < getHeight() / 2;
                ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity = targetAbove ? Gravity.BOTTOM : Gravity.TOP;
                box.requestLayout();
                // The showcase appears at once here, whereas the library fades it in; hide()
                // likewise removes it without the library's fade-out.
                setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onShowcaseDisplayed();
                }
            }
        }, delay);
        return true;
    }

    void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseDismissed();
        }
        if (sequence != null) {
            sequence.dismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        // The mask takes every touch, so the screen below it cannot be used while it shows.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (target != null) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float left = targetLocation[0] - ownLocation[0];
            float top = targetLocation[1] - ownLocation[1];
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            hole.reset();
            if (rectangle) {
                hole.addRect(left - margin, top - margin, left + target.getWidth() + margin, top + target.getHeight() + margin, Path.Direction.CW);
            } else {
                float radius = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2 + margin;
                hole.addCircle(left + target.getWidth() / 2f, top + target.getHeight() / 2f, radius, Path.Direction.CW);
            }
            canvas.clipOutPath(hole);
        }
        canvas.drawColor(mask);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder withRectangleShape() {
            view.rectangle = true;
            return this;
        }

        public Builder setMaskColour(int mask) {
            view.mask = mask;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            return this;
        }

        public Builder setContentText(String text) {
            view.content.setText(text);
            return this;
        }

        /** Shows the showcase only once for this id. */
        public Builder singleUse(String id) {
            view.id = id;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
