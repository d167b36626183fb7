/*
 * Helpers that read and operate Robolectric view trees by their visible text. text and texts walk
 * the hierarchy depth-first and skip views that are not shown; tap uses text to find its target,
 * climbs to a clickable ancestor or a list item, clicks it and then advances the main looper by a
 * second so that the posted work runs. main and mainPage open MainActivity and get past its
 * showcases and terms dialog, and started reads the queue of activities the app started.
 */
package de.zalmenex.lifeslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finds what a screen shows, and taps it as the user does. */
public final class Screens {

    private Screens() {
    }

    /** The shown text view with exactly that text, or null. */
    public static TextView text(View root, String text) {
        // isShown is false for a hidden view and for any view under a hidden ancestor, so a hidden
        // subtree is skipped as a whole.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Children are searched in index order, and the first match in depth-first order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text, or the row (or list item) that holds it, then lets the main thread run for a second. */
    public static void tap(View root, String text) {
        // The text must be shown: text then returns null, and the loop below would throw a
        // NullPointerException.
        View view = text(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // List rows go through performItemClick with their position and id, so that the
        // AdapterView's item listener runs, which a plain performClick on the row would not
        // trigger.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // idleFor moves the looper's clock one second ahead, so tasks delayed by up to a second
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Swipes from the left edge of the screen to the middle, as the user opens the drawer. */
    public static void openDrawer(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // The swipe runs at half the height, from x = 1 to the middle; on a content view 1080 wide
        // it ends at x = 540, with event times of 0, 10 and 20 ms.
        float y = content.getHeight() / 2f;
        float x = content.getWidth() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps "Got it" on each help showcase the screen shows, until none is left. */
    public static void dismissShowcases(Activity activity) {
        // The search is repeated on each round because dismissing one showcase may show the next;
        // the loop ends once no "Got it" is shown.
        for (View root = activity.getWindow().getDecorView(); text(root, "Got it") != null; ) {
            tap(root, "Got it");
        }
    }

    /** The next activity of that class the app started, passing over the others started before it; null if none. */
    public static Intent started(Class<? extends Activity> activity) {
        // getNextStartedActivity removes each intent from the queue, so the intents skipped here
        // are gone for later calls; an empty queue gives null.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The texts of the shown views with that id, in the order they stand. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Hidden views are still descended into, but their children are not shown either, so none
        // of their texts is collected.
        if (root.isShown() && root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /** The signed-in user's main screen opened at the section, as a launch with the "open" extra does it. */
    public static MainActivity main(int section) {
        // The int extra "open" picks the section; the second of idling lets the screen's posted
        // setup run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("open", section);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The main page once its loads have run, its help dismissed and its terms accepted (the four boxes, then Accept). */
    public static MainActivity mainPage() throws InterruptedException {
        MainActivity main = main(0);
        dismissShowcases(main);
        // The terms dialog appears after the main screen's loads, so the helper waits for it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        View terms = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each box is found by its string's text; its parent must be a ListView, and the item is
        // clicked at its position with id 0.
        for (int id : new int[] {R.string.main_page_fragment_terms_0, R.string.main_page_fragment_terms_1,
            R.string.main_page_fragment_terms_2, R.string.main_page_fragment_terms_3}) {
            View box = text(terms, main.getString(id));
            ListView list = (ListView) box.getParent();
            list.performItemClick(box, list.getPositionForView(box), 0);
        }
        // Accept is tapped only after all four boxes have been clicked.
        tap(terms, main.getString(R.string.main_page_fragment_terms_ok));
        return main;
    }
}
