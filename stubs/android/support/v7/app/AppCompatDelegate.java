/*
 * Stand-in for appcompat-v7's AppCompatDelegate, under its obfuscated name g_2. The code calls only the static
 * l() (in the activities' constructors), the library's switch for vector drawables from resources with its
 * constant argument optimised away. The framework inflates vector drawables itself, so there is nothing to do.
 */
package android.support.v7.app;

public class g_2 {

    public static void l() {
    }
}
