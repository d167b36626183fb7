/*
 * Starts the app the way the launcher does and prints the visible screen. The launch intent is
 * resolved from the package manager, its component class is loaded and built as an Activity under
 * Robolectric, and the main looper is drained. print then walks the decor view depth-first,
 * marking fields, check boxes, buttons and clickable text, and passes clickability down so that
 * texts inside a clickable container print as links.
 */
package de.zalmenex.lifeslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts LifeSlide as its users do, under Robolectric: the local server, then the launcher's activity
 * from the launcher intent. Prints what the screen shows, its texts and controls, top to bottom.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws a ClassCastException if the launcher's component is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Draining the looper lets the work posted during setup run, so the printout shows the
        // screen as it settles.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LifeSlide: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), false);
    }

    private static void print(View view, boolean inClickable) {
        if (!view.isShown()) {
            return;
        }
        // A view counts as clickable if it or any ancestor is, so a plain text inside a clickable
        // row prints as a link.
        boolean clickable = inClickable || view.isClickable();
        // The more specific types are checked first: CompoundButton is also a Button and EditText
        // is a TextView, so a check box would otherwise print as a button. Empty TextViews print
        // nothing, and only a ViewGroup that matched none of the earlier types is descended into.
        if (view instanceof EditText) {
            System.out.println("  [field]  " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof CompoundButton) {
            // A checked box prints like "[x]" followed by its text.
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "]      " + ((TextView) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println((clickable ? "  [link]   " : "  ") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), clickable);
            }
        }
    }
}
