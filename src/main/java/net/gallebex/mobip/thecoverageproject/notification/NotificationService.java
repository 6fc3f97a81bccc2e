/*
 * Runs a drive test session as a foreground service and sends each measured point to the UI as a
 * local broadcast. onStartCommand posts the notification, starts the engine and goes to the
 * foreground; onDestroy stops listening, stops the engine and removes the notification. Points
 * come from two sources that both end in sendResult. One is the engine listener, which serves the
 * tests checked in Configure tests. The other is onSharedPreferenceChanged, which turns stored
 * location and cell values into a point. Each point takes the current markerId and advances it, so
 * ids run m0, m1 and so on. The service also registers itself on the application object while it
 * runs.
 */
package net.gallebex.mobip.thecoverageproject.notification;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.gallebex.mobip.carrieredition.ResultData;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestApi;
import net.gallebex.mobip.carrieredition.driveTest.DriveTestProvider;
import net.gallebex.mobip.thecoverageproject.TheCoverageProject;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.enums.ColorType;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTest;
import net.gallebex.mobip.thecoverageproject.model.ModelDriveTestResult;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;
import net.gallebex.mobiprobecarriereditionapi.backend.ListenablePreferences;
import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

/**
 *  Service to start drive test in background
 */

public class NotificationService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    private NotificationHandler notificationHandler;
    /**
     * onBind returns this so a bound client can call getService and read isServiceRunning.
     */
    private final IBinder localBinder = new LocalBinder();
    private LocalBroadcastManager broadcastManager;
    /**
     * True from onStartCommand until onDestroy; engine results that arrive while it is false are
     * dropped.
     */
    private boolean isServiceRunning=false;
    /**
     * The counter behind marker ids; both result paths read it and advance it by one per point.
     */
    private int markerId=0;
    private int sampleCount=0;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.e("=========NotificationService==========","onCreate");

        // onCreate runs before onStartCommand, so the handler is set up before showNotification
        // needs its stored context.
        notificationHandler = NotificationHandler.getInstance(this);
        ((TheCoverageProject)getApplicationContext()).notificationService=this;
        broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
    }

    /**
     *  Start Service and notification for drive test
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.e("=========NotificationService==========","onStartCommand");

        String testId="";
        if(intent!=null)
        testId= intent.getStringExtra(AppConstant.INTENT_KEY_DRIVE_TEST_ID);

        // The notification is built first because startForeground below needs the Notification
        // object the handler keeps.
        notificationHandler.showNotification(testId);
        // The flag is set before the engine starts, so the first results are not dropped.
        isServiceRunning=true;
        runDriveTest();
        // startForeground uses the same id as the posted notification, so that notification
        // becomes the foreground one rather than a second.
        startForeground(AppConstant.DRIVE_TEST_NOTIFICATION_ID, notificationHandler.getCurrentNotification());

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // the session ends with it.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    /**
     * Call onDestroy to stop drive test
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.e("=====NotificationService=====","onDestroy");
        // Cleared before the engine is stopped below, so any late results are ignored.
        isServiceRunning=false;
        ((TheCoverageProject)getApplicationContext()).notificationService=null;
        notificationHandler.cancelNotification();
        stopDriveTest();
        stopSelf();
    }

    public boolean isServiceRunning() {
        return isServiceRunning;
    }

    /**
     * Gives a client that binds from within this process a direct reference to the service.
     */
    public class LocalBinder extends Binder {
        public NotificationService getService(){
            return NotificationService.this;
        }
    }

    /**
     * Call runDriveTest to run drive test
     */
    private void runDriveTest() {
        // From here on, any preference change calls onSharedPreferenceChanged, until stopDriveTest
        // unregisters this service.
        ListenablePreferences.listen(getBaseContext(), this);
        // The drive-test engine runs the tests checked in Configure tests; with none checked it
        // runs nothing.
        Set<DriveTestApi.AvailableTest> wantedTests = CoverageUtility.getWantedTestList(this);
        if (!wantedTests.isEmpty()) {
            DriveTestProvider.getApi(this).startTests(wantedTests, driveTestListener);
        }
    }

    /**
     * Each engine result becomes one point at its place and time, with a row per value.
     */
    private final DriveTestApi.DriveTestApiListener driveTestListener = new DriveTestApi.DriveTestApiListener() {
        @Override
        public void onError(int errorCode, String message) {
            // Errors are only logged; the session keeps running and no point is sent.
            Logger.e("=====NotificationService=====", "drive test engine error " + errorCode + ": " + message);
        }

        @Override
        public void notifyResponseDataTest(double latitude, double longitude, long timestamp, DriveTestApi.AvailableTest test, List<ResultData> result, boolean success) {
            // A test that was still finishing when the session stopped is not shown.
            if (!isServiceRunning) {
                return;
            }
            ModelDriveTest modelDriveTest = new ModelDriveTest();
            modelDriveTest.setLatitude(latitude);
            modelDriveTest.setLongitude(longitude);
            modelDriveTest.setTimestamp(timestamp);
            // Post-increment: if markerId is 4, this point gets m4 and the counter becomes 5.
            modelDriveTest.setMarkerId("m" + markerId++);
            // Every point is marked dark green, whatever its values.
            modelDriveTest.setMarkerColor(ColorType.DARKGREEN);
            ArrayList<ModelDriveTestResult> resultList = new ArrayList<>();
            for (ResultData resultData : result) {
                // The display type picks the value shown: technologyName for STRING, the fraction
                // in signalStrength for PROGRESS_BAR, numericValue otherwise.
                ModelDriveTestResult modelDriveTestResult = new ModelDriveTestResult();
                modelDriveTestResult.setTestName(test.testName);
                modelDriveTestResult.setTechnologySimpleName(resultData.valueSimpleName);
                modelDriveTestResult.setPreferredDisplayType(resultData.preferredDisplayType);
                modelDriveTestResult.setNumericValue(resultData.numericValue);
                modelDriveTestResult.setTechnologyName(resultData.stringValue);
                modelDriveTestResult.setSignalStrength(resultData.getFraction());
                resultList.add(modelDriveTestResult);
            }
            modelDriveTest.setResultArrayList(resultList);
            sendResult(modelDriveTest);
        }
    };
    /**
     * Get Drive Test result and map with point
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // This runs on any preference change, whatever the key, so one unrelated change still
        // produces a point.
        ModelDriveTest modelDriveTest = new ModelDriveTest();
        CoverageUtility.addRecordToLog(getBaseContext(), "=====================================");

        // The coordinates are stored as strings and are used only when both exist; otherwise the
        // point keeps 0.0, 0.0. Double.parseDouble throws NumberFormatException if a stored string
        // is not a number.
        if (sharedPreferences.contains("KEY_LOCATION_LATITUDE") && sharedPreferences.contains("KEY_LOCATION_LONGITUDE")) {
            double latitude = Double.parseDouble(sharedPreferences.getString("KEY_LOCATION_LATITUDE", "0.0"));
            double longitude = Double.parseDouble(sharedPreferences.getString("KEY_LOCATION_LONGITUDE", "0.0"));
            modelDriveTest.setLatitude(latitude);
            modelDriveTest.setLongitude(longitude);

            CoverageUtility.addRecordToLog(getBaseContext(), "latitude:- " + latitude);
            CoverageUtility.addRecordToLog(getBaseContext(), "longitude:- " + longitude);
        }

        // The time recorded is the moment of the change, not of the measurement.
        modelDriveTest.setTimestamp(System.currentTimeMillis());
        // markerId is read here and advanced only after sendResult, so consecutive points still
        // get different ids.
        modelDriveTest.setMarkerId("m" + markerId);
        modelDriveTest.setMarkerColor(ColorType.DARKGREEN);

        ArrayList<ModelDriveTestResult> resultList = new ArrayList<>();
        // Each key that is present adds one row, in the fixed order signal strength, LAC, cell id,
        // technology; missing keys add nothing, so the list may be empty.
        if (sharedPreferences.contains("KEY_SIGNAL_STRENGTH")) {
            int signalStrength = sharedPreferences.getInt("KEY_SIGNAL_STRENGTH", 0);

            ModelDriveTestResult modelDriveTestResult = new ModelDriveTestResult();
            // INTEGER tells readers to show numericValue, while technologySimpleName carries the
            // label.
            modelDriveTestResult.setPreferredDisplayType(ResultData.DisplayType.INTEGER);
            modelDriveTestResult.setTechnologySimpleName("Signal Strength");
            modelDriveTestResult.setNumericValue(BigDecimal.valueOf(signalStrength));
            resultList.add(modelDriveTestResult);

            CoverageUtility.addRecordToLog(getBaseContext(), "signalStrength:- " + signalStrength);
        }
        if(sharedPreferences.contains("KEY_LAST_KNOWN_LAC")) {
            ModelDriveTestResult modelDriveTestResult = new ModelDriveTestResult();
            modelDriveTestResult.setPreferredDisplayType(ResultData.DisplayType.INTEGER);
            modelDriveTestResult.setTechnologySimpleName("LAC");
            modelDriveTestResult.setNumericValue(BigDecimal.valueOf(sharedPreferences.getInt("KEY_LAST_KNOWN_LAC",0)));
            resultList.add(modelDriveTestResult);

            CoverageUtility.addRecordToLog(getBaseContext(), "LAC:- " + sharedPreferences.getInt("KEY_LAST_KNOWN_LAC",0));

        }
        if(sharedPreferences.contains("KEY_LAST_KNOWN_CID")) {
            ModelDriveTestResult modelDriveTestResult = new ModelDriveTestResult();
            modelDriveTestResult.setPreferredDisplayType(ResultData.DisplayType.INTEGER);
            modelDriveTestResult.setTechnologySimpleName("Cell Id");
            modelDriveTestResult.setNumericValue(BigDecimal.valueOf(sharedPreferences.getInt("KEY_LAST_KNOWN_CID",0)));
            resultList.add(modelDriveTestResult);

            CoverageUtility.addRecordToLog(getBaseContext(), "CID:- " + sharedPreferences.getInt("KEY_LAST_KNOWN_CID",0));

        }
        if(sharedPreferences.contains("KEY_LAST_KNOWN_TECH")) {
            ModelDriveTestResult modelDriveTestResult = new ModelDriveTestResult();
            // STRING tells readers to show technologyName, so the technology text is put there
            // instead of in numericValue.
            modelDriveTestResult.setPreferredDisplayType(ResultData.DisplayType.STRING);
            modelDriveTestResult.setTechnologySimpleName("Technology");
            modelDriveTestResult.setTechnologyName(sharedPreferences.getString("KEY_LAST_KNOWN_TECH",""));
            resultList.add(modelDriveTestResult);

            CoverageUtility.addRecordToLog(getBaseContext(), "Technology:- " + sharedPreferences.getString("KEY_LAST_KNOWN_TECH",""));
        }
        modelDriveTest.setResultArrayList(resultList);

        // The point is sent even with an empty result list or no location.
        sendResult(modelDriveTest);
        markerId++;
    }

    private void sendResult(ModelDriveTest modelDriveTests) {

        // The whole point, with its rows, goes as one extra under INTENT_KEY_DRIVE_TEST_RESULT to
        // receivers of INTENT_FILTER_DRIVE_TEST.
        Intent intent = new Intent(AppConstant.INTENT_FILTER_DRIVE_TEST);
        intent.putExtra(AppConstant.INTENT_KEY_DRIVE_TEST_RESULT, modelDriveTests);
        broadcastManager.sendBroadcast(intent);

    }
    /**
     * This method stops the drive test execution
     */
    private void stopDriveTest() {
        // Unregistering first means no later preference change can create points once the session
        // stops.
        ListenablePreferences.stopListening(getBaseContext(), this);
        // Stops the engine tests that runDriveTest started.
        DriveTestProvider.getApi(this).stopTests();
    }
}
