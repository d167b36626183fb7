/*
 * Counts down a given time in one-second ticks, writing the remaining time as hh:mm:ss after the
 * prefix into the given text view. It cancels itself when the text no longer contains the prefix,
 * when the fragment's countdownTimer is null, or when an update throws.
 */
package de.zalmenex.lifeslide.fragments;

import android.os.CountDownTimer;
import android.widget.TextView;

final class CountdownTimer extends CountDownTimer {
    final BubbleFragment fragment;
    final TextView textView;
    final String prefix;

    CountdownTimer(BubbleFragment fragment, long timeout, TextView textView, String prefix) {
        // Ticks every 1000 ms; timeout is in milliseconds.
        super(timeout, 1000L);

        this.fragment = fragment;
        this.textView = textView;
        this.prefix = prefix;
    }

    public void onTick(long millisUntilFinished) {
        // Example: 3,725,000 ms gives hour=1, min=2, sec=5, shown as "01:02:05".
        int sec = (int) (millisUntilFinished / 1000L) % 60;
        int min = (int) ((millisUntilFinished / 60000L) % 60L);
        // Hours are not wrapped, so 360,000,000 ms shows as "100:00:00".
        int hour = (int) (millisUntilFinished / 3600000L);

        final StringBuilder timeBuilder = new StringBuilder("");

        // Padding by string length turns a single digit into two, so 7 becomes "07".
        if (Integer.toString(hour).length() < 2) {
            timeBuilder.append("0" + hour + ":");
        } else {
            timeBuilder.append(hour + ":");
        }

        if (Integer.toString(min).length() < 2) {
            timeBuilder.append("0" + min + ":");
        } else {
            timeBuilder.append(min + ":");
        }

        if (Integer.toString(sec).length() < 2) {
            timeBuilder.append("0" + sec);
        } else {
            timeBuilder.append(String.valueOf(sec));
        }

        try {
            // With the empty prefix that OverviewCallback passes, indexOf returns 0 for any text,
            // so this check always passes.
            if (textView.getText().toString().indexOf(prefix) != -1) {
                // The field is null after onDestroy, and getContext is null once the fragment is
                // detached.
                if (fragment.countdownTimer == null || fragment.getContext() == null) {
                    cancel();

                    return;
                }

                // "\r\n " puts the time on its own line below the prefix.
                textView.setText(prefix + "\r\n " + timeBuilder.toString());
            } else {
                cancel();
            }
        } catch (Exception x) {
            x.printStackTrace();

            if (textView != null) {
                cancel();
            }
        }
    }

    public void onFinish() {
        try {
            if (textView.getText().toString().indexOf(prefix) != -1) {
                if (fragment.countdownTimer == null) {
                    cancel();

                    return;
                }

                // The end state is written as an explicit zero time.
                textView.setText(prefix + "\r\n 00:00:00");
            } else {
                cancel();
            }
        } catch (Exception x) {
            x.printStackTrace();

            if (textView != null) {
                cancel();
            }
        }
    }
}
