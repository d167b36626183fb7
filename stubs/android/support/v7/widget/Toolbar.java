/*
 * Stand-in for appcompat-v7's Toolbar: the framework's android.widget.Toolbar, which
 * AppCompatActivity.setSupportActionBar makes the activity's action bar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
