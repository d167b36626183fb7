/*
 * Stand-in for appcompat-v7's AlertDialog under its obfuscated name d_2, and its builder d_2.a_2, called only
 * by obfuscated members: a(int)/a(CharSequence) setTitle, b(int)/b(CharSequence) setMessage, a(View) setView,
 * a(int, listener) setPositiveButton, b(int, listener) setNegativeButton, a(OnDismissListener)
 * setOnDismissListener, c() create, d() show, and the field a (the AlertParams, which the code fills with a
 * multi-choice list). a() and b() with no argument are setters whose constant argument was optimised away;
 * what they set is not known, so they set nothing. The dialog is a framework android.app.AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d_2 extends android.app.AlertDialog {

    d_2(Context context) {
        super(context);
    }

    public static class a_2 {
        public final AlertController.AlertParams a;

        public a_2(Context context) {
            a = new AlertController.AlertParams(context);
        }

        public a_2 a() {
            return this;
        }

        public a_2 b() {
            return this;
        }

        /** setTitle(int) */
        public a_2 a(int titleId) {
            a.mTitle = a.mContext.getText(titleId);
            return this;
        }

        /** setTitle(CharSequence) */
        public a_2 a(CharSequence title) {
            a.mTitle = title;
            return this;
        }

        /** setMessage(int) */
        public a_2 b(int messageId) {
            a.mMessage = a.mContext.getText(messageId);
            return this;
        }

        /** setMessage(CharSequence) */
        public a_2 b(CharSequence message) {
            a.mMessage = message;
            return this;
        }

        /** setView(View) */
        public a_2 a(View view) {
            a.mView = view;
            return this;
        }

        /** setPositiveButton(int, listener) */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            a.mPositiveButtonText = a.mContext.getText(textId);
            a.mPositiveButtonListener = listener;
            return this;
        }

        /** setNegativeButton(int, listener) */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            a.mNegativeButtonText = a.mContext.getText(textId);
            a.mNegativeButtonListener = listener;
            return this;
        }

        /** setOnDismissListener(listener) */
        public a_2 a(DialogInterface.OnDismissListener listener) {
            a.mOnDismissListener = listener;
            return this;
        }

        /** create() */
        public d_2 c() {
            d_2 dialog = new d_2(a.mContext);
            a.apply(dialog);
            return dialog;
        }

        /** show() */
        public d_2 d() {
            d_2 dialog = c();
            dialog.show();
            return dialog;
        }
    }
}
