/*
 * Stand-in for the support library's FragmentManager (support-fragment), which the code reaches through
 * beginTransaction, findFragmentById and popBackStack. It moves each added
 * fragment to its host's state (the FragmentActivity's, or the parent fragment's for a child manager), puts
 * the fragments' views into their containers and makes the fragments that a fragment's layout names with
 * a <fragment> tag (as its LayoutInflater factory). Transactions run at once on commit.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentManager implements LayoutInflater.Factory2 {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    final FragmentActivity mActivity;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    int mState = INITIALIZING;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment in that container, or the one a layout made with that id. */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    /** Like the library's, it is done on the main thread's next turn, whichever thread asks. */
    public void popBackStack() {
        new Handler(Looper.getMainLooper()).post(this::popBackStackImmediate);
    }

    /** Undoes the last transaction put on the back stack; false when there is none. */
    boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = mBackStack.remove(mBackStack.size() - 1);
        for (Fragment fragment : transaction.mAddedFragments) {
            remove(fragment, false);
        }
        for (Fragment fragment : transaction.mRemovedFragments) {
            add(fragment, fragment.mFragmentId, transaction.mPopEnter);
        }
        return true;
    }

    void add(Fragment fragment, int containerId, int enterAnimation) {
        fragment.mFragmentId = containerId;
        fragment.mAdded = true;
        mAdded.add(fragment);
        moveToState(fragment, mState);
        if (enterAnimation != 0 && fragment.mView != null) {
            fragment.mView.startAnimation(AnimationUtils.loadAnimation(mActivity, enterAnimation));
        }
    }

    /** Takes the fragment out; one kept for the back stack loses only its view. */
    void remove(Fragment fragment, boolean keep) {
        mAdded.remove(fragment);
        fragment.mAdded = false;
        moveToState(fragment, keep ? CREATED : INITIALIZING);
    }

    void dispatchState(int state) {
        mState = state;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, state);
        }
    }

    void moveToState(Fragment f, int state) {
        if (f.mState < CREATED && state >= CREATED) {
            f.mActivity = mActivity;
            f.onAttach(mActivity);
            // savedInstanceState is always null here, as no fragment state is saved or restored,
            // unlike the library.
            f.onCreate(null);
            f.mState = CREATED;
            f.getChildFragmentManager().dispatchState(CREATED);
        }
        if (f.mState < ACTIVITY_CREATED && state >= ACTIVITY_CREATED) {
            if (!f.mFromLayout) {
                ViewGroup container = f.mFragmentId == 0 ? null : findContainer(f.mFragmentId);
                // Neither onViewCreated nor onActivityCreated is called after the view is made,
                // unlike the library.
                f.mView = f.onCreateView(inflaterFor(f), container, null);
                if (f.mView != null && container != null) {
                    container.addView(f.mView);
                }
            }
            f.mState = ACTIVITY_CREATED;
            f.getChildFragmentManager().dispatchState(ACTIVITY_CREATED);
        }
        if (f.mState < STARTED && state >= STARTED) {
            f.onStart();
            f.mState = STARTED;
            f.getChildFragmentManager().dispatchState(STARTED);
        }
        if (f.mState < RESUMED && state >= RESUMED) {
            f.onResume();
            f.mState = RESUMED;
            f.getChildFragmentManager().dispatchState(RESUMED);
        }
        if (f.mState > STARTED && state <= STARTED) {
            f.getChildFragmentManager().dispatchState(STARTED);
            f.onPause();
            f.mState = STARTED;
        }
        if (f.mState > ACTIVITY_CREATED && state <= ACTIVITY_CREATED) {
            f.getChildFragmentManager().dispatchState(ACTIVITY_CREATED);
            f.onStop();
            f.mState = ACTIVITY_CREATED;
        }
        if (f.mState > CREATED && state <= CREATED) {
            // The children made by the view's layout go with the view.
            FragmentManager children = f.getChildFragmentManager();
            children.dispatchState(INITIALIZING);
            children.mAdded.clear();
            children.mState = CREATED;
            f.onDestroyView();
            if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            }
            f.mView = null;
            f.mState = CREATED;
        }
        if (f.mState > INITIALIZING && state <= INITIALIZING) {
            f.getChildFragmentManager().dispatchState(INITIALIZING);
            f.onDestroy();
            f.onDetach();
            f.mActivity = null;
            f.mChildFragmentManager = null;
            f.mState = INITIALIZING;
        }
    }

    private ViewGroup findContainer(int id) {
        if (mParent == null) {
            return (ViewGroup) mActivity.findViewById(id);
        }
        return mParent.mView == null ? null : (ViewGroup) mParent.mView.findViewById(id);
    }

    /** The activity's inflater, with the fragment's child manager making the <fragment> tags. */
    private LayoutInflater inflaterFor(Fragment fragment) {
        LayoutInflater inflater = mActivity.getLayoutInflater().cloneInContext(mActivity);
        inflater.setFactory2(fragment.getChildFragmentManager());
        return inflater;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return null;
        }
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue(ANDROID, "name");
        }
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        fragment.mFromLayout = true;
        // A <fragment> tag with no id is accepted here and keeps id 0; the library throws
        // IllegalArgumentException when there is no id, no tag and no parent id.
        fragment.mFragmentId = attrs.getAttributeResourceValue(ANDROID, "id", 0);
        fragment.mAdded = true;
        mAdded.add(fragment);
        moveToState(fragment, CREATED);
        fragment.mView = fragment.onCreateView(inflaterFor(fragment), (ViewGroup) parent, null);
        // A blank View takes the place of a missing view here, where the library throws
        // IllegalStateException because the fragment did not create a view.
        if (fragment.mView == null) {
            fragment.mView = new View(context);
        }
        if (fragment.mFragmentId != 0) {
            fragment.mView.setId(fragment.mFragmentId);
        }
        moveToState(fragment, mState);
        return fragment.mView;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment fragment : mAdded) {
            if (fragment.mHasMenu && fragment.mState >= CREATED) {
                show = true;
                // Child fragments' menus are not asked, unlike the library, which passes the call
                // on to each fragment's child manager.
                fragment.onCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment fragment : mAdded) {
            if (fragment.mHasMenu && fragment.mState >= CREATED && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
