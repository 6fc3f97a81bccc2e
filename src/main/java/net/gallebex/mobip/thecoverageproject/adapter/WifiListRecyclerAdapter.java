/*
 * Lists scanned WiFi networks, one row each. A row shows the network's name, BSSID, frequency, the
 * channel derived from that frequency, its capability tags, and a signal bar with a percentage.
 * Tapping a row hands that network's name, BSSID, frequency and level, plus the list size, to the
 * OnWifiSelectListener given to the constructor, when that listener is not null.
 */
package net.gallebex.mobip.thecoverageproject.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.listener.OnWifiSelectListener;
import net.gallebex.mobip.thecoverageproject.model.ModelWifiList;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;
import net.gallebex.mobip.thecoverageproject.utility.CoverageUtility;

public class WifiListRecyclerAdapter extends RecyclerView.Adapter<WifiListRecyclerAdapter.ItemViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ModelWifiList> wifiArrayList;
    private OnWifiSelectListener wifiSelectListener;

    public WifiListRecyclerAdapter(Context context, ArrayList<ModelWifiList> wifiArrayList, OnWifiSelectListener wifiSelectListener) {
        this.mContext = context;
        this.wifiArrayList = wifiArrayList;
        this.wifiSelectListener = wifiSelectListener;
        // A null context leaves the inflater unset, so creating rows needs a non-null context.
        if (context != null) {
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.row_view_wifi_list_recycler, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        final ModelWifiList item = wifiArrayList.get(i); // WiFi network of this row
        // An exception while filling the views, for example from a null capabilities string, is
        // printed; the remaining views of that row keep what the recycled holder showed, and the
        // click listener below is still set.
        try {
             //Code to handle presentation of SSID, BSSID, Frequency, Channel, signal strength and Security
            itemViewHolder.tv_wifi_name.setText(item.getSSID());
            itemViewHolder.tv_wifi_bssid.setText("( " + item.getBSSID() + " )");
            itemViewHolder.tv_freq_value.setText("Freq : " +  item.getFrequency() );
            // The channel is worked out from the frequency by CoverageUtility rather than read
            // from the model.
            itemViewHolder.tv_channel.setText("Channel : " +  CoverageUtility.convertFrequencyToChannel(item.getFrequency()) );

            // Brackets become separators: "[WPA2-PSK][ESS]" becomes "WPA2-PSK ESS ", with a
            // trailing space.
            String capabilities = item.getCapabilities().replace("[", "").replace("]", " ");
            itemViewHolder.tv_capabilities.setText(capabilities);

            //change icon color
            itemViewHolder.iv_wifi_icon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

            itemViewHolder.hpbar_wifi_health.setFillColor(mContext.getResources().getColor(R.color.colorPrimary));
            // Signal strength is read on a scale of ten, so a strength of 7 gives 0.7 for the bar
            // and "70%" as text.
            float per = item.getSignal_strength() / 10f;
            //set wifi Health Percentage
            itemViewHolder.hpbar_wifi_health.setSmoothPercent(per, 0);
            itemViewHolder.tv_parcentage.setText(Math.round(per * 100) + "%");

        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * When the Wifi is Selected, pass its details to the listener
         */

        itemViewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiSelectListener != null) {
                    // item is captured on each bind, so each row reports its own network; the
                    // fourth argument is always null and the fifth is the list size at tap time.
                    wifiSelectListener.onWifiSelected(item.getSSID(), item.getBSSID(), item.getFrequency(), null, wifiArrayList.size(), item.getLevel());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        //return the list size
        return wifiArrayList.size();
    }

    /**
     * Holds the views of a WiFi list row
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private MobipTextView tv_wifi_name, tv_wifi_bssid, tv_channel_value, tv_freq_value, tv_capabilities;
        private ImageView iv_wifi_icon;
        private MobipTextView tv_channel;
        private LinearLayout ll_parent;
        private MobipTextView tv_parcentage;
        private HPBar hpbar_wifi_health;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_wifi_name = (MobipTextView) itemView.findViewById(R.id.tv_wifi_name);
            tv_wifi_bssid = (MobipTextView) itemView.findViewById(R.id.tv_wifi_bssid);
            tv_channel_value = (MobipTextView) itemView.findViewById(R.id.tv_channel_value);
            tv_freq_value = (MobipTextView) itemView.findViewById(R.id.tv_freq_value);
            tv_capabilities = (MobipTextView) itemView.findViewById(R.id.tv_capabilities);
            iv_wifi_icon = (ImageView) itemView.findViewById(R.id.iv_wifi_icon);
            tv_channel = (MobipTextView) itemView.findViewById(R.id.tv_channel);
            ll_parent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
            tv_parcentage = (MobipTextView) itemView.findViewById(R.id.tv_parcentage);
            hpbar_wifi_health = (HPBar) itemView.findViewById(R.id.hpbar_wifi_health);
            // Set once per created row rather than on each bind, so every bar in this list stays
            // flat.
            hpbar_wifi_health.setFlat(true);

        }
    }
}
