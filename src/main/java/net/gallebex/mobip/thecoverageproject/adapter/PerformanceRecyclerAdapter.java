/*
 * Shows a list of performance tests as selectable rows, each with a progress bar, a rating text
 * and a background that takes the test's own color when checked and a light gray when not. Each
 * row reads and writes its ModelPerformance: both binding and the checkbox listener go through
 * checkedItems, which stores the checked flag on the model. A caller drives a run with runTest,
 * which marks one row as executing and pulses its background. It then calls stopTest, which stops
 * the pulse and, after 200 ms, stores the result and redraws that row. getSelectedItems gathers
 * checked ids into a set that the delayed part of stopTest empties, and checkedAllItems and
 * unCheckedAllItems also end the executing state.
 */
package net.gallebex.mobip.thecoverageproject.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.model.ModelPerformance;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;
import net.gallebex.mobip.thecoverageproject.utility.ViewUtil;

public class PerformanceRecyclerAdapter extends RecyclerView.Adapter<PerformanceRecyclerAdapter.ItemViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private ArrayList<ModelPerformance> performanceArrayList;
    /**
     * Duration handed to setSmoothPercent for every bar update in onBindViewHolder.
     */
    private long smoothDuration = 800;
    /**
     * Last holder bound; each call to onBindViewHolder overwrites it, so the checkbox listener
     * works on its own final copy instead.
     */
    private ItemViewHolder holder;
    private MobipTextView tv_select_all;
    /**
     * Set by runTest only when a row with the given id exists, and read in onBindViewHolder
     * together with executingItemId.
     */
    private boolean isItemChanged = false;
    /**
     * Id of the row whose test runs: only that row shows Executing while isItemChanged is set.
     */
    private int executingItemId;
    /**
     * One animator for the whole adapter, so at most one row pulses at a time; runLoadingAnimation
     * and stopTest cancel it first.
     */
    private ValueAnimator colorAnim;
    /**
     * The two grays that the executing row's background cycles between.
     */
    private static final int COLOR_ONE = Color.parseColor("#BDBDBD");
    private static final int COLOR_TWO = Color.parseColor("#E0E0E0");
    /**
     * Ids collected by getSelectedItems; they build up across calls and are removed only by the
     * delayed clear in stopTest.
     */
    private HashSet<Integer> wantedTestsIds;
    private boolean isTestRunning;

    public PerformanceRecyclerAdapter(Context context, ArrayList<ModelPerformance> performanceArrayList, MobipTextView tv_select_all) {
        this.mContext = context;
        this.performanceArrayList = performanceArrayList;
        this.tv_select_all = tv_select_all;

        // With a null context no inflater is made, so onCreateViewHolder needs the adapter to be
        // built with a non-null context.
        if (context != null) {
            this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        wantedTestsIds = Sets.newHashSet();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_view_performance_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
        final ModelPerformance modelPerformance = performanceArrayList.get(i);
        // Stored on the field, then copied to finalHolder below, because the field changes with
        // every later bind.
        holder = itemViewHolder;
        holder.tv_prfrmnce_item_title.setText(modelPerformance.getTitle());
        holder.iv_prfrmnce_item_icon.setImageResource(modelPerformance.getIconResId());
        holder.hpbar_prfrmnce_item.setFillColor(mContext.getResources().getColor(R.color.colorPrimary));

        // Each row shows its own model's checked state, which select all and unselect all set on
        // every row. The listener installed for the row this holder showed before is removed
        // first, so that setChecked does not run it.
        holder.chkbx_item_selected.setOnCheckedChangeListener(null);
        holder.chkbx_item_selected.setChecked(modelPerformance.isItemChecked());
        // Repaints the background to match the model's state; setting the same checked flag again
        // leaves the model unchanged.
        checkedItems(modelPerformance.isItemChecked(), holder, modelPerformance);

        //on item change we'll show executing text
        holder.tv_prfrmnce_item_result_value.setText("");
        // This stays true until stopTest, checkedAllItems or unCheckedAllItems clears it. Only the
        // row whose test runs resets its progress to 0 and shows Executing when rebound meanwhile.
        if (isItemChanged && modelPerformance.getItemId() == executingItemId) {
            // This writes to the model, so a result stored for the executing row during the run is
            // set back to 0 on each rebind, and the bar below then empties.
            modelPerformance.setProgressValue(0);
            //set text as Executing
            holder.tv_prfrmnce_item_result_value.setTypeface(null, Typeface.ITALIC);
            holder.tv_prfrmnce_item_result_value.setText(mContext.getString(R.string.executing));
            //run the loading animation on the background
            holder.rl_bg_loading_view.clearAnimation();
            runLoadingAnimation(holder.rl_bg_loading_view);
        } else {
            //remove italic style
            holder.tv_prfrmnce_item_result_value.setTypeface(null, Typeface.NORMAL);
            //return to previous view
            if (modelPerformance.getProgressValue() != ModelPerformance.NO_RESULT) {
                //set value here
                holder.tv_prfrmnce_item_result_value.setText(convertTextFromPercentage(modelPerformance.getProgressValue()));
                // White replaces whatever color the pulse left behind, since cancelling an
                // ObjectAnimator leaves the property at its current value.
                holder.rl_bg_loading_view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            } else {
                holder.tv_prfrmnce_item_result_value.setText("");
                holder.rl_bg_loading_view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            }
        }

        //set HP bar progres
        int tempProgress = modelPerformance.getProgressValue();
        // Rounds progress up to the next tenth: 45 gives 0.50 and 100 gives 1.0, while 0 or less,
        // or anything above 100, gives an empty bar.
        if (tempProgress > 0 && tempProgress <= 10) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.10f, smoothDuration);
        } else if (tempProgress > 10 && tempProgress <= 20) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.20f, smoothDuration);
        } else if (tempProgress > 20 && tempProgress <= 30) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.30f, smoothDuration);
        } else if (tempProgress > 30 && tempProgress <= 40) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.40f, smoothDuration);
        } else if (tempProgress > 40 && tempProgress <= 50) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.50f, smoothDuration);
        } else if (tempProgress > 50 && tempProgress <= 60) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.60f, smoothDuration);
        } else if (tempProgress > 60 && tempProgress <= 70) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.70f, smoothDuration);
        } else if (tempProgress > 70 && tempProgress <= 80) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.80f, smoothDuration);
        } else if (tempProgress > 80 && tempProgress <= 90) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0.90f, smoothDuration);
        } else if (tempProgress > 90 && tempProgress <= 100) {
            holder.hpbar_prfrmnce_item.setSmoothPercent(1.0f, smoothDuration);
        } else {
            holder.hpbar_prfrmnce_item.setSmoothPercent(0, smoothDuration);
        }


        final ItemViewHolder finalHolder = holder;
        // Installed after setChecked above, so only later taps reach it; both branches pass
        // isChecked on, which updates the model and the background without notifying the adapter.
        holder.chkbx_item_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    checkedItems(isChecked, finalHolder, modelPerformance);
                } else {
                    checkedItems(isChecked, finalHolder, modelPerformance);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (performanceArrayList != null && performanceArrayList.size() > 0) {
            return performanceArrayList.size();
        } else {
            return 0;
        }
    }

    //here we'll check and uncheck items
    private void checkedItems(boolean isChecked, ItemViewHolder viewHolder, ModelPerformance modelPerformance) {
        // Only ids 1 to 4 are handled; a row with any other id keeps both its background and its
        // model flag unchanged.
        if (isChecked) {
            //update the background color to the item's own color

            switch (modelPerformance.getItemId()) {
                case 1: {
                    // Masking with 0xFFFFFF drops the alpha byte, so a color of 0xFF3F51B5 is
                    // formatted as "#3F51B5".
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(), String.format("#%06X", 0xFFFFFF & modelPerformance.getBackgroundColor()));
                    modelPerformance.setItemChecked(true);
                }
                break;
                case 2: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(), String.format("#%06X", 0xFFFFFF & modelPerformance.getBackgroundColor()));
                    modelPerformance.setItemChecked(true);
                }
                break;
                case 3: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(), String.format("#%06X", 0xFFFFFF & modelPerformance.getBackgroundColor()));
                    modelPerformance.setItemChecked(true);
                }
                break;
                case 4: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(), String.format("#%06X", 0xFFFFFF & modelPerformance.getBackgroundColor()));
                    modelPerformance.setItemChecked(true);
                }
                break;
            }

        } else {
            //update the items, put GRAY color in background
            switch (modelPerformance.getItemId()) {
                case 1: {
                    // In the unchecked case the gray is passed as a resolved color int, not as a
                    // string.
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(),
                            mContext.getResources().getColor(R.color.color_light_gray_80));
                    modelPerformance.setItemChecked(false);
                }
                break;
                case 2: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(),
                            mContext.getResources().getColor(R.color.color_light_gray_80));
                    modelPerformance.setItemChecked(false);
                }
                break;
                case 3: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(),
                            mContext.getResources().getColor(R.color.color_light_gray_80));
                    modelPerformance.setItemChecked(false);
                }
                break;
                case 4: {
                    ViewUtil.changeDrawableColor(viewHolder.rl_performance_item_bg.getBackground(),
                            mContext.getResources().getColor(R.color.color_light_gray_80));
                    modelPerformance.setItemChecked(false);
                }
                break;

            }
        }
    }

    /**
     * Updates only the first row with a matching id, then redraws every row. isItemChanged is left
     * as it is.
     */
    public void refreshAdapter(int itemId, int percentage) {
        for (int i = 0; i < performanceArrayList.size(); i++) {
            if (performanceArrayList.get(i).getItemId() == itemId) {
                performanceArrayList.get(i).setProgressValue(percentage);
                break;
            }
        }
        // Rebinding all rows also reapplies each checkbox state and background from the models.
        notifyDataSetChanged();
    }

    public void checkedAllItems() {
        isItemChanged = false;
        for (ModelPerformance modelPerformance : performanceArrayList) {
            // Only the models change here; the rebind below repaints each checkbox and background
            // through onBindViewHolder.
            modelPerformance.setItemChecked(true);
        }
        notifyDataSetChanged();
    }

    public void unCheckedAllItems() {
        // As in checkedAllItems, the executing state ends before the rebind, so no row shows
        // Executing afterwards.
        isItemChanged = false;
        for (ModelPerformance modelPerformance : performanceArrayList) {
            modelPerformance.setItemChecked(false);
        }
        notifyDataSetChanged();
    }

    //set animation on item on which action will be taken
    public void runTest(final int itemId) {
        isTestRunning = true;
        // Stored even when no row matches; in that case isItemChanged keeps its value and nothing
        // is redrawn.
        executingItemId = itemId;
        for (int i = 0; i < performanceArrayList.size(); i++) {
            if (performanceArrayList.get(i).getItemId() == itemId) {
                isItemChanged = true;
                // Only this row is rebound, and that rebind starts its pulse through
                // runLoadingAnimation.
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void stopTest(final int itemId, final int progressValue) {
        isTestRunning = false;
        // Cleared at once, so a test started within the next 200 ms keeps its executing state, and
        // the finished row's pulse stops before the next one starts.
        isItemChanged = false;
        if (colorAnim != null) {
            colorAnim.cancel();
        }
        // A Handler built without a Looper argument uses the calling thread's Looper, so stopTest
        // has to run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < performanceArrayList.size(); i++) {
                    if (performanceArrayList.get(i).getItemId() == itemId) {
                        // Stored after the delay; the rebind now takes the non-executing branch
                        // and shows the rating text for this value.
                        performanceArrayList.get(i).setProgressValue(progressValue);
                        notifyItemChanged(i);
                        break;
                    }
                }
                // This reset runs even when no row matches itemId.
                wantedTestsIds.clear();
            }
        }, 200);

    }

    public HashSet<Integer> getSelectedItems() {
        // Adds every checked id to the shared set without removing ids whose rows were unchecked
        // since, and returns that same set rather than a copy.
        for (int i = 0; i < performanceArrayList.size(); i++) {
            if (performanceArrayList.get(i).isItemChecked()) {
                wantedTestsIds.add(performanceArrayList.get(i).getItemId());
            }
        }
        return wantedTestsIds;
    }

    /**
     * True when at least one row is checked; an empty list gives false.
     */
    public boolean getCheckedItems() {
        int checkedItems = 0;
        for (int i = 0; i < performanceArrayList.size(); i++) {
            if (performanceArrayList.get(i).isItemChecked()) {
                checkedItems += 1;
            }
        }
        return checkedItems > 0;
    }

    /**
     * Looks up each row view once, when the row is created, so later binds reuse the same
     * references.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private MobipTextView tv_prfrmnce_item_title;
        private AppCompatCheckBox chkbx_item_selected;
        private MobipTextView tv_prfrmnce_item_result_value;
        private ImageView iv_prfrmnce_item_icon;
        private HPBar hpbar_prfrmnce_item;
        private LinearLayout ll_undo;
        private RelativeLayout rl_performance_item_bg,rl_bg_loading_view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_prfrmnce_item_title = (MobipTextView) itemView.findViewById(R.id.tv_prfrmnce_item_title);
            tv_prfrmnce_item_result_value = (MobipTextView) itemView.findViewById(R.id.tv_prfrmnce_item_result_value);
            iv_prfrmnce_item_icon = (ImageView) itemView.findViewById(R.id.iv_prfrmnce_item_icon);
            hpbar_prfrmnce_item = (HPBar) itemView.findViewById(R.id.hpbar_prfrmnce_item);
            ll_undo = (LinearLayout) itemView.findViewById(R.id.ll_undo);
            rl_performance_item_bg = (RelativeLayout) itemView.findViewById(R.id.rl_performance_item_bg);
            rl_bg_loading_view = (RelativeLayout) itemView.findViewById(R.id.rl_bg_loading_view);
            chkbx_item_selected = (AppCompatCheckBox) itemView.findViewById(R.id.chkbx_item_selected);
        }
    }

    private void runLoadingAnimation(View view) {
        if (colorAnim != null) {
            colorAnim.cancel();
        }
        // ObjectAnimator sets the color through the view's setBackgroundColor; ArgbEvaluator
        // blends each color channel on its own, where plain int steps between the two values would
        // pass through unrelated colors.
        colorAnim = ObjectAnimator.ofInt(view, "backgroundColor",
                COLOR_ONE,
                COLOR_TWO);
        colorAnim.setDuration(800);
        colorAnim.setEvaluator(new ArgbEvaluator());
        // Each pass takes 800 ms and then runs backwards, going back and forth until the next call
        // or stopTest cancels it.
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    /*
    * Prepare text to show according to the Percentage
    * */
    private Spannable convertTextFromPercentage(int percentage) {
        Spannable text;
        // The bands are 20 wide: 55 falls in 40 to 59 and shows good in dark yellow, and 100 or
        // more shows excellent.
        if (percentage >= 0 && percentage < 20) {
            //draw text in RED
            text = new SpannableString(mContext.getString(R.string.very_poor));
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.marker_color_red)), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (percentage >= 20 && percentage < 40) {
            //draw text in the primary color
            text = new SpannableString(mContext.getString(R.string.poor));
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (percentage >= 40 && percentage < 60) {
            //draw text in yellow dark
            text = new SpannableString(mContext.getString(R.string.good));
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_dark_yellow)), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (percentage >= 60 && percentage < 80) {
            //draw text in Lightgreen
            text = new SpannableString(mContext.getString(R.string.very_good));
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_light_green)), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (percentage >= 80) {
            //draw text in Dark Green
            text = new SpannableString(mContext.getString(R.string.excelent));
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_dark_green)), 0,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //percentage is negative
            text = new SpannableString("Not determined");
        }
        return text;
    }


}
