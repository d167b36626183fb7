/*
 * Counts down to a history entry's next update and rewrites a TextView once a second. Each write
 * is the fixed description, a line break, the next-update label and the time left as HH:MM:SS.
 * Before each write it checks that the fragment is still added and that the view's text still
 * contains the description it started with. If either check fails, the timer cancels itself, which
 * stops it once a recycled view shows another entry.
 */
package de.zalmenex.lifeslide.adapters;

import android.os.CountDownTimer;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;

final class HistoryCountDownTimer extends CountDownTimer {
    final HistoryAdapter adapter;
    final TextView textView;
    final String description;

    HistoryCountDownTimer(HistoryAdapter adapter, long millisInFuture, TextView textView, String description) {
        // Ticks every 1000 ms; the caller gives the total in milliseconds.
        super(millisInFuture, 1000);
        this.adapter = adapter;
        this.textView = textView;
        this.description = description;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Splits the remaining time into clock fields. Hours wrap at 24, so 90,061,000 ms (25 h 1
        // min 1 s) shows as 01:01:01.
        int sec = (int) (millisUntilFinished / 1000) % 60;
        int min = (int) ((millisUntilFinished / (1000 * 60)) % 60);
        int hour = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

        StringBuilder hms = new StringBuilder("");
        // Pads each field to two digits, so hour 7 becomes "07". Each field is below 24 or 60, so
        // at most one zero is ever added.
        if (Integer.toString(hour).length() < 2) {
            hms.append("0" + hour + ":");
        } else {
            hms.append(hour + ":");
        }
        if (Integer.toString(min).length() < 2) {
            hms.append("0" + min + ":");
        } else {
            hms.append(min + ":");
        }
        if (Integer.toString(sec).length() < 2) {
            hms.append("0" + sec);
        } else {
            hms.append(sec);
        }

        try {
            // Another entry's text will not contain this description, so on a reused view the
            // timer cancels instead of overwriting it.
            if (adapter.fragment.isAdded() && this.textView.getText().toString().indexOf(description) != -1) {
                this.textView.setText(
                        description + "\r\n" +
                                this.adapter.fragment.getString(R.string.adapter_history_next_update) + " " +
                                hms.toString()
                );
            } else {
                cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (this.textView != null) {
                cancel();
            }
        }
    }

    @Override
    public final void onFinish() {
        // The last write shows 00:00:00 under the same two checks as a tick.
        try {
            if (adapter.fragment.isAdded() && this.textView.getText().toString().indexOf(description) != -1) {
                this.textView.setText(
                        description + "\r\n" +
                                this.adapter.fragment.getString(R.string.adapter_history_next_update) +
                                " 00:00:00"
                );
            } else {
                cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (this.textView != null) {
                cancel();
            }
        }
    }
}
