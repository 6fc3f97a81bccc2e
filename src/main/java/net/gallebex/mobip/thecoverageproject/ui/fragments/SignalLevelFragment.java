/*
 * Shows a Google map with a signal-level tile overlay that can be filtered by carrier, and runs a
 * first-visit tutorial made of a showcase panel and then a tap-target prompt. onCreate registers
 * the fragment with the host BaseActivity for GPS and tap-target callbacks. onActivityCreated
 * connects a location client and requests the map asynchronously. onMapReady checks the location
 * settings once and centres the camera. Each onResume adds a fresh overlay and starts a one-second
 * update timer, and onPause removes both. The map, tile provider and overlay are static, so the
 * static loadLayerByCarrierCode can switch the layer without a fragment reference.
 */
package net.gallebex.mobip.thecoverageproject.ui.fragments;

import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Timer;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.TheCoverageProject;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.listener.OnGPSListener;
import net.gallebex.mobip.thecoverageproject.listener.OnTapToTargetShow;
import net.gallebex.mobip.thecoverageproject.localstorage.TcpPrefs;
import net.gallebex.mobip.thecoverageproject.messurements.CarrierSelectionButton;
import net.gallebex.mobip.thecoverageproject.messurements.SignalMapTiles;
import net.gallebex.mobip.thecoverageproject.messurements.UpdateCountryTaskForGmaps;
import net.gallebex.mobip.thecoverageproject.ui.activities.BaseActivity;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MaterialTapTargetPrompt;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;
import net.gallebex.mobip.thecoverageproject.utility.Toaster;

public class SignalLevelFragment extends Fragment implements OnMapReadyCallback, OnGPSListener, OnTapToTargetShow {
	/**
	 * Request code handed to startResolutionForResult, so the host activity can match the result
	 * of the location-settings dialog.
	 */
	private static final int REQUEST_CHECK_SETTINGS = AppConstant.REQ_CODE_SIGNAL_LEVEL_GPS_ON;
	/**
	 * Set by both onResume and onMapReady, and read by the delayed callbacks in settingsRequest
	 * and onGPSEnable.
	 */
	private static GoogleMap map;
	private TheCoverageProject application;
	private SupportMapFragment mapFragment;
	private ArrayList<Object> carriers;
	private ArrayList<Object> countries;
	private FloatingActionsMenu fabMenu;

	/**
	 * Rebuilt on each onResume that finds a map, and null until the first one. onPause removes the
	 * overlay but keeps the reference.
	 */
	static SignalMapTiles tiles = null;
	static TileOverlay overlay = null;
	static TileOverlayOptions opts = null;

	private static SignalLevelFragment instance = null;

	private BaseActivity baseActivity;
	private MobipTextView got_it;
	private RelativeLayout showcase_view_signal_level;
	private View view_showcase_background;

	private MaterialTapTargetPrompt mFabPrompt;
	private GoogleApiClient apiClient = null;

	private Location lastLocation = null;
	private Timer scheduler = null;
	/**
	 * Stays null until an onResume finds a map. onMapReady uses that null to tell that the set-up
	 * was skipped.
	 */
	private UpdateCountryTaskForGmaps carriersUpdater = null;
	private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

	/**
	 * Makes the location-settings check run only once per fragment instance, even if onMapReady
	 * fires again.
	 */
	private boolean isShown = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lines after this block dereference baseActivity, so they rely on the host being a
		// BaseActivity.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			baseActivity = (BaseActivity) getActivity();
			baseActivity.setToolbarTitle(getActivity().getResources().getString(R.string.signal_level));
		}
		// On a first visit the menu is locked. It is unlocked by the prompt's completion, by
		// show(), or 8 s after settingsRequest.
		if (!TcpPrefs.isAlreadyVisitedSignalLevel(baseActivity)) {
			baseActivity.shouldEnableMenu(false);
			baseActivity.setShowcaseVisible(true);
		}
		AppConstant.FRAGMENT_NAME = "signal_level";
		application = (TheCoverageProject) baseActivity.getApplication();
		baseActivity.setOnGPSListener(this);
		baseActivity.setOnTapToTargetShow(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_signal_level, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initGoogleMap();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new overlay is added on every resume because onPause removes the old one; with no map
		// yet, nothing below runs, including the delayed showcase, until onMapReady calls this again.
		map = mapFragment.getMap();
		instance = this;
		if (map != null) {
			opts = new TileOverlayOptions();
			tiles = new SignalMapTiles(getActivity());
			opts.tileProvider(tiles);
			overlay = map.addTileOverlay(opts);
			// A z-index of 99 draws the signal tiles above overlays with a lower z-index.
			overlay.setZIndex(99);
			overlay.setVisible(true);
			map.setMyLocationEnabled(true);
			try {
				if (map != null) {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					// Each resume starts on the "all" layer, the same code as the button added in
					// initViews.
					loadLayerByCarrierCode("all");
					// A cancelled Timer cannot be rescheduled, so each resume creates a new one.
					// The task runs at once, then every 1000 ms on the timer's thread.
					scheduler = new Timer();
					carriersUpdater = new UpdateCountryTaskForGmaps(getActivity(), fabMenu, map, carriers, countries);
					scheduler.scheduleAtFixedRate(carriersUpdater, 0, 1000);
					lastLocation = fusedLocationProviderApi.getLastLocation(apiClient);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Eight seconds after resume, the showcase appears if no visit is recorded yet.
			// Exceptions are swallowed, for example when the views are already gone.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						displayShowcase();
					} catch (Exception e) {
					}
				}
			}, 8000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (carriersUpdater != null) {
			// Clears the updater's carrier list before the timer stops. The updater is not nulled,
			// so onMapReady will not repeat the set-up after this.
			carriersUpdater.clearCarrierList();
		}
		if (overlay != null) {
			// Pairs with the addTileOverlay call in onResume, so overlays don't pile up across
			// pause/resume cycles.
			overlay.remove();
		}
		if (scheduler != null) {
			scheduler.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client connected in initGoogleMap; none when the screen was replaced
		// before its activity was created.
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	/**
	 * initialize app views
	 */
	public void initViews(View v) {
		fabMenu = (FloatingActionsMenu) v.findViewById(R.id.gmap_fab);
		// The "all" button matches the carrier code loaded in onResume.
		fabMenu.addButton(new CarrierSelectionButton(getActivity(), "all", fabMenu));

		view_showcase_background = v.findViewById(R.id.view_showcase_background);
		showcase_view_signal_level = (RelativeLayout) v.findViewById(R.id.showcase_view_signal_level);
		got_it = (MobipTextView) showcase_view_signal_level.findViewById(R.id.got_it);
		// Closing the showcase leads straight to the tap-target prompt and records the visit, so
		// later displayShowcase calls leave it hidden.
		got_it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showcase_view_signal_level.setVisibility(View.GONE);
				view_showcase_background.setVisibility(View.GONE);
				showTapTarget();
				TcpPrefs.setIsAlreadyVisitedSignalLevel(baseActivity, true);
			}
		});

		// UpdateCountryTaskForGmaps receives these lists in onResume. The view lifecycle runs
		// onCreateView first, so they are loaded by then.
		loadCarriers();
		loadCountries();
		// Going offline only shows a warning; the map is still set up.
		if (!CoverageUtility.isOnline(baseActivity)) {
			Toaster.msgLong(baseActivity, getString(R.string.no_internet));
		}
	}

	/**
	 * Init Google Map
	 */
	private void initGoogleMap() {
		// The client has only the LocationServices API, and connect() is asynchronous. Later
		// getLastLocation calls can therefore run before it has connected.
		apiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.build();

		apiClient.connect();

		FragmentManager fm = getChildFragmentManager();
		// After a recreation the existing child map fragment is reused rather than a second one
		// being added.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_fragment_signal_level);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_fragment_signal_level, mapFragment).commit();
		}
		// onMapReady is invoked once the map is ready.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Called when Map is ready
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		SignalLevelFragment.map = map;
		// A map that comes after onResume found none gets the set-up that onResume skipped.
		if (isResumed() && carriersUpdater == null) {
			onResume();
		}
		if (!isShown) {
			settingsRequest();
			isShown = true;
		}
	}

	/**
	 * load carriers
	 */
	private void loadCarriers() {
		// This is an unchecked cast, so the "carriers" entry of the parsed JSON must be a list.
		carriers = (ArrayList<Object>) CoverageUtility.loadJSONFromAsset(baseActivity, "data/carriers.json").get("carriers");
	}

	/**
	 * load countries
	 */
	private void loadCountries() {
		countries = (ArrayList<Object>) CoverageUtility.loadJSONFromAsset(baseActivity, "data/countries.json").get("countries");
	}

	/**
	 * switch the signal layer to the given carrier
	 */
	public static void loadLayerByCarrierCode(String carrierCode) {
		// Does nothing until an onResume with a map has built the tile provider and overlay.
		if (tiles != null && overlay != null) {
			tiles.switchToCarrier(carrierCode);
			// Clearing the cache makes the overlay fetch tiles again from the provider, so tiles
			// for the previous carrier are not reused.
			overlay.clearTileCache();
		}
	}

	private void displayShowcase() {
		// Many delayed paths call this. Once the visit is recorded it no longer changes anything.
		if (!TcpPrefs.isAlreadyVisitedSignalLevel(baseActivity)) {
			showcase_view_signal_level.setVisibility(View.VISIBLE);
			view_showcase_background.setVisibility(View.VISIBLE);
		}
	}

	private void showTapTarget() {
		// Stops the prompt from being built after the fragment has been detached, for example when
		// the showcase is closed late.
		if (isAdded()) {
			mFabPrompt = new MaterialTapTargetPrompt.Builder(baseActivity)
					.setPrimaryText(baseActivity.getResources().getString(R.string.run_test))
					.setSecondaryText(baseActivity.getResources().getString(R.string.tap_to_target_text))
					.setTarget(fabMenu.getChildAt(0))
					.setTargetRenderView(fabMenu)
					.setAnimationInterpolator(new FastOutSlowInInterpolator())
					.setAutoDismiss(true)
					.setAutoFinish(false)
					.setFocalRadius(10F)
					.setCaptureTouchEventOutsidePrompt(false)
					.setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
						@Override
						public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
							// Only a tap on the target itself dismisses and finishes the prompt
							// from here.
							if (tappedTarget) {
								mFabPrompt.dismiss();
								mFabPrompt.finish();
							}
						}

						@Override
						public void onHidePromptComplete() {
							// When the prompt finishes, the menu comes back, the showcase flag is
							// cleared and the visit is stored.
							baseActivity.shouldEnableMenu(true);
							baseActivity.setShowcaseVisible(false);
							TcpPrefs.setIsAlreadyVisitedSignalLevel(baseActivity, true);
						}
					}).show();
		}
	}

	/**
	 * center map on current location
	 */
	private void centerMapOnLocation(GoogleMap gMap, Location loc) {
		if (gMap != null) {
			// A fix at exactly (0, 0) counts as no location. For example, (0.0, 0.0) is skipped,
			// while (0.0, 12.5) moves the camera.
			if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
				LatLng myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
				// The flag lives on the application object, so only the first centring in the
				// process is animated. Later ones jump at zoom 12.
				if (application.isFirstTime) {
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
					application.isFirstTime = false;
				} else {
					gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
				}
			}
			// The showcase is queued 3 s later even when there was no usable location.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						displayShowcase();
					} catch (Exception e) {
					}
				}
			}, 3000);
		}
	}

	private void settingsRequest() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// This request asks for high accuracy, every 30 s at most and every 5 s at least. It is
		// used only to check the settings; no updates are requested here.
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Eight seconds later the menu is unlocked whatever the tutorial state, so a
					// first visit never stays locked.
					baseActivity.shouldEnableMenu(true);
				} catch (Exception e) {
				}
			}
		}, 8000);
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				result.getLocationSettingsStates();

				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// Settings are fine: centre on the last known fix, or retry once after 3 s
						// if there is none or the map is not set yet.
						lastLocation = fusedLocationProviderApi.getLastLocation(apiClient);
						if (lastLocation != null && map != null) {
							centerMapOnLocation(map, lastLocation);
						} else {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										lastLocation = fusedLocationProviderApi.getLastLocation(apiClient);
										if (lastLocation != null && map != null) {
											centerMapOnLocation(map, lastLocation);
										}
									} catch (Exception e) {
									}
								}
							}, 3000);
						}
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							// The user's answer to the system dialog arrives in the host activity
							// under REQUEST_CHECK_SETTINGS, not in this callback.
							status.startResolutionForResult(baseActivity, REQUEST_CHECK_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// When the settings cannot be changed, the map is not centred and only the
						// showcase is offered.
						displayShowcase();
						break;
				}
			}
		});
	}

	@Override
	public void onGPSEnable() {
		// With a stored fix the map is centred at once. Otherwise the fix is fetched again after 3
		// s. In both cases the showcase check follows after about 3 s.
		if (lastLocation != null) {
			centerMapOnLocation(map, lastLocation);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						displayShowcase();
					} catch (Exception e) {
					}
				}
			}, 3000);
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						lastLocation = fusedLocationProviderApi.getLastLocation(apiClient);
						if (lastLocation != null) {
							centerMapOnLocation(map, lastLocation);
						}
						displayShowcase();
					} catch (Exception e) {
					}
				}
			}, 3000);
		}
	}

	@Override
	public void onGPSDisable() {
		// With GPS off there is no location to centre on, so only the showcase is considered.
		displayShowcase();
	}

	@Override
	public void show() {
		// During a first-visit showcase, a visible panel moves on to the prompt and any other
		// state dismisses the prompt. Outside the showcase, an open prompt is dismissed and the
		// menu is restored.
		if (baseActivity.isShowcaseVisible() && !TcpPrefs.isAlreadyVisitedSignalLevel(baseActivity)) {
			if (showcase_view_signal_level.getVisibility() == View.VISIBLE) {
				showcase_view_signal_level.setVisibility(View.GONE);
				view_showcase_background.setVisibility(View.GONE);
				showTapTarget();
				TcpPrefs.setIsAlreadyVisitedSignalLevel(baseActivity, true);
			} else {
				if (mFabPrompt != null) {
					mFabPrompt.dismiss();
				}
			}
		} else {
			if (mFabPrompt != null) {
				mFabPrompt.dismiss();
				baseActivity.shouldEnableMenu(true);
				baseActivity.setShowcaseVisible(false);
			}
		}
	}
}
