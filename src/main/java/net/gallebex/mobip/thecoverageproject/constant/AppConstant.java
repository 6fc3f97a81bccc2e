/*
 * Holds app-wide names, keys and codes as static fields, most of them final strings and ints. A
 * few are mutable statics, so any code in the process sees and changes the same value.
 * FeedbackAsync reads the feedback host and port defaults here when its preferences hold no
 * override.
 */
package net.gallebex.mobip.thecoverageproject.constant;

public class AppConstant {
    public static String APP_FOLDERNAME = "TheCoverageProject";
    public static String FRAGMENT_NAME = "others";
    public static int DRIVE_TEST_NOTIFICATION_ID = 10001;
    /**
     * These three are non-final and shared by the whole process; isStop and isloadingDrivertest
     * start false and activityLoadCount starts at 0.
     */
    public static boolean isStop = false;
    public static boolean isloadingDrivertest = false;
    public static int activityLoadCount = 0;

    public static final int LOCATION_ON_REQUEST_CODE = 1000;
    public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
    public static final String CACHE_DIRECTORY = ".TheCoverageProjectCache";
    public static final String DATABASE_NAME = "db_mobip";

    public static final String INTENT_KEY_CURRENT_FRAGMENT = "KEY_CURRENT_FRAGMENT";
    public static final String INTENT_KEY_DRIVE_TEST_ID = "TEST_ID";
    public static final String INTENT_KEY_DRIVE_TEST_RESULT = "KEY_DRIVE_TEST_RESULT";

    public static final String INTENT_KEY_SSID = "KEY_SSID";
    public static final String INTENT_KEY_BSSID = "KEY_BSSID";
    public static final String INTENT_KEY_FREQUENCY = "FREQUENCY";
    public static final String INTENT_KEY_LEVEL = "LEVEL";
    public static final String INTENT_KEY_TOTAL_WIFI = "TOTAL_WIFI";
    public static final String INTENT_KEY_WIFI_LIST = "WIFI_LIST";
    public static final String INTENT_KEY_CAMERA_OR_GALLERY_IMAGE_PATH = "KEY_IMAGE_PATH";
    public static final String SHOWCASE_SIGNAL_LEVEL = "SHOWCASE_SIGNAL_LEVEL";

    public static final String INTENT_ACTION_DRIVE_TEST = "ACTION_DRIVE_TEST";
    public static final String INTENT_FILTER_DRIVE_TEST = "INTENT_DRIVE_TEST";
    public static final String INTENT_KEY_STOP_DRIVE_TEST = "KEY_STOP_DRIVE_TEST";
    public static final String INTENT_ACTION_STOP_TEST = "ACTION_STOP_TEST_TCP";
    public static final String INTENT_FILTER_DRIVE_STOP_TEST = "INTENT_DRIVE_STOP_TEST";
    /**
     * This string equals the Android framework action broadcast when location providers are
     * enabled or disabled.
     */
    public static final String INTENT_FILTER_LOCATION_CHANGE = "android.location.PROVIDERS_CHANGED";

    /**
     * The request codes here are all distinct, and each fits in the lower 16 bits that
     * FragmentActivity allows for startActivityForResult.
     */
    public static final int REQ_CODE_WIFI_LIST_SELECTION = 1011;

    public static final int REQ_CODE_TAKE_PHOTO = 1012;

    public static final int REQ_CODE_SIGNAL_LEVEL_GPS_ON = 1013;

    public static final String SHARED_PREF_NAME_LOCATION = "LAST_LOCATION";
    public static final String SHARED_KEY_LAST_LOCATION = "LOCATION";

    /**
     * Target of the feedback socket in FeedbackAsync: the settings named by the PREF_ keys, with
     * these values as their defaults.
     */
    public static final String FEEDBACK_API_HOST = "192.168.125.247";
    public static final int FEEDBACK_API_PORT = 7078;
    public static final String PREF_FEEDBACK_API_HOST = "pref_feedback_api_host";
    /**
     * FeedbackAsync reads this key with getInt, so the port must be saved as an int, for example
     * 7078, not as the string "7078".
     */
    public static final String PREF_FEEDBACK_API_PORT = "pref_feedback_api_port";

    public static final int REQUEST_TAKE_PHOTO = 11111;
    public static final int REQUEST_GET_GALLERY_PHOTO = 11112;
}
