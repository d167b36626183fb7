/*
 * Fills the drawer header's two display-only progress bars and its description text from daily
 * counts passed in at construction. It reads activity.headerView, which setupNavigationDrawer
 * inflates, so it can only run after that setup, and because it changes views it must run on the
 * UI thread. Each nonzero maximum enables its bar, makes it visible and adds a sentence to the
 * description; a zero maximum disables the bar and resets it to 0 of 0.
 */
package de.zalmenex.lifeslide.activities.navigation;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;

public final class HeaderUpdater implements Runnable {

    final NavigationActivity activity;

    /**
     * A maximum of 0 switches the matching bar off; progress values go straight to
     * SeekBar.setProgress, which clamps them to the range 0 to max.
     */
    final int friendsMax;
    final int friendsProgress;
    final int unlocksMax;
    final int unlocksProgress;

    final int reward;

    public HeaderUpdater(NavigationActivity activity, int friendsMax, int friendsProgress, int unlocksMax, int unlocksProgress, int reward) {
        this.activity = activity;

        this.friendsMax = friendsMax;
        this.friendsProgress = friendsProgress;
        this.unlocksMax = unlocksMax;
        this.unlocksProgress = unlocksProgress;
        this.reward = reward;
    }

    @Override
    public final void run() {
        StringBuilder headerDescription = new StringBuilder();
        if (friendsMax != 0) {
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setEnabled(true);
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setMax(friendsMax);
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setProgress(friendsProgress);
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setVisibility(View.VISIBLE);
            // Example: friendsMax 5 and friendsProgress 2 give the invite text, then "2/5", then
            // the friends text, followed by a trailing space so the unlock sentence can follow
            // directly.
            headerDescription.append(activity.getString(R.string.header_daily_invite) + " " + friendsProgress + "/" + friendsMax + " " + activity.getString(R.string.header_daily_friends) + " ");
        } else {
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setEnabled(false);
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setMax(0);
            ((SeekBar) activity.headerView.findViewById(R.id.friends)).setProgress(0);
        }

        if (unlocksMax != 0) {
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setEnabled(true);
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setMax(unlocksMax);
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setProgress(unlocksProgress);
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setVisibility(View.VISIBLE);
            headerDescription.append(activity.getString(R.string.header_daily_unlock) + " " + unlocksProgress + "/" + unlocksMax + " " + activity.getString(R.string.header_daily_times) + " ");
        } else {
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setEnabled(false);
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setMax(0);
            ((SeekBar) activity.headerView.findViewById(R.id.unlocks)).setProgress(0);
        }

        // The description view is written only when reward is nonzero, and then gets every
        // sentence built above plus the reward line on a new line; with reward 0 the view keeps
        // whatever text it already had.
        if (reward != 0) {
            headerDescription.append("\n" + activity.getString(R.string.header_daily_reward) + " " + reward + " " + activity.getString(R.string.header_daily_lives));

            // Append Existing Text And Add Explain Information
            ((TextView) activity.headerView.findViewById(R.id.description)).setText(headerDescription.toString());
        }
    }
}
