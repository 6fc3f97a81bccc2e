/*
 * Callbacks for a dialog's OK click and Cancel click.
 */
package net.gallebex.mobip.thecoverageproject.listener;

public interface OnDialogEventListener {
    void onDialogOkClick();

    void onDialogCancelClick();
}
