/*
 * Stand-in for appcompat-v7's AlertController.AlertParams: what AlertDialog.Builder collects, put onto a
 * framework android.app.AlertDialog. The items, the checkbox listener, the checked items and the multi-choice
 * flag are the fields the code writes itself.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertController {

    public static class AlertParams {
        final Context mContext;
        CharSequence mTitle;
        CharSequence mMessage;
        View mView;
        CharSequence mPositiveButtonText;
        DialogInterface.OnClickListener mPositiveButtonListener;
        CharSequence mNegativeButtonText;
        DialogInterface.OnClickListener mNegativeButtonListener;
        DialogInterface.OnDismissListener mOnDismissListener;
        public CharSequence[] mItems;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;

        AlertParams(Context context) {
            mContext = context;
        }

        void apply(final android.app.AlertDialog dialog) {
            dialog.setTitle(mTitle);
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
            }
            dialog.setOnDismissListener(mOnDismissListener);
            // When multi-choice items are set, mView is not shown here; the library's dialog shows
            // its list and a custom view together.
            if (mIsMultiChoice && mItems != null) {
                final ListView list = new ListView(mContext);
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, mItems));
                for (int i = 0; mCheckedItems != null && i < mCheckedItems.length; i++) {
                    list.setItemChecked(i, mCheckedItems[i]);
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mOnCheckboxClickListener != null) {
                            mOnCheckboxClickListener.onClick(dialog, position, list.isItemChecked(position));
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
        }
    }
}
