/*
 * Wraps a platform Dialog built from the dialog_progress layout, with no title bar and with
 * cancelling turned off. It therefore goes away only through hideDialog.
 */
package net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * A spinning progress indicator with a message, which the user can't cancel.
 */
public class ProgressDialog {

    private final Dialog dialog;

    public ProgressDialog(Context context, String message) {
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView; the platform rejects it once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_progress_msg)).setText(message);
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        // hideDialog does nothing when the dialog is not showing, so calling it again is harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
