/*
 * Shows one row per WiFi channel: its number counted from one, plus a percentage and a flat bar
 * computed from the channel's interference count against total_wifi. Each row is bound straight
 * from the list with no shared state, and type picks the bar color: primary for "interference",
 * light green otherwise.
 */
package net.gallebex.mobip.thecoverageproject.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.model.ChannelList;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.ui.customviews.progresshelper.HPBar;

public class WifiChannelRecyclerAdapter extends RecyclerView.Adapter<WifiChannelRecyclerAdapter.ItemViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    ArrayList<ChannelList> channel;
    private int total_wifi;
    private String type;

    public WifiChannelRecyclerAdapter(Context context, ArrayList<ChannelList> channel, int total_wifi, String type) {
        this.mContext = context;
        this.channel = channel;
        this.total_wifi = total_wifi;
        this.type = type;

        // A null context leaves the inflater unset, so creating rows needs a non-null context.
        if (context != null) {
            this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_view_wifi_channel_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
        ChannelList enterdata = channel.get(i);

        // Shown counting from one, so channel_no 0 is displayed as "1".
        itemViewHolder.tv_channel_name.setText("" + (enterdata.getChannel_no() + 1));

        // type must not be null; the match ignores case, so "Interference" also picks the primary
        // color.
        if (type.equalsIgnoreCase("interference")) {
            itemViewHolder.hpbar_channel_health.setFillColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            itemViewHolder.hpbar_channel_health.setFillColor(mContext.getResources().getColor(R.color.color_light_green));
        }

        // share of access points not interfering on this channel
        float per = ((float) (total_wifi - enterdata.getInterfernce()) / total_wifi);

        itemViewHolder.tv_access_point.setText(Math.round(per * 100) + "%");
        itemViewHolder.hpbar_channel_health.setSmoothPercent(per, 0);
    }

    @Override
    public int getItemCount() {

        return channel.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private MobipTextView tv_channel_name;
        private MobipTextView tv_access_point;
        private HPBar hpbar_channel_health;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_channel_name = (MobipTextView) itemView.findViewById(R.id.tv_channel_name);
            tv_access_point = (MobipTextView) itemView.findViewById(R.id.tv_access_point);
            hpbar_channel_health = (HPBar) itemView.findViewById(R.id.hpbar_channel_health);
            // Set once when the row is created, so every bar in this list is flat.
            hpbar_channel_health.setFlat(true);
        }
    }


}
