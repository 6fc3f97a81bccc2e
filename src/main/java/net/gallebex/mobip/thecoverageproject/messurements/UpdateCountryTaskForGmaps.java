/*
 * A timer task that keeps a floating menu's carrier buttons in step with the country under the
 * map's centre. Each run reads the camera target on the UI thread, waits half a second, and stops
 * if the centre has not moved. Otherwise it reverse-geocodes the centre over HTTP and takes the
 * first feature's place name. It maps that name to an ISO code through the countries list. When
 * the code differs from the previous one, it rebuilds the buttons on the UI thread from the
 * carriers with that ISO code. The last centre and the last country persist between runs.
 */
package net.gallebex.mobip.thecoverageproject.messurements;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimerTask;

import net.gallebex.mobiprobecarriereditionapi.utility.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCountryTaskForGmaps extends TimerTask {
    final Activity activity;
    /**
     * These starting coordinates are used until the first camera read. They are volatile because
     * the UI thread writes them and the timer thread reads them.
     */
    private volatile Double lat = -33.0;
    private volatile Double lon = -60.0;
    private  LatLng lastLatLng = null;
    private  String lastCountryISOCode = "";
    private ArrayList<CarrierSelectionButton> carrier_buttons = new ArrayList<>();
    private FloatingActionsMenu fabMenu;
    private GoogleMap map;
    /**
     * Rows are cast to LinkedHashMap. Carriers are read by "Operador" and "ISO Code", and
     * countries by "Country" and "Alpha".
     */
    private ArrayList<Object> carriers;
    private ArrayList<Object> countries;

    /**
     * Setting that names the reverse geocoding URL, up to the point; GEOCODING_URL by default.
     */
    public static final String PREF_GEOCODING_URL = "pref_geocoding_url";
    private static final String GEOCODING_URL = "http://api.tiles.mapbox.com/v4/geocode/mapbox.places-country-v1/";
    private final String geocodingUrl;

    public UpdateCountryTaskForGmaps(Activity myActivity,FloatingActionsMenu fab,GoogleMap gmap,ArrayList<Object> allCarriers,ArrayList<Object> allCountries){
        super();
        fabMenu = fab;
        map = gmap;
        activity = myActivity;
        carriers = allCarriers;
        countries = allCountries;
        // The URL is read once at construction, so a changed preference only affects a new task.
        geocodingUrl = PreferenceManager.getDefaultSharedPreferences(myActivity).getString(PREF_GEOCODING_URL, GEOCODING_URL);
    }

    @Override
    public void run() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(map.getCameraPosition() != null) {
                    lon = map.getCameraPosition().target.longitude;
                    lat = map.getCameraPosition().target.latitude;
                }

            }
        });
        try{
            // Gives the posted camera read time to run. If it has not run yet, the previous
            // coordinates are used.
            Thread.sleep(500);
        }
        catch(Exception e){
        }

        final LatLng latLng = new LatLng(lat, lon);

        if(lastLatLng != null && latLng.equals(lastLatLng) ){
            return; //not changed
        }

        lastLatLng = latLng;
        // The geocoding path puts longitude before latitude: a centre at latitude -34.6, longitude
        // -58.4 becomes "-58.4,-34.6.json".
        String response = executeGet(geocodingUrl + latLng.getLongitude() + "," + latLng.getLatitude() + ".json?access_token=YOUR_MAPBOX_ACCESS_TOKEN");
        // A failed lookup keeps the current buttons, and the next run asks again for this centre.
        if (response == null) {
            lastLatLng = null;
            return;
        }

        String countryToFind = "";
        try {
            // A reply containing DOCTYPE is treated as no result, and so is a parse failure, which
            // is only logged. Either way the name stays empty.
            if (!response.contains("DOCTYPE")) {
                JSONObject jobject = new JSONObject(response);
                if (jobject == null) countryToFind = "";
                JSONArray j_array = jobject.getJSONArray("features");
                if (j_array.length() > 0) {
                    countryToFind = ((JSONObject) j_array.get(0)).getString("place_name");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // An empty or unmatched name maps to an empty code.
        String countryISOCode = getCountryCodeForName(countryToFind);


        // Only a change of code rebuilds the menu. Moving from a known country to no match also
        // counts as a change.
        if(countryISOCode.equals(lastCountryISOCode)){
            //no changed
            return;
        }
        else{
            lastCountryISOCode = countryISOCode;
            loadCarriersForCountry(countryISOCode);
        }
    }

    /**
     * Linear scan that returns the Alpha of the first row whose Country exactly equals the
     * geocoder's place name, so case and spelling must match.
     */
    private String getCountryCodeForName(String countryName){
        String countryISOCode = "";
        for (Object aCountry : this.countries){
            LinkedHashMap<String,Object> hm = (LinkedHashMap<String,Object>)aCountry;
            if(hm.get("Country").equals(countryName)){
                countryISOCode = (String)hm.get("Alpha");
                break;
            }
        }
        return countryISOCode;
    }

    /**
     * Posted to the UI thread because it adds and removes views. The old buttons are removed
     * first, then one button is added per matching carrier, in list order.
     */
    private void loadCarriersForCountry(final String countryIsoCode){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCarrierList();

                for (Object aCarrier : carriers) {
                    LinkedHashMap<String, Object> hm = (LinkedHashMap<String, Object>) aCarrier;

                    if (hm.get("ISO Code").equals(countryIsoCode)) {
                        CarrierSelectionButton fab = new CarrierSelectionButton(activity, (String) hm.get("Operador"), (String) hm.get("ISO Code"), fabMenu);
                        carrier_buttons.add(fab);
                        // The button's constructor already tried this asset. A missing file is
                        // ignored here, which keeps the title fallback.
                        try (InputStream icon = activity.getAssets().open(fab.getIconPath())) {
                            Drawable d = Drawable.createFromStream(icon, null);
                            fab.setIconDrawable(d);
                        } catch (IOException e) {
                        }
                        fabMenu.addButton(fab);
                    }
                }

            }
        });


    }

    /**
     * Must run on the UI thread because it removes views. The list is emptied so a later call does
     * not remove the same buttons again.
     */
    public void clearCarrierList(){
        for(CarrierSelectionButton aButton : carrier_buttons){
            fabMenu.removeButton(aButton);
        }
        carrier_buttons.clear();
    }

    /**
     * Blocking GET that returns the body with a carriage return after each line, or null on any
     * exception. Only spaces are encoded, as %20.
     */
    public static String executeGet(String targetURL) {
        String new_url = targetURL.replaceAll(" ", "%20");
        // Mask the access token before logging
        Logger.d("url---", new_url.replaceAll("access_token=[^&]*", "access_token=***")+">>");
        URL url;
        HttpURLConnection connection = null;

        InputStream is = null;

        try {
            //Create connection
            url = new URL(new_url);


            URLConnection urlConnection = url.openConnection();
            connection = (HttpURLConnection) urlConnection;
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.connect();

            int statusCode = connection.getResponseCode();
            // For any other status the stream stays null, so building the reader throws and the
            // catch returns null.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {

            e.printStackTrace();
            return null;

        } finally {

            // Disconnect runs after both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
}
