package net.gallebex.mobip.thecoverageproject.ui.dialogs;

import android.content.Context;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * The confirm dialog under a title that tells why the app asks (permissions, battery use).
 */
public class PermmissionDialog extends ConfirmDialog {

    public PermmissionDialog(Context context, String message, ConfirmDialog.ConfirmDialogEvent event) {
        super(context, message, event, R.layout.dialog_permission);
    }
}
