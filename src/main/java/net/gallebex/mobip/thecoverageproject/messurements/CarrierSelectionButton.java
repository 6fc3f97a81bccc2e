/*
 * A mini floating action button that stands for one mobile carrier inside a FloatingActionsMenu.
 * Each constructor derives a carrier code, a tile URL, an icon URL and an asset path from the
 * carrier name by filling the placeholders in the shared templates. Tapping the button asks
 * SignalLevelFragment to load the layer for that carrier code and then collapses the menu. The
 * icon comes from the app's assets, and when the asset cannot be opened the carrier name is shown
 * as the title instead.
 */
package net.gallebex.mobip.thecoverageproject.messurements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.IOException;
import java.io.InputStream;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.ui.fragments.SignalLevelFragment;

public class CarrierSelectionButton extends FloatingActionButton {


    /**
     * The {carrier} and {globalcarrier} placeholders are swapped with String.replace, which
     * replaces every occurrence in the template.
     */
    static public String MAP_URL_BASE = "http://tiles.example:3000/tiles/{carrier}/{z}/{x}/{y}.png";
    static public String ICON_URL_BASE = "http://app.example/assets/img/ref/{globalcarrier}.png";
    static public String ICON_PATH_BASE = "ico/{globalcarrier}.png";

    public String countryCode = "";
    public String carrierName = "";
    public String carrierCode = "";
    private FloatingActionsMenu container = null;

    public String mapUrl = "";
    public String iconUrl = "";
    public String iconPath = "";
    public String globalCarrier = "";


    /**
     * Uses the carrier string unchanged as name, global name and code, so no country suffix is
     * added. For example, "all" gives carrier code "all" and asset path "ico/all.png".
     */
    public CarrierSelectionButton(Context context,String carrier,FloatingActionsMenu cont) {
        super(context);
        carrierName = carrier;
        globalCarrier = carrier;
        carrierCode = carrier;
        iconUrl = ICON_URL_BASE.replace("{globalcarrier}",globalCarrier);
        mapUrl = MAP_URL_BASE.replace("{carrier}",carrierCode);
        iconPath = ICON_PATH_BASE.replace("{globalcarrier}",globalCarrier);
        container = cont;

        setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The carrier code is what selects the layer, not the display name.
                        SignalLevelFragment.loadLayerByCarrierCode(carrierCode);
                        container.collapse();
                    }
                }
        );
        // try-with-resources closes the asset stream. An IOException, such as a missing asset,
        // falls back to a text title.
        try(InputStream icon = context.getAssets().open(iconPath)){
            Drawable d = Drawable.createFromStream(icon, null);
            setIconDrawable(d);
        }
        catch(IOException e){
            setTitle(carrierName);
        }
        setSize(FloatingActionButton.SIZE_MINI);
        setStrokeVisible(false);
        setColorNormalResId(R.color.white);
        setColorPressedResId(R.color.white_pressed);
        // The "all" choice overrides the white colours set just above with light gray for both the
        // normal and pressed states.
        if("all".equals(carrier)){
            setColorNormalResId(R.color.light_gray);
            setColorPressedResId(R.color.light_gray);
        }
    }

    /**
     * Lower-cases the carrier name, replaces spaces with underscores and appends the country code.
     * For example, "Blue Net" with "AR" gives globalCarrier "blue_net", code "blue_net-AR" and
     * asset "ico/blue_net.png", while the title keeps "Blue Net".
     */
    public CarrierSelectionButton(Context context, String carrier,String countryCode,FloatingActionsMenu cont) {
        super(context);

        this.countryCode = countryCode;
        this.carrierName = carrier;
        this.globalCarrier = carrier.toLowerCase().replace(" ","_");
        carrierCode = globalCarrier + "-" + countryCode;
        iconUrl = ICON_URL_BASE.replace("{globalcarrier}",globalCarrier);
        mapUrl = MAP_URL_BASE.replace("{carrier}", carrierCode);
        iconPath = ICON_PATH_BASE.replace("{globalcarrier}",globalCarrier);
        container = cont;

        setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignalLevelFragment.loadLayerByCarrierCode(carrierCode);
                        container.collapse();
                    }
                }
        );
        try(InputStream icon = context.getAssets().open(iconPath)){
            Drawable d = Drawable.createFromStream(icon, null);
            setIconDrawable(d);
        }
        catch(IOException e){
            setTitle(carrierName);
        }
        setSize(FloatingActionButton.SIZE_MINI);
        setStrokeVisible(false);
        setColorNormalResId(R.color.white);
        setColorPressedResId(R.color.white_pressed);
    }

    public String getIconPath(){
        return iconPath;
    }


}
