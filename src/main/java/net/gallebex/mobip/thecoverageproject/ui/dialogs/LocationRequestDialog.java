package net.gallebex.mobip.thecoverageproject.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.listener.OnDialogEventListener;

/**
 * Asks the user to turn location on; OK and Cancel go to the listener. Built by DialogBuilder.
 */
public class LocationRequestDialog extends DialogFragment {

    private int titleId;
    private int messageId;
    private OnDialogEventListener onDialogEventListener;

    public LocationRequestDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogEventListener != null)
                            onDialogEventListener.onDialogOkClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogEventListener != null)
                            onDialogEventListener.onDialogCancelClick();
                    }
                })
                .create();
    }

    public static class DialogBuilder {
        private final LocationRequestDialog dialog = new LocationRequestDialog();

        public DialogBuilder(Activity activity) {
        }

        public DialogBuilder setTitle(int titleId) {
            dialog.titleId = titleId;
            return this;
        }

        public DialogBuilder setMessage(int messageId) {
            dialog.messageId = messageId;
            return this;
        }

        public DialogBuilder setOnDialogEventListener(OnDialogEventListener listener) {
            dialog.onDialogEventListener = listener;
            return this;
        }

        public LocationRequestDialog build() {
            return dialog;
        }
    }
}
