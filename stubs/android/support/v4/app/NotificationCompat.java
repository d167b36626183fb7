/*
 * Stand-in for support-compat's NotificationCompat.Builder: the setters the code calls and the fields
 * mContentIntent and mChannelId, which the code sets itself. It builds a framework android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static final int PRIORITY_MAX = 2;

    public static class Builder {
        private final Context mContext;
        private CharSequence mContentTitle;
        private CharSequence mTicker;
        private CharSequence mContentText;
        private int mSmallIcon;
        private int mPriority;
        public PendingIntent mContentIntent;
        public String mChannelId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentTitle(CharSequence title) {
            mContentTitle = title;
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            mTicker = ticker;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mSmallIcon = icon;
            return this;
        }

        public Builder setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        public Notification build() {
            // No SDK level check is made before this two-argument builder, unlike the library's
            // Builder.
            return new Notification.Builder(mContext, mChannelId)
                    .setContentTitle(mContentTitle)
                    .setTicker(mTicker)
                    .setContentText(mContentText)
                    .setSmallIcon(mSmallIcon)
                    .setContentIntent(mContentIntent)
                    .setPriority(mPriority)
                    .build();
        }
    }
}
