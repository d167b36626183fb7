/*
 * Stand-in for the showcase library the code names as ui.showcase.material.view.* (a MaterialShowcaseView
 * under other names): its builder makes the same showcase as the MaterialShowcaseView stand-in.
 * applyTargetStyle() frames the target in a rectangle; applyContentStyle() keeps the showcase's one text style.
 */
package ui.showcase.material.view;

import android.app.Activity;
import android.view.View;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ShowcaseView {

    private ShowcaseView() {
    }

    public static class Builder {
        private final MaterialShowcaseView.Builder builder;

        public Builder(Activity activity) {
            builder = new MaterialShowcaseView.Builder(activity);
        }

        public Builder setTarget(View target) {
            builder.setTarget(target);
            return this;
        }

        public Builder applyTargetStyle() {
            builder.withRectangleShape();
            return this;
        }

        public Builder setDismissText(String text) {
            builder.setDismissText(text);
            return this;
        }

        public Builder setContentText(String text) {
            builder.setContentText(text);
            return this;
        }

        public Builder applyContentStyle() {
            return this;
        }

        public Builder setMaskColor(int color) {
            builder.setMaskColour(color);
            return this;
        }

        public Builder setShowcaseId(String id) {
            builder.singleUse(id);
            return this;
        }

        public Builder setListener(final ShowcaseListener listener) {
            builder.setListener(new IShowcaseListener() {
                @Override
                public void onShowcaseDisplayed() {
                    listener.onCompleted();
                }

                @Override
                public void onShowcaseDismissed() {
                    listener.onSkipped();
                }
            });
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
