/*
 * Stand-in for MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence):
 * showcases shown one after another, each when the one before is dismissed. Its id keeps, in
 * SharedPreferences, how far the sequence got, so a started sequence goes on where it stopped and a finished
 * one does not show again. Fields: mConfig the config each item gets, mOnItemShownListener and
 * mOnItemDismissedListener the item listeners.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    public ShowcaseConfig mConfig;
    public OnSequenceItemShownListener mOnItemShownListener;
    public OnSequenceItemDismissedListener mOnItemDismissedListener;

    final Activity activity;
    private final String key;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.key = "sequence_" + sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        MaterialShowcaseView item = item();
        item.target = target;
        item.content.setText(content);
        item.dismiss.setText(dismissText);
        items.add(item);
        return this;
    }

    /** True once every item has been shown and dismissed. */
    public boolean hasFired() {
        return MaterialShowcaseView.preferences(activity).getInt(key, 0) == -1;
    }

    public void start() {
        if (hasFired()) {
            return;
        }
        position = MaterialShowcaseView.preferences(activity).getInt(key, 0);
        next();
    }

    private void next() {
        if (position < items.size() && !activity.isFinishing()) {
            MaterialShowcaseView item = items.get(position);
            ShowcaseConfig config = config();
            if (config != null) {
                // Only the delay and mask colour reach the item here, while the library's config
                // also sets shape, text colours and other settings.
                item.delay = config.mDelay;
                item.mask = config.mMaskColour;
            }
            item.sequence = this;
            item.show();
            itemShown(item, position);
        } else {
            MaterialShowcaseView.preferences(activity).edit().putInt(key, -1).apply();
        }
    }

    void dismissed(MaterialShowcaseView item) {
        itemDismissed(item, position);
        MaterialShowcaseView.preferences(activity).edit().putInt(key, ++position).apply();
        next();
    }

    ShowcaseConfig config() {
        return mConfig;
    }

    MaterialShowcaseView item() {
        return new MaterialShowcaseView(activity);
    }

    void itemShown(MaterialShowcaseView item, int position) {
        if (mOnItemShownListener != null) {
            mOnItemShownListener.onShow(item, position);
        }
    }

    protected void itemDismissed(MaterialShowcaseView item, int position) {
        if (mOnItemDismissedListener != null) {
            mOnItemDismissedListener.onDismiss(item);
        }
    }

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView showcaseView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView showcaseView);
    }
}
