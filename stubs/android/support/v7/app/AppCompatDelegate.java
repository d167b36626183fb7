/*
 * Stand-in for appcompat-v7's AppCompatDelegate (android.support.v7.app.AppCompatDelegate). The code calls only
 * the static setCompatVectorFromResourcesEnabled(true) (in the activities' constructors), the library's switch
 * for vector drawables from resources. The framework inflates vector drawables itself, so there is nothing to do.
 */
package android.support.v7.app;

public class AppCompatDelegate {

    /**
     * Ignores the flag, where appcompat stores it statically.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
