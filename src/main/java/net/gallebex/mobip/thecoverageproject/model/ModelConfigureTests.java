package net.gallebex.mobip.thecoverageproject.model;

/**
 * Model to store Configure Test detail while running test
 */

public class ModelConfigureTests {

    /**
     * The "" default only holds until the constructor runs, which overwrites it with the argument,
     * even null.
     */
    private String testName = "";
    private boolean isChecked;

    /**
     *  Initialize
     */

    public ModelConfigureTests(String testName, boolean isChecked) {
        // No check is made here, so a null name passed in is stored as null.
        this.testName = testName;
        this.isChecked = isChecked;
    }

    /**
     * Get test Name
     */
    public String getTestName() {
        return testName;
    }

    /**
     * Set test Name
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Check if test is enabled or disabled
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Set Checked
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
