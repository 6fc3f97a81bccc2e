/*
 * Runs as a background Android service that keeps a partial wake lock, feeds telephony events to
 * DeviceInfoReader, tracks the battery level, and drives worker threads that each start
 * SendInfoTask threads on a schedule. The mode read from Settings picks the workers: intensive
 * mode runs one intensive worker under a foreground notification, and any other mode runs an
 * online worker and an offline worker side by side. Workers coordinate through static state: the
 * runningMain/runningOnline flags with lastThread/lastOnlineThread admit one worker per slot, and
 * the sleeper and onlineSleeper monitors let wakeUp, goOnline and goOffline interrupt their waits.
 * Location flows from startTracking, which connects the Google API client, to onConnected, which
 * starts a Requester thread that subscribes on its own Looper; fixes then land in lastLocation
 * until stopRequests unsubscribes, quits that Looper and disconnects.
 */
package net.gallebex.mobip.mobiplib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Background service that listens to telephony, battery and location changes
 * and periodically starts SendInfoTask workers, in online, offline or
 * intensive mode depending on the selected settings.
 *
 */
public class ServiceBoot extends Service
            implements GoogleApiClient.ConnectionCallbacks,
              GoogleApiClient.OnConnectionFailedListener,
              LocationListener {
  /**
   * Rebuilt by startTracking unless it is still connected, and shared by all workers;
   * stopRequests disconnects whichever client was built last.
   */
  private static GoogleApiClient mGoogleApiClient;
  // Looper of the last requester thread; stopRequests quits it.
  private static volatile Looper requesterLooper = null;
  /**
   * Rebuilt by each Requester right before it subscribes, so settings from an earlier connection
   * are not reused.
   */
  private LocationRequest locationRequest;
  /**
   * Set to true when startTracking calls connect, and back to false on a suspended or failed
   * connection.
   */
  private boolean currentlyProcessingLocation = false;

  /**
   * Per-instance flag, true from onStartCommand until onDestroy. The worker loops poll it to know
   * when to exit.
   */
  private boolean isServiceRunning = false;

  // container to bind signal strength listener.
  private static IqSignalListener sigLstnr = null;

  // container to bind battery listener.
  private static IqBatteryListener battLstnr = null;

  // battery level: min of 00 and max of 100
  private static int battLevel = 100;

  // this is the minimum battery percentage the battery
  // should have before disabling gps services
  public static final int MIN_BATTERY_PERCENTAGE = 30;

  // last location received.
  private static Location lastLocation = null;

  // worker threads currently holding the main and online locks
  private static Thread lastThread = null;
  private static Thread lastOnlineThread = null;
  /**
   * startId of the intensive worker that last won the main lock. An intensive worker keeps looping
   * only while this still equals its own id.
   */
  private static int intensiveThreadId = 0;
  /**
   * Toggled by goOnline/goOffline. While true, the offline worker skips its tracking rounds and
   * stopRequests does nothing, so the location client stays connected.
   */
  private static boolean isInOnlineMode = false;
  /**
   * Each flag is set when its lock is granted and cleared on the worker's exit paths. The lock
   * check also tests isAlive, so a flag left true by a dead thread does not block a new worker.
   */
  private static boolean runningOnline = false;
  private static boolean runningMain = false;
  private static TimerTask timerTask = null;
  /**
   * Partial wake lock that keeps the CPU running while the screen is off. It is acquired in
   * onCreate and released in onDestroy.
   */
  private static PowerManager.WakeLock wakeLock;

  private static String TAG = "LocationService";

  static long runningCheckpoint = 0;

  /**
   * Monitor that the offline and intensive workers wait on between rounds. wakeUp notifies it to
   * end a wait early.
   */
  private static Object sleeper = new Object();
  /**
   * Monitor for the online worker. goOnline and goOffline notify it.
   */
  private static Object onlineSleeper = new Object();
  private static Timer timer = null;
  private static final Object timerLock = new Object();

  /**
   * Starts one SendInfoTask thread and blocks in run until that thread ends, so a Timer running it
   * on its single thread never overlaps two executions.
   */
  public static class TaskRetrieverTimedTask extends TimerTask {

    private Context context;

    public TaskRetrieverTimedTask(Context ctx) {
       super();
       this.context = ctx;
    }

    @Override
    public void run() {
      try {
        // An InterruptedException from join is only printed; the started thread keeps running.
        Thread task = runtask();
        task.join();
      }
      catch(InterruptedException ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Returns the thread already started so the caller can decide whether to join it.
     */
    public Thread runtask() {
      SendInfoTask sit = new SendInfoTask(this.context);
      Thread task = new Thread(sit, "SendInfoTask_intensive");
      task.start();
      return task;
    }
  }

  /**
   * Number of sends in one offline tracking round. Each send is preceded by a SHORT_INTERVAL_MS
   * sleep.
   */
  public static final int SAMPLES_BY_GROUP = 1;

  public static final int SHORT_INTERVAL_MS = 10000;

  // online mode send interval. (10 seconds)
  public static final int ONLINE_INTERVAL_MS = 10000;

  // intensive mode send interval
  public static final int INTENSIVE_INTERVAL_MS = 10000;

  // long sleep of the offline worker between rounds, in seconds.
  public static final int LONG_INTERVAL = 575;

  @Override
  public void onCreate() {
    super.onCreate();
    PowerManager pManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
    ServiceBoot.wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ContextData");
    // Acquired once per service instance and paired with the release in onDestroy.
    ServiceBoot.wakeLock.acquire();
  }

  private int FOREGROUND_ID=5775;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // Set before any worker starts, otherwise the workers' loops would exit immediately.
    this.isServiceRunning = true;

    // The listeners are static and null-guarded, so repeated onStartCommand calls register each of
    // them only once.
    if (ServiceBoot.sigLstnr == null) {
      ServiceBoot.sigLstnr = new IqSignalListener();
      TelephonyManager telmgr = (TelephonyManager)
          this.getSystemService(Context.TELEPHONY_SERVICE);

      int eventsTracked = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
          | PhoneStateListener.LISTEN_CALL_STATE
          | PhoneStateListener.LISTEN_CELL_LOCATION
          | PhoneStateListener.LISTEN_SERVICE_STATE;

      // The cell info callback exists only from API 17, so that event bit is added only there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        eventsTracked = eventsTracked
          | PhoneStateListener.LISTEN_CELL_INFO;
      }

      telmgr.listen(ServiceBoot.sigLstnr, eventsTracked);
    }

    if (ServiceBoot.battLstnr == null) {
      ServiceBoot.battLstnr = new IqBatteryListener();
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right
      // after registering rather than staying at the default of 100.
      registerReceiver(ServiceBoot.battLstnr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // Online and offline workers run together for every mode but MODE_INTENSIVE. Intensive runs
    // alone, only for MODE_INTENSIVE.
    if (shouldUseOnlineMode()) {
      Thread onlineModeUpdater = new Thread(new OnlineModeUpdater(), "OnlineModeUpdater");
      // The lock refuses while an earlier online worker is still alive, so a restarted service
      // does not run two of them.
      if (getOnlineLock(onlineModeUpdater)) {
        onlineModeUpdater.start();
      }
    }

    if (shouldUseOfflineMode()) {
      Thread offlineModeUpdater = new Thread(new OfflineModeUpdater(), "OfflineModeUpdater");
      // The offline and intensive workers compete for the same main lock, so at most one of them
      // runs at a time.
      if (getMainLock(offlineModeUpdater)) {
        offlineModeUpdater.start();
      }
    }

    if (shouldUseIntensiveMode()) {
      Thread intensiveModeUpdater = new Thread(new IntensiveModeUpdater(startId), "IntensiveModeUpdater");
      if (getMainLock(intensiveModeUpdater)) {
        // Recorded only when the lock is won. That makes this worker the one whose id the loop
        // condition matches.
        intensiveThreadId = startId;
        Context ctx = getApplicationContext();

        if (ctx != null) {
          // This notification is used only as a non-null check before starting the worker.
          // startForeground below builds its own.
          Notification noti = buildForegroundNotification(ctx);
          if (noti != null) {
            intensiveModeUpdater.start();
          }
        }
      }

      // Runs whenever intensive mode is selected, whether or not a new worker was started above.
      startForeground(FOREGROUND_ID, ServiceBoot.buildForegroundNotification(getApplicationContext()));
    }
    // START_STICKY asks the system to recreate the service after it is killed, which calls
    // onStartCommand again.
    return START_STICKY;
  }

  private boolean shouldUseOnlineMode() {
    // Each predicate re-reads Settings on every call, so a mode change is seen at the next check.
    // The online and offline predicates are identical.
    return Settings.getSelectedMode(this.getApplicationContext()).intValue() != Settings.MODE_INTENSIVE;
  }

  private boolean shouldUseOfflineMode() {
    return Settings.getSelectedMode(this.getApplicationContext()).intValue() != Settings.MODE_INTENSIVE;
  }

  private boolean shouldUseIntensiveMode() {
    return Settings.getSelectedMode(this.getApplicationContext()).intValue() == Settings.MODE_INTENSIVE;
  }

  public static Notification buildForegroundNotification(Context ctx) {
    NotificationCompat.Builder b=new NotificationCompat.Builder(ctx);

    // Ongoing, so the user cannot swipe the notification away.
    b.setOngoing(true);

    b.setContentTitle("Sonar Context Retriever");
    b.setSmallIcon(android.R.drawable.ic_menu_manage);
    b.setContentText("Collecting context data...");
    b.setTicker("Collecting context data...");

    return(b.build());
  }

  @Override
  public void onDestroy() {
	super.onDestroy();
	Log.d("SERVICEBOOT", "Me mataron el servicio, loco! Asi no se puede, yo me largo");
	if (ServiceBoot.battLstnr != null) {
      unregisterReceiver(ServiceBoot.battLstnr);
	  ServiceBoot.battLstnr = null;
	}
	// The flag must be false before goOffline notifies, so the online worker wakes, sees the
	// service stopped and leaves its loop.
	this.isServiceRunning = false;
	goOffline();
	ServiceBoot.wakeLock.release();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * release worker thread from blocking so it can leverage whatever data
   * was meanwhile read.
   */
  public static void wakeUp() {
    // notify wakes only one waiter: an offline worker starts its next round early, or an intensive
    // worker sends again sooner.
    synchronized (ServiceBoot.sleeper) {
      ServiceBoot.sleeper.notify();
    }
  }
  
  /**
   * A null thread gets true with no state change. Otherwise the lock is granted when no online
   * worker is marked running or the last one has died. Example: runningOnline is true but
   * lastOnlineThread has finished, so the new thread replaces it.
   */
  private boolean getOnlineLock(Thread newThread) {
    boolean canRun = true;
    if (newThread != null) {
      if (ServiceBoot.runningOnline && lastOnlineThread.isAlive()) {
        canRun = false;
      }
      else {
        lastOnlineThread = newThread;
        ServiceBoot.runningOnline = true;
      }
    }
    return canRun;
  }
  
  /**
   * Same rule as getOnlineLock, applied to the main slot that the offline and intensive workers
   * share.
   */
  private boolean getMainLock(Thread newThread) {
    boolean canRun = true;
    if (newThread != null) {
      if (ServiceBoot.runningMain && lastThread.isAlive()) {
        canRun = false;
      }
      else {
        lastThread = newThread;
        ServiceBoot.runningMain = true;
      }
    }
    return canRun;
  }

  public static void setLocation(Location newLocation) {
    // Null is ignored, so the previous fix stays available to getLastLocation.
    if (newLocation != null) {
      lastLocation = newLocation;
    }
  }

  public static Location getLastLocation() {
    return lastLocation;
  }

  private class OnlineModeUpdater implements Runnable {

    @Override
    public void run() {
      // Only with the app in front (CoverageEngine.isInFront) does it start online. Started in the
      // background, it stays offline.
      if (ServiceBoot.this.isAppInFront()) {
        ServiceBoot.goOnline();
      }
      // Each outer pass waits to be switched online, then sends until the service stops or
      // goOffline runs.
      while (ServiceBoot.this.isServiceRunning) {
        try {
          try {

            // The flag is checked inside the same monitor that goOnline and goOffline notify
            // under, so a notify cannot slip in between the check and the wait.
            synchronized (ServiceBoot.onlineSleeper) {
              try {
                // Blocks until goOnline or goOffline notifies, unless it is already online or the
                // service has been destroyed.
                if (ServiceBoot.this.isServiceRunning && !ServiceBoot.isInOnlineMode)
                  ServiceBoot.onlineSleeper.wait();
              }
              catch (InterruptedException ex) { }
              catch (Exception ex) { }
            }

            // Each pass sleeps ONLINE_INTERVAL_MS and then starts a SendInfoTask thread without
            // joining it, so sends begin about every 10 s even if one runs long.
            while (ServiceBoot.this.isServiceRunning
                    && ServiceBoot.isInOnlineMode) {
              try {
                try {
                  Thread.sleep(ServiceBoot.ONLINE_INTERVAL_MS);
                }
                catch (Exception ex) { }
                
                try {
                  SendInfoTask sit = new SendInfoTask(
                            ServiceBoot.this.getApplicationContext());
                  Thread task = new Thread(sit, "SendInfoTask");

                  task.start();
                }
                catch (Exception ex) { 
                  Log.d("ERR", ex.getMessage(), ex);
                }
              }
              catch(VerifyError ex) {
                Log.d("VerifyError", ex != null ? ex.getMessage() : "nullmsgexception");
              }
              catch (Throwable ex) { }
            }
          }
          catch (Exception ex) {
            // Clearing the flag lets a later onStartCommand start a new online worker.
            ServiceBoot.runningOnline = false;
            return;
          }
        }
        finally {
        }
      }
    }
  }

  /**
   * Stores every telephony callback it receives in DeviceInfoReader. Being a static nested class,
   * it holds no reference to the service instance.
   */
  private static class IqSignalListener extends PhoneStateListener {
    @Override
    @SuppressLint("NewApi")
    public void onCellInfoChanged(List<CellInfo> cellinfo) {
      // Method added in API 17.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        super.onCellInfoChanged(cellinfo);
        DeviceInfoReader.setLastCellInfo(cellinfo);
      }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
      super.onSignalStrengthsChanged(signalStrength);
      DeviceInfoReader.setLastSignalStrength(signalStrength);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      super.onServiceStateChanged(serviceState);
      DeviceInfoReader.setLastServiceState(serviceState);
    }

    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
      super.onCellLocationChanged(cellLocation);
      DeviceInfoReader.setLastCellLocation(cellLocation);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      DeviceInfoReader.setLastCallState(state);
    }
  }

  private class IqBatteryListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // using the raw battery level from the intent varies depending on the device.
      int level = intent.getIntExtra("level", -1);
      int scale = intent.getIntExtra("scale", -1);
      // The float cast avoids integer division. Example: level 45 and scale 50 give 0.9, which
      // rounds to 90 percent, where integer division would yield 0.
      float candidate = ((float)level) / scale;
      battLevel = Math.round(100.0F * candidate);
    }
  }

  /**
   * Runs on its own thread because the FusedLocationApi call without a Looper argument needs a
   * calling thread that has one. Location callbacks are then delivered through that thread's
   * Looper.
   */
  private class Requester implements Runnable {
    ServiceBoot ctx;

    public Requester(ServiceBoot ctx) {
      this.ctx = ctx;
    }

    @Override
    public void run() {
      // Gives this new thread a Looper before it subscribes to updates.
      Looper.prepare();

      boolean failed = false;
      // The client is read here because it is static, and startTracking may already have replaced
      // it by the time this thread runs.
      boolean isconnected = mGoogleApiClient.isConnected();
      boolean isconnecting = mGoogleApiClient.isConnecting();

      if (isconnected) {
        // Asks for high-accuracy fixes about every 10 s, at most one per second, and only after at
        // least 10 m of movement.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(10);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, this.ctx);
        }
        catch (IllegalStateException ex) {
            Log.d("requestLocationUpdates", "illegalstate connected:["+isconnected+"]. connecting:["+isconnecting+"]");
            failed = true;
        }
        catch (Exception ex) {
            Log.e("requestLocationUpdates", "unknown connected:["+isconnected+"]. " +
                      "connecting:["+isconnecting+"]. MSG["+ex.getMessage()+"]");
            failed = true;
        }
      }
      else failed = true;

      // On failure, stopRequests tears the client down (unless online mode holds it), and after a
      // 5 s pause this thread ends without ever looping.
      if (failed) {
          Log.d(ServiceBoot.TAG, "STOPPING REQS 4");
          ServiceBoot.this.stopRequests();

          try { Thread.sleep(5000); }
          catch (Exception ex) { }
      }
      else {
          // Blocks this thread for as long as location callbacks are dispatched to it, until
          // stopRequests quits its Looper.
          requesterLooper = Looper.myLooper();
          Looper.loop();
      }
    }
  }

  /**
   * Repeats rounds of tracking, sampling and stopping, separated by long waits on sleeper, until
   * the service stops or intensive mode is selected.
   */
  private class OfflineModeUpdater implements Runnable {
    @Override
    public void run() {
      Settings settings = new Settings(ServiceBoot.this.getApplicationContext());
      while (true) {
        try {
          if (!ServiceBoot.this.isServiceRunning || !ServiceBoot.this.shouldUseOfflineMode()) {
            return;
          }

          // A round runs only while offline mode is active, the battery is at 30 percent or above,
          // and Settings reports the feature enabled.
          if (!ServiceBoot.isInOnlineMode
                  && !ServiceBoot.batteryIsLow()
                  && settings.isEnabled() ) {

            ServiceBoot.this.startTracking();

            // With SAMPLES_BY_GROUP at 1, the only send starts about 5 s + 10 s = 15 s after
            // tracking begins.
            try { Thread.sleep(5000); }
            catch (Exception ex) { }

            for (int i=0; i<SAMPLES_BY_GROUP; i++) {
              try { Thread.sleep(SHORT_INTERVAL_MS); }
              catch (Exception ex) { }

              try {
                SendInfoTask sit = new SendInfoTask(
                        ServiceBoot.this.getApplicationContext());
                Thread task = new Thread(sit, "SendInfoTask");
                task.start();
              }
              catch(VerifyError ex) {
                Log.d("VerifyError", ex != null ? ex.getMessage() : "nullmsgexception");
              }
              catch (Throwable ex) { }
            }

            Log.d(ServiceBoot.TAG, "STOPPING REQS 2");
            // If online mode was switched on during the round, this call does nothing and the
            // client stays connected.
            ServiceBoot.this.stopRequests();
          }

          // go to sleep for a long time so other process, such as external engagement
          // may wakeup this thread if necessary.
          synchronized(sleeper) {
            // Waits up to 575 × 1000 = 575000 ms, about 9.6 minutes, unless wakeUp notifies first.
            sleeper.wait(ServiceBoot.LONG_INTERVAL * 1000);
          }
        }
        catch (InterruptedException ex) {
          // An interrupt ends this worker.
          Log.d("INTEXC", ex.getMessage());
          return;
        }
        catch (Exception ex) {
          // Any other failure tears down location requests and frees the main slot before the
          // worker exits.
          Log.d(ServiceBoot.TAG, "STOPPING REQS 3");
          ServiceBoot.this.stopRequests();
          ServiceBoot.runningMain = false;
          return;
        }
      }
    }
  }

    /**
     * Carries the startId it was launched with. Its loop stops once the mode changes, Settings
     * reports disabled, or a different intensive id has been recorded.
     */
    private class IntensiveModeUpdater implements Runnable {
        private int threadId;
        public IntensiveModeUpdater(final int id) {
            this.threadId = id;
        }

        @Override
        public void run() {
          Settings settings = new Settings(ServiceBoot.this.getApplicationContext());
          try {
              ServiceBoot.this.startTracking();

              // Used only in the log line below.
              boolean holdsMainLock =
                   ServiceBoot.lastThread.getId() == Thread.currentThread().getId();

              Log.d("intensivemode",
                new StringBuilder()
                  .append("1:").append(Settings.getSelectedMode(ServiceBoot.this.getApplicationContext()).intValue()
                          == Settings.MODE_INTENSIVE)
                  .append(". 2:").append(settings.isEnabled())
                  .append(". 3:").append(holdsMainLock)
                  .toString());

              while ((Settings.getSelectedMode(ServiceBoot.this.getApplicationContext()).intValue()
                      == Settings.MODE_INTENSIVE)
                      && settings.isEnabled()
                      && ServiceBoot.intensiveThreadId == threadId) {
                  try {

                      Thread task = new Thread(new SendInfoTask(
                            ServiceBoot.this.getApplicationContext()), "SendInfoTask_intensive");

                      task.start();

                      // Waits up to INTENSIVE_INTERVAL_MS between sends. wakeUp can shorten the
                      // wait, so the next send starts sooner.
                      synchronized (sleeper) {
                        sleeper.wait(ServiceBoot.INTENSIVE_INTERVAL_MS);
                      }
                  }
                  catch (InterruptedException ex) {
                      Log.d("INTEXC", ex.getMessage());
                  }
                  catch(VerifyError ex) {
                      Log.d("VerifyError", ex != null ? ex.getMessage() : "nullmsgexception");
                  }
                  catch (Throwable ex) { }

                  // A fresh Settings instance is built for the next pass's isEnabled check.
                  settings = new Settings(ServiceBoot.this.getApplicationContext());
                  Log.d("intensivemode",
                    new StringBuilder()
                      .append("1:").append(Settings.getSelectedMode(ServiceBoot.this.getApplicationContext()).intValue()
                              == Settings.MODE_INTENSIVE)
                      .append(". 2:").append(settings.isEnabled())
                      .toString());
              }

              // After the loop, location requests stop, the worker waits in 1 s steps until
              // CoverageEngine.appContext is set, then stops the service, which leads to
              // onDestroy.
              Log.d(ServiceBoot.TAG, "STOPPING REQS 1");
              ServiceBoot.this.stopRequests();

              while (CoverageEngine.appContext == null) {
                synchronized (sleeper) {
                  sleeper.wait(1000);
                }
              }

              ServiceBoot.this.stopService(
                      new Intent(CoverageEngine.appContext, ServiceBoot.class));
              ServiceBoot.runningMain = false;
          }
          catch (Throwable ex) {
              // Any Throwable frees the main slot so a later start can launch a new worker.
              ServiceBoot.runningMain = false;
              Log.d("IntensiveMode", ex.getMessage());
              Log.d("IntensiveModeStack", ex.getStackTrace().toString());
          }
      }
  }

  /**
   * If Play services are unavailable, this only logs and no location updates follow.
   */
  private void startTracking() {
    Log.d(TAG, "startTracking");

    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
      // A client that online mode kept connected goes on delivering its updates.
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        return;
      }

      // Replaces the shared static client. Its onConnected callback later starts a Requester.
      mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();

      // A client built just above is neither connected nor connecting, so connect is always
      // reached on this path.
      if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
        currentlyProcessingLocation = true;
        mGoogleApiClient.connect();
      }
    } else {
      Log.e(TAG,"unable to connect to google play services.");
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    Log.i(TAG, "Location Received");
	// Called on the Requester's Looper thread. Null fixes are skipped so the last good one is
	// kept.
	if (location != null) {
      Log.i(TAG, "Location is " + location.toString());
      lastLocation = location;
    }
  }

  @Override
  public void onConnected(Bundle dataBundle) {
    Log.d(TAG, "onConnected");

    // Each successful connection starts a fresh Requester thread to subscribe.
    Thread starter = new Thread(new Requester(this), "LocationRequestStarter");

    starter.start();
  }

  private void stopRequests() {
    // Does nothing while online mode is active or before any client exists.
    if (mGoogleApiClient != null && !ServiceBoot.isInOnlineMode) {
      if (mGoogleApiClient.isConnected()) {
        try {
          // Updates are removed only while connected. Failures are logged so the Looper quit and
          // disconnect below still run.
          LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (Exception ex) {
          Log.d("stopRequests", "removeLocationUpdates MSG["+ex.getMessage()+"]");
        }
      }
      if (requesterLooper != null) {
        // Quitting the Looper makes Looper.loop return in the Requester, so that thread ends.
        requesterLooper.quit();
      }

      try {
        mGoogleApiClient.disconnect();
      }
      catch (Exception ex) {
        Log.e("stopRequests", "disconnect MSG["+ex.getMessage()+"]", ex);
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    currentlyProcessingLocation = false;
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    currentlyProcessingLocation = false;
  }

  public static void goOnline() {
    // The flag is set before notifying, so the woken online worker sees true and enters its send
    // loop.
    ServiceBoot.isInOnlineMode = true;
    synchronized(ServiceBoot.onlineSleeper) {
      ServiceBoot.onlineSleeper.notify();
    }
  }
  public static void goOffline() {
    Log.i(TAG, "Going Offline");
    // Clearing the flag also re-enables stopRequests and lets the offline worker resume its
    // rounds.
    ServiceBoot.isInOnlineMode = false;
    synchronized(ServiceBoot.onlineSleeper) {
      ServiceBoot.onlineSleeper.notify();
    }
  }

  private static boolean batteryIsLow() {
    // Example: 29 is low and 30 is not. The level stays at 100 until the first battery broadcast
    // arrives.
    return battLevel < ServiceBoot.MIN_BATTERY_PERCENTAGE;
  }

  private boolean isAppInFront() {
    return CoverageEngine.isInFront;
  }

  public static int getBattLevel() { return battLevel; }
}
