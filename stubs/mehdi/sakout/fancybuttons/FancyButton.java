/*
 * Stand-in for FancyButtons' FancyButton (mehdi.sakout.fancybuttons): the framework's Button, so the label
 * comes from android:text in the layouts and setText(String)/getText() are the button's own.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
