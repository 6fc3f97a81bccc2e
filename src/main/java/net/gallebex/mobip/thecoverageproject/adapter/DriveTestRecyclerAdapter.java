/*
 * Shows drive test results, one row per technology, each with its name and either a progress bar
 * or a text value chosen by the result's preferred display type. refreshAdapter merges new results
 * into the current list: rows whose technology simple name matches, ignoring case, are replaced in
 * place, and the rest are appended. The isRowUpdateAvailable field carries the outcome of the
 * matching pass to the append step within one call, and it is reset to false before refreshAdapter
 * returns.
 */
package net.gallebex.mobip.thecoverageproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.enums.ColorType;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestResult;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;
import net.gallebex.mobip.thecoverageproject.utility.ViewUtil;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

public class DriveTestRecyclerAdapter extends RecyclerView.Adapter<DriveTestRecyclerAdapter.ItemViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ModelDriveTestResult> testResultArrayList;

    /**
     * Duration handed to the progress bar's smooth animation on every bind.
     */
    private long smoothDuration = 800;
    private boolean isRowUpdateAvailable = false;

    /**
     * The list is held by reference until refreshAdapter finds it null or empty, at which point a
     * new list replaces it.
     */
    public DriveTestRecyclerAdapter(Context _context, ArrayList<ModelDriveTestResult> resultArrayList) {
        mContext = _context;
        testResultArrayList = resultArrayList;
        if (mContext != null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.row_view_drive_test_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ModelDriveTestResult modelDriveTestResult = testResultArrayList.get(position);

        // The fill color is reapplied on each bind, and every case below sets the visibility of
        // both views, because reused rows may come from another display type.
        holder.line_progress_bar.setFillColor(ViewUtil.getColorfromName(mContext, ColorType.LIGHTGREEN));
        holder.tv_test_name.setText(modelDriveTestResult.getTechnologySimpleName().trim());
        switch (modelDriveTestResult.getPreferredDisplayType()) {
            case PROGRESS_BAR:
                holder.line_progress_bar.setVisibility(View.VISIBLE);
                holder.tv_test_result_value.setVisibility(View.GONE);
                // The signal strength is passed as a float percentage; it is not clamped here, so
                // the bar receives whatever the model holds.
                BigDecimal smoothPercent = modelDriveTestResult.getSignalStrength();
                holder.line_progress_bar.setSmoothPercent(smoothPercent.floatValue(), smoothDuration);
                break;
            case STRING:
                holder.line_progress_bar.setVisibility(View.GONE);
                holder.tv_test_result_value.setVisibility(View.VISIBLE);
                holder.tv_test_result_value.setText(modelDriveTestResult.getTechnologyName().trim());
                break;
            // INTEGER and DOUBLE rows render the same way, using the numeric value's own toString.
            case INTEGER:
                holder.line_progress_bar.setVisibility(View.GONE);
                holder.tv_test_result_value.setVisibility(View.VISIBLE);
                holder.tv_test_result_value.setText(modelDriveTestResult.getNumericValue().toString().trim());
                break;
            case DOUBLE:
                holder.line_progress_bar.setVisibility(View.GONE);
                holder.tv_test_result_value.setVisibility(View.VISIBLE);
                holder.tv_test_result_value.setText(modelDriveTestResult.getNumericValue().toString().trim());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return (testResultArrayList.size() > 0) ? testResultArrayList.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private HPBar line_progress_bar;
        private MobipTextView tv_test_name;
        private MobipTextView tv_test_result_value;

        public ItemViewHolder(View itemView) {
            super(itemView);
            line_progress_bar = (HPBar) itemView.findViewById(R.id.line_progress_bar);
            // Flat mode is set once here, since the holder is reused across binds.
            line_progress_bar.setFlat(true);
            tv_test_name = (MobipTextView) itemView.findViewById(R.id.tv_test_name);
            tv_test_result_value = (MobipTextView) itemView.findViewById(R.id.tv_test_result_value);
        }
    }

    /**
     * The incoming list's items are stored themselves, not copies, so changing them later changes
     * what the rows show.
     */
    public void refreshAdapter(ArrayList<ModelDriveTestResult> resultArrayList) {
        if (testResultArrayList != null && testResultArrayList.size() > 0) {
            // Replace existing rows whose technology matches an incoming result
            for (int i = 0; i < resultArrayList.size(); i++) {
                for (int j = 0; j < testResultArrayList.size(); j++) {
                    // The inner loop does not stop at the first match, so every existing row with
                    // the same name is replaced by the same incoming result and gets its own
                    // notifyItemChanged.
                    if (testResultArrayList.get(j).getTechnologySimpleName().equalsIgnoreCase(resultArrayList.get(i).getTechnologySimpleName())) {
                        testResultArrayList.remove(j);
                        testResultArrayList.add(j, resultArrayList.get(i));
                        notifyItemChanged(j);
                        isRowUpdateAvailable = true;
                        Logger.e("==========isRowUpdateAvailable===========", "Updating the row");
                    }
                }
            }
            // With no match at all, the whole batch is appended, including any duplicates within
            // the batch.
            if (!isRowUpdateAvailable) {
                Logger.e("==========isRowUpdateAvailable===========", "Adding the row");
                testResultArrayList.addAll(resultArrayList);
                isRowUpdateAvailable = false;
                notifyDataSetChanged();
            }
            // When some results matched, those that matched no row are appended. For example,
            // existing [LTE, 3G] plus incoming [3G, WiFi] gives [LTE, 3G, WiFi].
            if (isRowUpdateAvailable) {
                Logger.e("==========isRowUpdateAvailable===========", "Adding the row");
                for (ModelDriveTestResult result : resultArrayList) {
                    // Matched results were inserted as the same objects, so contains finds them
                    // and they are skipped, leaving only unmatched results to append.
                    if (!testResultArrayList.contains(result)) {
                        testResultArrayList.add(result);
                    }
                }
                isRowUpdateAvailable = false;
                notifyDataSetChanged();
            }
            isRowUpdateAvailable = false;
        } else {
            // A fresh list replaces the old one, so from here on the adapter no longer shares a
            // list with the caller.
            testResultArrayList = new ArrayList<>();
            testResultArrayList.addAll(resultArrayList);
            isRowUpdateAvailable = false;
            notifyDataSetChanged();
        }
    }
}
