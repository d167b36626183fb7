/*
 * Stand-in for the support library's FragmentTransaction (support-fragment). Besides setCustomAnimations,
 * replace, addToBackStack and commit, the code calls the obfuscated a(Fragment), which puts a fragment into the
 * activity's fragment container in place of the one there (a replace whose container id is not given). It
 * names no container: it is the activity's view with the id "fragment_frame" (the container the code names),
 * or android.R.id.content in a layout without one.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    final FragmentManager mManager;
    final ArrayList<Fragment> mAddedFragments = new ArrayList<>();
    final ArrayList<Fragment> mRemovedFragments = new ArrayList<>();
    private final ArrayList<Integer> mContainerIds = new ArrayList<>();
    private boolean mAddToBackStack;
    private int mEnter;
    int mPopEnter;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** replace(the activity's fragment container, fragment) */
    public FragmentTransaction a(Fragment fragment) {
        int id = mManager.mActivity.getResources().getIdentifier("fragment_frame", "id", mManager.mActivity.getPackageName());
        return replace(id != 0 && mManager.mActivity.findViewById(id) != null ? id : android.R.id.content, fragment, null);
    }

    /** The enter animations are played. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mEnter = enter;
        mPopEnter = popEnter;
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        // The tag is dropped here, unlike the library, which records it for findFragmentByTag.
        mContainerIds.add(containerViewId);
        mAddedFragments.add(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Runs the transaction at once. */
    public int commit() {
        // The library's commit only schedules this work for the main thread; here the fragments
        // are swapped before commit returns.
        for (int i = 0; i < mAddedFragments.size(); i++) {
            int containerId = mContainerIds.get(i);
            for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                if (old.mFragmentId == containerId && !old.mFromLayout) {
                    mRemovedFragments.add(old);
                    mManager.remove(old, mAddToBackStack);
                }
            }
            Fragment fragment = mAddedFragments.get(i);
            mManager.add(fragment, containerId, mEnter);
        }
        if (!mAddToBackStack) {
            return -1;
        }
        mManager.mBackStack.add(this);
        return mManager.mBackStack.size() - 1;
    }
}
