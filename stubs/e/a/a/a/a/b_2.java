/*
 * Stand-in for FloatingView's FloatingViewListener (jp.co.recruit_lifestyle.android.floatingview, obfuscated
 * here as e.a.a.a.a.b_2). The app implements it with no method, so it declares none.
 */
package e.a.a.a.a;

public interface b_2 {
}
