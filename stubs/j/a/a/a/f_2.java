/*
 * Stand-in for MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview, obfuscated here as
 * j.a.a.a.f_2): showcases shown one after another, each when the one before is dismissed. Its id keeps, in
 * SharedPreferences, how far the sequence got, so a started sequence goes on where it stopped and a finished
 * one does not show again. Fields: d the config each item gets, e the item-shown listener, f the
 * item-dismissed listener. a(View, content, dismissText) addSequenceItem, b() start(), a() hasFired().
 */
package j.a.a.a;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public j_2 d;
    public b_2 e;
    public c_2 f;

    final Activity activity;
    private final String key;
    private final List<g_2> items = new ArrayList<>();
    private int position;

    public f_2(Activity activity, String sequenceId) {
        this.activity = activity;
        this.key = "sequence_" + sequenceId;
    }

    /** addSequenceItem(target, content, dismissText) */
    public f_2 a(View target, String content, String dismissText) {
        g_2 item = item();
        item.target = target;
        item.content.setText(content);
        item.dismiss.setText(dismissText);
        items.add(item);
        return this;
    }

    /** hasFired(): true once every item has been shown and dismissed. */
    public boolean a() {
        return g_2.preferences(activity).getInt(key, 0) == -1;
    }

    /** start() */
    public void b() {
        if (a()) {
            return;
        }
        position = g_2.preferences(activity).getInt(key, 0);
        next();
    }

    private void next() {
        if (position < items.size() && !activity.isFinishing()) {
            g_2 item = items.get(position);
            j_2 config = config();
            if (config != null) {
                item.delay = config.b;
                item.mask = config.c;
            }
            item.sequence = this;
            item.show();
            itemShown(item, position);
        } else {
            g_2.preferences(activity).edit().putInt(key, -1).apply();
        }
    }

    void dismissed(g_2 item) {
        itemDismissed(item, position);
        g_2.preferences(activity).edit().putInt(key, ++position).apply();
        next();
    }

    j_2 config() {
        return d;
    }

    g_2 item() {
        return new g_2(activity);
    }

    void itemShown(g_2 item, int position) {
        if (e != null) {
            e.a(item, position);
        }
    }

    void itemDismissed(g_2 item, int position) {
        if (f != null) {
            f.a(item);
        }
    }

    /** OnSequenceItemShownListener */
    public interface b_2 {
        void a(g_2 showcaseView, int position);
    }

    /** OnSequenceItemDismissedListener */
    public interface c_2 {
        void a(g_2 showcaseView);
    }
}
