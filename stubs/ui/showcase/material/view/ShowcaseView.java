/*
 * Stand-in for the showcase library the code names as ui.showcase.material.view.* (a MaterialShowcaseView
 * under other names): its builder makes the same showcase as the MaterialShowcaseView stand-in
 * j.a.a.a.g_2. applyTargetStyle() frames the target in a rectangle; applyContentStyle() keeps the
 * showcase's one text style.
 */
package ui.showcase.material.view;

import android.app.Activity;
import android.view.View;

import j.a.a.a.e_2;
import j.a.a.a.g_2;

public class ShowcaseView {

    private ShowcaseView() {
    }

    public static class Builder {
        private final g_2.a_2 builder;

        public Builder(Activity activity) {
            builder = new g_2.a_2(activity);
        }

        public Builder setTarget(View target) {
            builder.a(target);
            return this;
        }

        public Builder applyTargetStyle() {
            builder.b();
            return this;
        }

        public Builder setDismissText(String text) {
            builder.a((CharSequence) text);
            return this;
        }

        public Builder setContentText(String text) {
            builder.b(text);
            return this;
        }

        public Builder applyContentStyle() {
            return this;
        }

        public Builder setMaskColor(int color) {
            builder.a(color);
            return this;
        }

        public Builder setShowcaseId(String id) {
            builder.a(id);
            return this;
        }

        public Builder setListener(final ShowcaseListener listener) {
            builder.a(new e_2() {
                @Override
                public void a() {
                    listener.onCompleted();
                }

                @Override
                public void b() {
                    listener.onSkipped();
                }
            });
            return this;
        }

        public void show() {
            builder.d();
        }
    }
}
