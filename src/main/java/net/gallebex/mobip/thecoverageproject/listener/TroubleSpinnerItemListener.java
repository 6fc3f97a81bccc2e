/*
 * Recolours the spinner's selected row view to the dark text colour each time a selection is
 * reported.
 */
package net.gallebex.mobip.thecoverageproject.listener;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.gallebex.mobip.thecoverageproject.R;

/**
 * Shows the picked trouble item in dark text; the first, empty item leaves the hint showing.
 */
public class TroubleSpinnerItemListener implements AdapterView.OnItemSelectedListener {

    private final Context context;

    public TroubleSpinnerItemListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The check skips a null view or a row that is not a TextView. The colour is set for every
        // position, including 0.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
