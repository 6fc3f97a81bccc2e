/*
 * Binds a list of configurable tests to rows that each show a switch labelled with the test name.
 * Flipping a switch writes the new state into the matching model object and then saves the whole
 * list through TcpPrefs.storeDriveTestList. The list passed to the constructor is therefore both
 * what is shown and what gets persisted.
 */
package net.gallebex.mobip.thecoverageproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.model.ModelConfigureTests;

public class ConfigureTestRecyclerAdapter extends RecyclerView.Adapter<ConfigureTestRecyclerAdapter.ItemViewHolder> {
    private LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<ModelConfigureTests> availableTestArray;
    private HashSet<String> checkedTests;

    /**
     * Keeps the caller's list by reference; the inflater is only obtained when a context is given.
     */
    public ConfigureTestRecyclerAdapter(Context _context, ArrayList<ModelConfigureTests> testArray) {
        mContext = _context;
        availableTestArray = testArray;
        if (mContext != null) {
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        checkedTests = Sets.newHashSet();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_view_configure_test_recycler, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ModelConfigureTests modelConfigureTests = availableTestArray.get(position);
        // A null or empty name falls back to the fixed label "No test".
        if (modelConfigureTests.getTestName() != null && modelConfigureTests.getTestName().length() > 0) {
            holder.switch_configure_test.setText(modelConfigureTests.getTestName());
        } else {
            holder.switch_configure_test.setText("No test");
        }

        // Sets the switch from the model on every bind, because row views are reused and may still
        // show another test's state.
        holder.switch_configure_test.setChecked(modelConfigureTests.isChecked());
        // We are removing the divider line for the last item
        if (position == availableTestArray.size() - 1) {
            holder.view_divider_line.setVisibility(View.GONE);
        } else {
            // The visible branch is needed as well, since a reused view that was once the last row
            // would otherwise keep its divider hidden.
            holder.view_divider_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return (availableTestArray != null && availableTestArray.size() > 0) ? availableTestArray.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private SwitchCompat switch_configure_test;
        private View view_divider_line;

        public ItemViewHolder(View itemView) {
            super(itemView);
            switch_configure_test = (SwitchCompat) itemView.findViewById(R.id.switch_configure_test);
            view_divider_line = itemView.findViewById(R.id.view_divider_line);
            switch_configure_test.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_configure_test:
                    // getAdapterPosition gives the row's current position in the data and indexes
                    // the same list that is then stored, so every toggle saves all entries.
                    ModelConfigureTests modelConfigureTests = availableTestArray.get(getAdapterPosition());
                    modelConfigureTests.setChecked(isChecked);
                    TcpPrefs.storeDriveTestList(mContext, availableTestArray);
                    break;
            }
        }
    }
}
