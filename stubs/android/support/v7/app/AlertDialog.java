/*
 * Stand-in for appcompat-v7's AlertDialog and AlertDialog.Builder under their real names; the builder is
 * called by its real setView/setOnDismissListener and by obfuscated members (a(int) setTitle, b(int) and
 * b(String) setMessage, a(int, listener) setPositiveButton, b(int, listener) setNegativeButton, c() create,
 * d() show). The dialog is a framework android.app.AlertDialog.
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
        private final AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public Builder setView(View view) {
            P.mView = view;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        /** setTitle(int) */
        public Builder a(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        /** setMessage(int) */
        public Builder b(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        /** setMessage(CharSequence) */
        public Builder b(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        /** setPositiveButton(int, listener) */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        /** setNegativeButton(int, listener) */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /** create() */
        public AlertDialog c() {
            AlertDialog dialog = new AlertDialog(P.mContext);
            P.apply(dialog);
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
