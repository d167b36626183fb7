/*
 * Stand-in for support-compat's NotificationCompat.Builder, called by obfuscated members: a(String)
 * setContentTitle, c(String) setTicker, b(String) setContentText, a(int) setSmallIcon, b(int) setPriority,
 * c() build, and the fields f (the content PendingIntent) and I (the channel id), which the code sets itself.
 * It builds a framework android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Context mContext;
        private CharSequence mContentTitle;
        private CharSequence mTicker;
        private CharSequence mContentText;
        private int mSmallIcon;
        private int mPriority;
        public PendingIntent f;
        public String I;

        public Builder(Context context) {
            mContext = context;
        }

        /** setContentTitle */
        public Builder a(String title) {
            mContentTitle = title;
            return this;
        }

        /** setTicker */
        public Builder c(String ticker) {
            mTicker = ticker;
            return this;
        }

        /** setContentText */
        public Builder b(String text) {
            mContentText = text;
            return this;
        }

        /** setSmallIcon */
        public Builder a(int icon) {
            mSmallIcon = icon;
            return this;
        }

        /** setPriority */
        public Builder b(int priority) {
            mPriority = priority;
            return this;
        }

        /** build() */
        public Notification c() {
            return new Notification.Builder(mContext, I)
                    .setContentTitle(mContentTitle)
                    .setTicker(mTicker)
                    .setContentText(mContentText)
                    .setSmallIcon(mSmallIcon)
                    .setContentIntent(f)
                    .setPriority(mPriority)
                    .build();
        }
    }
}
