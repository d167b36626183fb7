/*
 * Stand-in for the support library's Fragment (support-fragment). A small fragment of its own on the
 * framework's classes: its FragmentManager attaches it to a FragmentActivity, calls onAttach/onCreate/
 * onCreateView, puts the view into the container and forwards start/resume/pause/stop/destroyView/destroy,
 * options menus and activity results.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    int mState = FragmentManager.INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mChildFragmentManager;
    boolean mAdded;
    boolean mFromLayout;
    boolean mHasMenu;
    int mFragmentId;
    Bundle mArguments;
    View mView;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        // Before attach mActivity is null, so this throws NullPointerException; the library's
        // throws IllegalStateException.
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public View getView() {
        return mView;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mActivity, this);
        }
        return mChildFragmentManager;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) {
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    public void startActivity(Intent intent) {
        // The same NullPointerException comes before attach here, where the library throws
        // IllegalStateException.
        mActivity.startActivity(intent);
    }

    /** The result comes back to this fragment through its FragmentActivity's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /**
     * This package's FragmentManager never calls this, so no fragment state is saved, unlike the
     * library.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
