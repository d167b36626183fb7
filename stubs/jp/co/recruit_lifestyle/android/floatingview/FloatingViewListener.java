/*
 * Stand-in for FloatingView's FloatingViewListener (jp.co.recruit_lifestyle.android.floatingview
 * .FloatingViewListener). The app implements it with no method, so it declares none.
 */
package jp.co.recruit_lifestyle.android.floatingview;

/**
 * The library's FloatingViewListener declares onFinishFloatingView; this one declares nothing for
 * the manager to call.
 */
public interface FloatingViewListener {
}
