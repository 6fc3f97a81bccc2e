package net.gallebex.mobip.thecoverageproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.gallebex.progprobe.ProbeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app from its launcher under Robolectric and plays the host's part: grants or refuses
 * the permissions it is asked for, lets time pass, and prints what each screen shows.
 * Not a test (no *Test name); run it with
 * mvn -q -B verify -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false [-Drefuse=all|PERMISSION,...] [-Dseconds=N] [-Dclick=a,b,...]
 * refuse: the permissions to refuse (default none: all are granted; "all" also cancels the explanation dialog);
 * seconds: the time to let pass between steps (default 3); click: what the user taps, in order, each an id name
 * (e.g. iv_menu, tv_menu_configure_test, switch_configure_test, tv_allow) or a visible text (e.g. Next, Done),
 * or "back" (the back key) or "rotate" (turning the phone: the screen is re-created);
 * settings: default SharedPreferences written before the start, key=value,... (a whole number is stored as an int);
 * location: lat,lon, the fix that the phone's location providers give (default none);
 * signal: the GSM signal in dBm that the phone's radio reports at each step (default none).
 * The phone has an IMEI; READ_PHONE_STATE, like every permission, is granted only when the app asks for it.
 * Services that the app starts are created and started, and destroyed when it stops them, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    private final List<String> refused = Arrays.asList(System.getProperty("refuse", "").split(","));
    private final List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("click", "").split(",")));
    private final long seconds = Long.parseLong(System.getProperty("seconds", "3"));
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private SignalStrength signal;
    private TelephonyManager telephony;
    private Application app;
    private ShadowActivity.PermissionsRequest answered;
    private String lastShown;

    @Test
    public void run() {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String setting : System.getProperty("settings", "").split(",")) {
            String[] pair = setting.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                settings.putInt(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                settings.putString(pair[0], pair[1]);
            }
        }
        settings.commit();
        // The phone has an IMEI, which the app reads once it is granted READ_PHONE_STATE; its radio reports the
        // signal at each step.
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        if (!System.getProperty("signal", "").isEmpty()) {
            signal = ProbeTestSupport.gsmSignal(Integer.parseInt(System.getProperty("signal")));
        }
        if (!System.getProperty("location", "").isEmpty()) {
            String[] latLon = System.getProperty("location").split(",");
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(latLon[0]));
                fix.setLongitude(Double.parseDouble(latLon[1]));
                fix.setAccuracy(5);
                shadowOf(lm).setProviderEnabled(provider, true);
                shadowOf(lm).setLastKnownLocation(provider, fix);
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        for (int screen = 0; screen < 12; screen++) {
            if (intent != null) {
                stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
                System.out.println("== screen " + stack.peek().get().getClass().getSimpleName());
            }
            intent = drive(stack.peek());
            while (intent == null && !stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop();
                if (!stack.isEmpty()) {
                    System.out.println("== back to " + stack.peek().get().getClass().getSimpleName());
                }
            }
            if (intent == null && (stack.isEmpty() || clicks.isEmpty())) {
                break;
            }
        }
        System.out.println("== end");
    }

    /** Lets the screen run, answers its dialogs and permission requests, and returns the next screen it starts. */
    private Intent drive(ActivityController<? extends Activity> controller) {
        for (int step = 0; step < 20; step++) {
            passTime();
            runServices();
            if (signal != null) {
                reportSignal();
            }
            Activity activity = controller.get();
            StringBuilder shown = new StringBuilder();
            print(shown, "  ", activity.getWindow().getDecorView());
            if (!shown.toString().equals(lastShown)) {
                System.out.print(shown);
                lastShown = shown.toString();
            }
            Intent next = nextScreen();
            if (next != null) {
                return next;
            }
            if (activity.isFinishing()) {
                return null;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  -- dialog");
                StringBuilder dialogShown = new StringBuilder();
                print(dialogShown, "    ", dialog.getWindow().getDecorView());
                System.out.print(dialogShown);
                tap(dialog.getWindow().getDecorView(), refused.contains("all") ? "tv_dialog_cancel" : "tv_dialog_ok");
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                answer(activity, request.requestCode, request.requestedPermissions);
                continue;
            }
            if (!clicks.isEmpty() && clicks.get(0).equals("back")) {
                System.out.println("  user: presses back");
                activity.onBackPressed();
                clicks.remove(0);
                continue;
            }
            if (!clicks.isEmpty() && clicks.get(0).equals("rotate")) {
                System.out.println("  user: turns the phone");
                controller.recreate();
                clicks.remove(0);
                continue;
            }
            if (!clicks.isEmpty() && tap(activity.getWindow().getDecorView(), clicks.get(0))) {
                clicks.remove(0);
                continue;
            }
            break;
        }
        return nextScreen();
    }

    /** Starts what the app starts, and destroys what it stops. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            System.out.println("  host: starts " + name);
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                System.out.println("  host: stops " + intent.getComponent().getClassName());
                stopped.destroy();
            }
        }
    }

    /**
     * Gives the signal to the listeners registered at this moment. The shadow's setSignalStrength reads its
     * registrations one by one, while the app's own threads may add or remove theirs (listen on a worker thread).
     */
    private void reportSignal() {
        Map<PhoneStateListener, Integer> registrations = ReflectionHelpers.getField(shadowOf(telephony), "phoneStateRegistrations");
        Map<PhoneStateListener, Integer> registered;
        synchronized (registrations) {
            registered = new HashMap<>(registrations);
        }
        for (Map.Entry<PhoneStateListener, Integer> registration : registered.entrySet()) {
            if ((registration.getValue() & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                registration.getKey().onSignalStrengthsChanged(signal);
            }
        }
    }

    private Intent nextScreen() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next;
            }
            System.out.println("  starts: " + next);
        }
        return null;
    }

    private void answer(Activity activity, int code, String[] asked) {
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            boolean refuse = refused.contains("all") || refused.contains(asked[i])
                    || refused.contains(asked[i].replace("android.permission.", ""));
            results[i] = refuse ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (!refuse) {
                shadowOf(app).grantPermissions(asked[i]);
            }
            System.out.println("  host: " + asked[i] + (refuse ? " refused" : " granted"));
        }
        activity.onRequestPermissionsResult(code, asked, results);
    }

    /** The clock of the main thread and the real one, which the app's background threads use. */
    private void passTime() {
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the visible view with this id name, or else with this text. */
    private boolean tap(View root, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id == 0 ? find(root, name) : root.findViewById(id);
        if (view == null || !notGone(view)) {
            return false;
        }
        System.out.println("  user: taps " + name);
        view.performClick();
        return true;
    }

    /** Robolectric draws no frames, so an opened drawer's items stay invisible: they count as shown unless gone. */
    private boolean notGone(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() == View.GONE) {
                return false;
            }
        }
        return true;
    }

    private View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(StringBuilder out, String indent, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
                id = app.getResources().getResourceEntryName(view.getId()) + ": ";
            }
            out.append(indent).append(id).append(((TextView) view).getText());
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(out, indent, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
