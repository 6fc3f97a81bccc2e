/*
 * Performs one heartbeat round with the task server: builds a Heartbeat with this phone's IMEI,
 * location, battery and status, sends it through the TaskClient, then applies the response in
 * order, namely the registration flag, server commands, then the task list stored in the local
 * database. A one-permit semaphore shared by all instances lets only one round run at a time.
 * Registration status and listeners are static, so every attached listener sees retrieval start
 * and stop and every status change, whichever instance ran.
 */
package net.gallebex.progprobe.service.update.task;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.gallebex.progprobe.service.db.DbPendingReport;
import net.gallebex.progprobe.service.db.DbTask;
import net.gallebex.progprobe.service.db.LocalDBHelper;
import net.gallebex.progprobe.service.testing.TestRunnerThread;
import net.gallebex.progprobe.service.testing.location.NativeLocation;
import net.gallebex.progprobe.utilities.GUI;
import net.gallebex.progprobe.utilities.PhoneInfo;
import net.gallebex.protobuff.ProgProbe;

public class TaskRetriever implements Runnable {
    /**
     * Static with a single permit, so the guard covers every TaskRetriever instance, not just this
     * one.
     */
    private static final Semaphore semaphore = new Semaphore(1);
    private TaskClient taskClient;
    private Context context;
    /**
     * Consecutive failed rounds: raised on connection errors or a missing IMEI, reset to zero
     * after a fully handled response; a null response or any other exception leaves it unchanged.
     */
    public static int failedAttempts = 0;
    private static TaskRetriever.Status registrationStatus = Status.NOT_CHECKED;

    private static List<TaskRetrieverListener> listeners = new ArrayList<TaskRetrieverListener>();
    /**
     * Guards the listener list; notifications call listeners while holding it, so a slow callback
     * holds up attach and detach on other threads.
     */
    private static final Object listenerLock = new Object();

    public static void attachListener(TaskRetrieverListener listener) {
        synchronized (listenerLock) {
            listeners.add(listener);
            // A new listener gets the current status at once instead of waiting for the next
            // change.
            listener.setRegistrationStatus(registrationStatus);
        }
    }

    public static void detachListener(TaskRetrieverListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    private static void notifyIsRetrieving(boolean isRetrieving) {
        synchronized (listenerLock) {
            for (TaskRetrieverListener listener : listeners) {
                listener.isRetrieving(isRetrieving);
            }
        }
    }

    private static void notifyRegistrationStatus(TaskRetriever.Status status) {
        synchronized (listenerLock) {
            for (TaskRetrieverListener listener : listeners) {
                listener.setRegistrationStatus(status);
            }
        }
    }

    private boolean useNativeLocation;

    public TaskRetriever(Context context, TaskClient client) {
        this.context = context;
        this.taskClient = client;
        this.useNativeLocation = false;
    }

    public TaskRetriever(Context context, TaskClient client, boolean useNativeLocation) {
        this.context = context;
        this.taskClient = client;
        this.useNativeLocation = useNativeLocation;
    }

    public void run() {
        // tryAcquire does not wait: if another round holds the permit, this call only logs and
        // returns.
        if (semaphore.tryAcquire()) {
            try {

                GUI.log("Downloading Tasks...");
                notifyIsRetrieving(true);
                // An earlier UNREGISTERED result is reset to NOT_CHECKED for the round; REGISTERED
                // is kept and only changes on an explicit negative answer.
                if (registrationStatus == Status.UNREGISTERED) {
                    registrationStatus = Status.NOT_CHECKED;
                    notifyRegistrationStatus(registrationStatus);
                }
                ProgProbe.HeartbeatResponse hbResponse;
                ProgProbe.Heartbeat.Builder builder;
                if (useNativeLocation) {
                    builder = buildHeartbeat(context, NativeLocation.getLastLocation(context));
                } else {
                    builder = buildHeartbeat(context, PhoneInfo.getLocation(context));
                }
                hbResponse = taskClient.sendHeartbeat(builder.build());
                if (hbResponse == null) {
                    // A null response ends the round unhandled; the finally block still runs,
                    // turning a NOT_CHECKED status into UNREGISTERED.
                    return;
                }

                // 1) Registration
                handleRegistration(hbResponse);
                // 2) Handle server commands
                final List<ProgProbe.ProbeCommand> responseCommands = hbResponse.getCommandList();
                // Commands run before the task list, so a DELETE_ALL_TASKS in the same response
                // clears local tasks before the new list is synchronized.
                handleResponseCommands(context, responseCommands);
                // 3) Handle task list
                final ProgProbe.ExecutionList executionList = hbResponse.getExecutionList();
                handleTaskList(context, executionList);
                // Reached even when storing the task list failed, since handleTaskList catches its
                // own SQLException.
                failedAttempts = 0;

            } catch (IOException e) {
                Log.e("TASKRETRIVER", "Connection Error while sending Heartbeat", e);
                GUI.log("Unable to Connect to Task Server");
                failedAttempts++;
            } catch (InvalidParameterException e) {
                GUI.log("Could not get self Id");
                failedAttempts++;
            } finally {
                notifyIsRetrieving(false);
                // With no registration answer the status falls back: UNREGISTERED becomes
                // NOT_CHECKED at the start, the response lacks the registered field, and it
                // returns to UNREGISTERED here.
                if (registrationStatus == Status.NOT_CHECKED) {
                    registrationStatus = Status.UNREGISTERED;
                    notifyRegistrationStatus(registrationStatus);
                }
                // Released in finally so an exception or early return cannot keep the permit and
                // block every later round.
                semaphore.release();
            }
        } else {
            GUI.log("Program Retriever Working...");
        }
    }

    /**
     * builds this phone's Heartbeat filled with location, battery, running status.
     *
     * @param context
     * @return
     */
    private static ProgProbe.Heartbeat.Builder buildHeartbeat(Context context) {
        // Same as the two-argument form, using PhoneInfo's location.
        return buildHeartbeat(context, PhoneInfo.getLocation(context));
    }

    private static ProgProbe.Heartbeat.Builder buildHeartbeat(Context context, Location location) {
        String imei = PhoneInfo.getImei(context);
        // Without an IMEI there is no probe id; run catches this exception and counts a failed
        // attempt.
        if (imei == null) {
            // TODO: handle IMEI not found
            throw new InvalidParameterException();
        }

        // TODO: Stop building the heartbeat inplace

        // Heartbeat Builder
        final ProgProbe.Heartbeat.Builder heartBuilder = ProgProbe.Heartbeat.newBuilder();
        final ProgProbe.ProbeId.Builder probeIdBuilder = ProgProbe.ProbeId.newBuilder();
        probeIdBuilder.setImei(imei);
        heartBuilder.setUuid(probeIdBuilder);

        // Probe Data Builder
        final ProgProbe.ProbeData.Builder probeDataBuilder = ProgProbe.ProbeData.newBuilder();

        // Probe Data - Location
        if (location != null) {
            final ProgProbe.Location.Builder locationBuilder = ProgProbe.Location.newBuilder();
            locationBuilder.setLatitude(location.getLatitude());
            locationBuilder.setLongitude(location.getLongitude());
            // Fix time is converted to whole seconds since the epoch and cast to int.
            locationBuilder.setFixationTime((int) (location.getTime() / 1000));
            if (location.hasAccuracy()) {
                locationBuilder.setAccuracy(location.getAccuracy());
            }
            probeDataBuilder.setLocation(locationBuilder);
        }
        // Probe Data - Battery
        probeDataBuilder.setBattery((int) (PhoneInfo.getBattery(context) * 100.0));
        // Probe Data - Status (2 while tests are running, 1 otherwise)
        probeDataBuilder.setStatus(TestRunnerThread.running() ? 2 : 1);
        // Probe Data - Achievables
        String ssid = PhoneInfo.getSSID(context);
        // Optional fields are set only when present, because protobuf builder setters reject null.
        if (ssid != null) {
            probeDataBuilder.setSsid(ssid);
        }
        String deviceModel = PhoneInfo.getDeviceModel();
        if (deviceModel != null) {
            probeDataBuilder.setDeviceModel(deviceModel);
        }
        String osVersion = PhoneInfo.getOsVersion();
        if (osVersion != null) {
            probeDataBuilder.setOsVersion(osVersion);
        }
        Integer appVersion = PhoneInfo.getAppVersion(context);
        if (appVersion != null) {
            probeDataBuilder.setAppVersion(appVersion);
        }
        probeDataBuilder.setIsPlugged(PhoneInfo.isPlugged(context));

        // Merge ProbeData into Heartbeat builder
        heartBuilder.setData(probeDataBuilder);

        return heartBuilder;
    }

    /**
     * Pairs a key and value in an Arg builder, leaving building or attaching it to the caller.
     */
    private static ProgProbe.ProbeData.Arg.Builder buildArg(String key, String value) {
        ProgProbe.ProbeData.Arg.Builder builder = ProgProbe.ProbeData.Arg.newBuilder();
        builder.setKey(key);
        builder.setValue(value);
        return builder;
    }

    private static void handleResponseCommands(Context context, List<ProgProbe.ProbeCommand> commands) {
        for (ProgProbe.ProbeCommand command : commands) {
            GUI.log("Command Receiver: " + command.getCommand().toString());
            // Commands other than DELETE_TASK and DELETE_ALL_TASKS are logged above and otherwise
            // ignored.
            switch (command.getCommand()) {
                case DELETE_TASK:
                    // Each argument is one server execution id, handled in its own try, so a
                    // non-numeric id or a database error skips only that id.
                    for (String arg : command.getArgList()) {
                        try {
                            ProgProbe.Report.Builder report = ProgProbe.Report.newBuilder();
                            report.setExecutionId(Long.valueOf(arg));
                            report.setUuid(ProgProbe.ProbeId.newBuilder().setImei(PhoneInfo.getImei(context))
                                    .build());
                            // This timestamp is in milliseconds, not seconds.
                            report.setTimestamp("" + System.currentTimeMillis());
                            report.setType(ProgProbe.Report.ReportType.SCRIPT_CANCELATION);
                            DbTask.deleteByServerId(LocalDBHelper.getInstance(context)
                                    .getWritableDatabase(), Long.valueOf(arg));
                            // The cancellation report is queued only after the local task is
                            // deleted; if the delete throws, no report is stored for that id.
                            DbPendingReport.insertReport(LocalDBHelper.getInstance(context)
                                    .getWritableDatabase(), report.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                    break;
                case DELETE_ALL_TASKS:
                    try {

                        GUI.log("DELETING ALL TASKS!");
                        // Removes every stored task at once and, unlike DELETE_TASK, queues no
                        // cancellation reports.
                        DbTask.deleteAllTasks(LocalDBHelper.getInstance(context)
                                .getWritableDatabase());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void handleRegistration(ProgProbe.HeartbeatResponse response) {
        // 1) Registration
        if (response == null || !response.hasRegistered()) {
            // A response without the registered field changes nothing here; run's finally then
            // treats the round as unanswered.
            return;
        }

        boolean isRegistered = response.getRegistered();
        // A true answer promotes NOT_CHECKED or UNREGISTERED to REGISTERED, and a false answer
        // demotes only REGISTERED; a false answer from NOT_CHECKED is left for run's finally to
        // turn into UNREGISTERED. Listeners hear only actual changes.
        if (isRegistered
                && (registrationStatus == Status.UNREGISTERED || registrationStatus == Status.NOT_CHECKED)) {
            registrationStatus = Status.REGISTERED;
            GUI.log("Probe was Registered Succesfully!");
            notifyRegistrationStatus(registrationStatus);
        }
        if (!isRegistered && registrationStatus == Status.REGISTERED) {
            registrationStatus = Status.UNREGISTERED;
            GUI.log("Probe is not Registered!");
            notifyRegistrationStatus(registrationStatus);
        }
    }

    private static void handleTaskList(Context context, ProgProbe.ExecutionList executionList) {
        if (executionList == null || executionList.getExecutionList() == null) {
            GUI.log("No Tasks received");
            return;
        }
        try {

            // Matching stored tasks to the received list is left to DbTask; an SQLException is
            // logged and the round still counts as successful.
            DbTask.synchronize(LocalDBHelper.getInstance(context).getWritableDatabase(),
                    executionList.getExecutionList());
        } catch (SQLException e) {
            Crashlytics.logException(e);
            GUI.log("Unable to store Task");
            return;
        }

    }

    /**
     * Registration state of this probe, reported to the attached listeners.
     *
     */
    public static enum Status {
        /**
         * NOT_CHECKED is the initial value and the state while a round awaits an answer;
         * UNREGISTERED follows a negative answer or a round with none; REGISTERED follows a
         * positive answer.
         */
        NOT_CHECKED, UNREGISTERED, REGISTERED
    }

}
