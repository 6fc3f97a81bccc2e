package net.gallebex.mobip.mobiplib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Random;

/**
 * The CoverageEngine
 */
public class CoverageEngine implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	/**
	 * Values passed as the mode to Settings.setSelectedMode.
	 */
	public static final int APP_MOBIPROBE=1;
	public static final int APP_THECOVERAGEPROJECT=0;
	public static final int APP_MOBIPROBE_ER=2;
	/**
	 * goOnLine draws online ids from 1 to this value inclusive. The value 0 marks offline.
	 */
	public static final int MAX_ONLINE_MODE_ID=100000000;
	public static final int APP_SONAR_MOVISTAR_CL=101;
	public static final int APP_SONAR_MOVISTAR_BOMBONERA=102;
	
	

	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 30274;
	
	/**
	 * Message when google_play service is not installed or up to date.
	 */
	private static final String playServicesError = "This application requires Google Play Services to be enabled in order to run";

	/**
	 * Most state is static, so a new engine overwrites mainActivity, appContext, the client and
	 * the online id for the whole process.
	 */
	private static int onlineModeId;

	/**
	 * Define an object that holds accuracy and frequency parameters
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(10 * 1000) // 10 seconds
			.setFastestInterval(1 * 1000) // 1 second
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private Random randGenerator = new Random();

	private static Activity mainActivity = null;
	public static boolean isInFront=false;

	/**
	 * The client to get access to the Google Play Services API
	 */
	private static GoogleApiClient mGoogleApiClient;

	/**
	 * The app context once we have access to it
	 */
	public static Context appContext = null;

	/**
	 * Monitor the time between trying to retry to get the location
	 */
	private static final long MAX_LOCATION_DELAY_MS = 300000;
	/**
	 * Reset on onResume and on each fused fix. reconnectLocationClientIfNeeded reconnects once
	 * this is more than MAX_LOCATION_DELAY_MS old, which is 300000 ms or 5 minutes.
	 */
	private static long lastLocationUpdateTimeInMillis;

	private static LocationManager locationManager;
	private static LocationUpdater locationUpdater;

	/**
	 * Assigned in onCreate and onResume, not in the constructor. connectPlayServicesClient
	 * registers it as the listener, so the engine in front is the one whose goOffLine removes it.
	 */
	public static CoverageEngine instance;

	/**
	 * Whether the Google Play Services location client should be used
	 */
	public static boolean isPlayServicesAvailable = true;

	public static final String TAG = CoverageEngine.class.getSimpleName();

	/** The previous best location reading. This should be only accessed by LocationUpdater
	 */
	public Location previousBestLocation = null;
	
	private String LogTag="TheCoverageProject";


	// The object constructor
	public CoverageEngine(Activity act, int mode, int deviceIdMode) {
		mainActivity = act;
		// The application context is kept because it outlives the activity. Each construction also
		// overwrites the mode and device id mode stored in Settings.
		appContext = act.getApplicationContext();
		Settings.setSelectedMode(mode, appContext);
		Settings.setDeviceIdMode(deviceIdMode,
				appContext);
	}

	public CoverageEngine(Activity act) {
	    
		this(act, APP_THECOVERAGEPROJECT,
				Settings.DEVICE_ID_ANDROID_INSTALLATION);
	}
	
	public CoverageEngine(Activity act, int selectedApp) {
        
        this(act, selectedApp,
                Settings.DEVICE_ID_ANDROID_INSTALLATION);
    }
	
	public void onCreate(Bundle savedInstanceState) {
		instance = this;

		// Must exist before onResume, because goOnLine may register it with the LocationManager.
		locationUpdater = new LocationUpdater();

		// Prepare the Gps Services
		AlarmIntentReceiver.startService(appContext);

		Intent intent = new Intent(appContext, AlarmIntentReceiver.class);
		// Request code 0 with the same intent matches the same PendingIntent on every onCreate, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first alarm fires 10 s from now and then every 60000 ms. RTC_WAKEUP wakes the
		// device. From API 19 on, repeating alarms are inexact.
		calendar.add(Calendar.SECOND, 10);

		// The alarm starts in 10 seconds and repeats every minute.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				60000L, pendingIntent);
	}

	public void onPause() {
        
        // Cleared before going offline so the pending StatusTabUpdater thread and onConnected stop
        // bringing the engine back online.
        isInFront = false;
		// Errors are swallowed so a lifecycle callback never throws.
		try {

			goOffLine();

		} catch (Throwable t) {
		}
        
	}

	public void onStart() {
	}

	public void onStop() {
		
        ServiceBoot.goOffline();
	}
	
	public void onResume() {

		instance = this;
		boolean previousPlayServicesState = isPlayServicesAvailable;
		// Returns false while an error dialog is showing, so this resume falls back to the
		// LocationManager.
		isPlayServicesAvailable = checkPlayServices();
		// A fresh timestamp keeps reconnectLocationClientIfNeeded from firing right after resuming
		// because of a stale time.
		lastLocationUpdateTimeInMillis = System.currentTimeMillis();
        
        // Must be true before connecting, because onConnected only requests updates while
        // isInFront is set.
        isInFront = true;
		try {
			goOnLine();
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Check if the Google Play Services are configured and updated.
	 * 
	 * @return true if the services are available, false if not installed. 
	 */
	protected boolean checkPlayServices() {

		boolean result = false;

		// This local shadows the static field of the same name. Only onResume assigns the static
		// field.
		int isPlayServicesAvailable = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(appContext);

		// Check if they are enabled and updated
		if (isPlayServicesAvailable != ConnectionResult.SUCCESS) {
			// Only recoverable errors show a dialog. Any other failure returns false without
			// telling the user.
			if (GooglePlayServicesUtil.isUserRecoverableError(isPlayServicesAvailable)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isPlayServicesAvailable,
						mainActivity, REQUEST_CODE_RECOVER_PLAY_SERVICES);
				dialog.show();
			}

		} else {
			// Check if the location is enabled
			boolean enabled = checkLocationAvailable();
			if(enabled) {
				result = true;

			} else {
				try {
					AlertDialog alert = new AlertDialog.Builder(mainActivity).create();
					alert.setTitle("Error");
                    alert.setMessage(appContext.getString(R.string.app_name) 
							+ " "
							+ appContext.getResources().getString(
									R.string.info_google_play_service));
					alert.setCancelable(false);
					alert.setButton(DialogInterface.BUTTON_POSITIVE,
							"Go to settings", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The result stays false for this resume even if the user
									// turns location on.
									startConfiguration();
								}
							});
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Skip",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Skip only lasts until the next onResume, which recomputes
									// the flag.
									CoverageEngine.isPlayServicesAvailable = false;
								}
							});
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();

				} catch (Exception e) {
					// A failure to build or show the dialog is logged, and the result stays false.
					Log.e("checkPlayServices","Exception "+ e.getClass().toString() + " with message:" + e.getMessage());
				}
			}
		}
		return result;
	}
	
	public void goOnLine() {
		try {
			
			ServiceBoot.goOnline();

		} catch (Exception e) {
		}

		// Calls goOnline again after 20 s, but only if the activity is still in front. Each resume
		// starts a new thread.
		Thread statusTabUpdater = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(20000);

					if (CoverageEngine.isInFront) {
						ServiceBoot.goOnline();
					}
				} catch (InterruptedException e) {
					// sleep interrumpido... No es importante
				} catch (Exception e) {
				}
			}
		}, "StatusTabUpdater");

		statusTabUpdater.start();

		if (isPlayServicesAvailable) {
			try {
				// Passing true builds a new GoogleApiClient on every resume.
				connectPlayServicesClient(true);
			} catch (Throwable t) {
			}
			
		} else {
			// Get the location manager
	        try {
	        	connectLegacyLocationClient();
	        } catch (Throwable t) {
			}
		}

		// Generar un id de conexión online para asociar a todos los eventos que regsitremos
		// mientras estemos conectados a internet, cualquier evento en modo online se guardara
		// con un id entre 1 y MAX_ONLINE_MODE_ID
		onlineModeId = randGenerator.nextInt(CoverageEngine.MAX_ONLINE_MODE_ID) + 1;

		DeviceInfoReader.setOnlineModeId(onlineModeId); 
	}
	
	private void connectLegacyLocationClient() {
		
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Request the update for the network provider in order to
            // reduce the time to get the first reading
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, locationUpdater);

        } catch(IllegalArgumentException iae) {
        }

        try {
            // Request the gps location.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, locationUpdater);

        } catch(IllegalArgumentException iae) {
        }
	}

	public void goOffLine() {
		
        try {
            // removeLocationUpdates needs a connected client, so a client that is still connecting
            // is left as is.
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            
        } catch (Throwable t) {
        }
		
		try {
			// Stays null until the LocationManager path has been used once.
			if(locationManager != null) {
				locationManager.removeUpdates(locationUpdater);
			}

		} catch(Throwable t) {
		}
		
		ServiceBoot.goOffline();
		// Reseteamos durante todo el tiempo que estemos offline el ID para que
		// el registro gps, no genere uno en modo online
		DeviceInfoReader.setOnlineModeId(0);
		
	}
	
	/************** LOCATION REAL TIME DATA **************************************/

	/**
	 * Lanzamos el intent para cambiar la configuración
	 */
	protected void startConfiguration() {
			// Lanzar la configuración de la ubicación
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			mainActivity.startActivity(intent);
	}

	/** * Check if the location are enabled according the user preferences
	 * Tambien debería estudiar el caso en el que el usuario desactiva los controles de localización
	 *
	 */
	@SuppressLint("NewApi")
	private boolean checkLocationAvailable() {

		boolean result = false;


		try {
			// LOCATION_MODE exists only from API 19. Older versions check the providers one by
			// one.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				// Prepare the location Services
				LocationManager locationManager = (LocationManager)
						appContext.getSystemService(Context.LOCATION_SERVICE);
				boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (gps_enabled || network_enabled) {
					result = true;
				}

			} else {
				// Check the location mode setting
				Integer locationMode = android.provider.Settings.Secure.getInt(appContext.getContentResolver(),
						android.provider.Settings.Secure.LOCATION_MODE);
				// A value of 0 is LOCATION_MODE_OFF. Any other mode counts as enabled.
				if (locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF) {
					result = true;
				}
			}
		} catch (android.provider.Settings.SettingNotFoundException e) {
			// La versión de Android puede que no esté soportada
			Log.d("playServicesError", "Getting play services configuration [" + e.getMessage() + "]", e);
		}
        
		// A missing setting leaves the result false.
		return result;
	}
	
	private Bitmap getImageBitmap(String imageName) {
		  Bitmap bitmap = null;
		  try {
			  FileInputStream fis = new FileInputStream(imageName);
			  BufferedInputStream buf = new BufferedInputStream(fis, 8);
			  bitmap = BitmapFactory.decodeStream(buf);
			  if (fis != null) {
				  fis.close();
			  }
			  if (buf != null) {
				  buf.close();
			  }
		  } catch (Exception e) {
		   Log.e(LogTag, "Error in fetching Image ...");
		  }
		  return bitmap;
		}

	/**
	 * Conecta el cliente de los servicios de Google Play, creándolo de nuevo
	 * si todavía no existe o si se pide explícitamente.
	 */
	private static void connectPlayServicesClient(boolean reconnect_client) {

		// Passing false reuses the existing client. connect does nothing if the client is already
		// connected or connecting.
		if (mGoogleApiClient == null || reconnect_client) {
			// Create a new location client, using the enclosing class to
			// handle callbacks.
			mGoogleApiClient = new GoogleApiClient.Builder(appContext)
					.addConnectionCallbacks(instance)
					.addOnConnectionFailedListener(instance)
					.addApi(LocationServices.API)
					.build();
		}

		// Connect the client.
		mGoogleApiClient.connect();
	}

	/**
	 * Reconnectamos el cliente si este se ha desconectado
	 * o no obtenemos ninguna lectura nueva durante un tiempo
	 *
	 */
	public static void reconnectLocationClientIfNeeded() {
		if(isInFront && isPlayServicesAvailable) {
			try {

				// Reconnects when there is no client, when it is idle, or when no fused fix has
				// arrived for more than 5 minutes.
				if (mGoogleApiClient == null ||
						(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) ||
						System.currentTimeMillis() - lastLocationUpdateTimeInMillis > MAX_LOCATION_DELAY_MS) {
					connectPlayServicesClient(false);
				}

			} catch (Throwable t) {
			}
		}
	}

    /** *
     * Se dispara en caso de error de Google Play Services.
     *
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /** *A Location Services kicks off when the connection is done.*/
    
    @Override
    public void onConnected(Bundle dataBundle) {
    	// A connection that completes after onPause does not register for updates.
    	if (isInFront) {
			try {

				// REQUEST asks for high accuracy every 10 s, and no more often than every 1 s.
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);

			} catch (IllegalStateException e) {
				// Cliente desconectado
			} catch (Throwable t) {
			}
        }
    }

    /**
	 * Called to inform listeners that a new location is available.
	 */
	@Override
	public void onLocationChanged(Location location) {
		 
		// Fused fixes skip isBetterLocation and reach ServiceBoot even in the background. Only
		// goOnline depends on being in front.
		if(isInFront) {
			ServiceBoot.goOnline();
        }
		
		ServiceBoot.setLocation(location);
		// Update the location update time for sometime in the future if needed
		lastLocationUpdateTimeInMillis = System.currentTimeMillis();
	}
    
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
    
    /**
     * Inner class so it can read the engine's previousBestLocation. Used only by the
     * LocationManager path.
     */
    public class LocationUpdater implements android.location.LocationListener {

        /**
         * Two minutes
         */
        private static final int TWO_MINUTES = 1000 * 60 * 2;

        /** *
         * Determines whether one Location reading is better than the current Location fix
         *
         * @param location             The new Location that you want to evaluate
         * @param currentBestLocation  The current Location fix, to which you want to compare the new one
         */
        protected boolean isBetterLocation(Location location, Location currentBestLocation) {

            boolean result = false;

            if(currentBestLocation == null) {
                // A new location is always better than no location
                result = true;
            } else {

                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                // Differences are in milliseconds. TWO_MINUTES is 120000.
                boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
                boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
                boolean isNewer = timeDelta > 0;

                // If it's been more than two minutes since the current location, use the new location
                // because the user has likely moved
                if(isSignificantlyNewer) {
                    result = true;
                    // If the new location is more than two minutes older, it must be worse
                } else if(isSignificantlyOlder) {
                    result = false;
                } else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if(isMoreAccurate) {
                        result = true;
                    } else if(isNewer && !isLessAccurate) {
                        result = true;
                    } else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        result = true;
                    }
                }
            }

            return result;
        }

        /** *
         * Checks whether two providers are the same
         */
        private boolean isSameProvider(String provider1, String provider2) {

            // Two null providers count as the same.
            if(provider1 == null) {
                return provider2 == null;
            }

            return provider1.equals(provider2);
        }

        @Override
        public void onLocationChanged(Location loc) {

            Log.i("LocationUpdater", "Location changed");

            /** *
             * Determine whether the new location fix is better than the current best
             * location fix, and, if so, report it.
             */
            if(isBetterLocation(loc, previousBestLocation)) {

                // Registrar el Status del sistema y la ubicación
                if(isInFront) {
                    // The location is recorded even in the background, but only a fix that is in
                    // front brings the engine online.
                    ServiceBoot.goOnline();
                }

                ServiceBoot.setLocation(loc);
                previousBestLocation = loc;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("LocationUpdater", "Provider Disabled...");

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("LocationUpdater", "Provider Enabled...");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

}
