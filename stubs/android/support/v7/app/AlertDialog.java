/*
 * Stand-in for appcompat-v7's AlertDialog and AlertDialog.Builder; the builder is called by its real
 * setView/setOnDismissListener and by obfuscated members (a(int)/a(CharSequence) setTitle, b(int)/b(CharSequence)
 * setMessage, a(View) setView, a(int, listener) setPositiveButton, b(int, listener) setNegativeButton,
 * a(OnDismissListener) setOnDismissListener, c() create, d() show, and the field a, the AlertParams, which the
 * code fills with a multi-choice list). a() and b() with no argument are setters whose constant argument was
 * optimised away; what they set is not known, so they set nothing. The dialog is a framework android.app.AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public final AlertController.AlertParams a;

        public Builder(Context context) {
            a = new AlertController.AlertParams(context);
        }

        public Builder setView(View view) {
            a.mView = view;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            a.mOnDismissListener = listener;
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        /** setTitle(int) */
        public Builder a(int titleId) {
            a.mTitle = a.mContext.getText(titleId);
            return this;
        }

        /** setTitle(CharSequence) */
        public Builder a(CharSequence title) {
            a.mTitle = title;
            return this;
        }

        /** setMessage(int) */
        public Builder b(int messageId) {
            a.mMessage = a.mContext.getText(messageId);
            return this;
        }

        /** setMessage(CharSequence) */
        public Builder b(CharSequence message) {
            a.mMessage = message;
            return this;
        }

        /** setView(View) */
        public Builder a(View view) {
            return setView(view);
        }

        /** setOnDismissListener(listener) */
        public Builder a(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        /** setPositiveButton(int, listener) */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            a.mPositiveButtonText = a.mContext.getText(textId);
            a.mPositiveButtonListener = listener;
            return this;
        }

        /** setNegativeButton(int, listener) */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            a.mNegativeButtonText = a.mContext.getText(textId);
            a.mNegativeButtonListener = listener;
            return this;
        }

        /** create() */
        public AlertDialog c() {
            AlertDialog dialog = new AlertDialog(a.mContext);
            a.apply(dialog);
            return dialog;
        }

        /** show() */
        public AlertDialog d() {
            AlertDialog dialog = c();
            dialog.show();
            return dialog;
        }
    }
}
