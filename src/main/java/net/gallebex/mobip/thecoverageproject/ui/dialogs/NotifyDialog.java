package net.gallebex.mobip.thecoverageproject.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * A message with one OK button that closes it.
 */
public class NotifyDialog extends Dialog {

    private final String message;

    public NotifyDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notify);
        ((TextView) findViewById(R.id.tv_dialog_msg)).setText(message);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
