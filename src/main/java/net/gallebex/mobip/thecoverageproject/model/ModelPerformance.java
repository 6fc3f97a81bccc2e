package net.gallebex.mobip.thecoverageproject.model;

/**
 * One performance test row: its id, title, colour and icon, whether it is checked (a new row is),
 * and its score.
 */
public class ModelPerformance {

    /**
     * The score that means "no result yet": the row shows no text until a test reports.
     */
    public static final int NO_RESULT = 1001;

    private int itemId;
    private String title;
    private int backgroundColor;
    private int iconResId;
    private boolean isItemChecked = true;
    private int progressValue = NO_RESULT;

    public ModelPerformance(int itemId, String title, int backgroundColor, int iconResId) {
        this.itemId = itemId;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.iconResId = iconResId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isItemChecked() {
        return isItemChecked;
    }

    public void setItemChecked(boolean itemChecked) {
        isItemChecked = itemChecked;
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
    }
}
