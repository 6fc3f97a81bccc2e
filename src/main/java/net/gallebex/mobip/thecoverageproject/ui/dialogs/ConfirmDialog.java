package net.gallebex.mobip.thecoverageproject.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * A message with OK and Cancel. Either button closes the dialog, then tells the event.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmDialogEvent {
        void onDialogOkClicked();

        void onDialogCancelClicked();
    }

    private final String message;
    private final ConfirmDialogEvent event;
    private final int layoutId;

    public ConfirmDialog(Context context, String message, ConfirmDialogEvent event) {
        this(context, message, event, R.layout.dialog_confirm);
    }

    protected ConfirmDialog(Context context, String message, ConfirmDialogEvent event, int layoutId) {
        super(context);
        this.message = message;
        this.event = event;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_msg)).setText(message);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (event == null) {
            return;
        }
        if (v.getId() == R.id.tv_dialog_ok) {
            event.onDialogOkClicked();
        } else {
            event.onDialogCancelClicked();
        }
    }
}
