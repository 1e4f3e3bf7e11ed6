/*
 * Clickable row pairing a bike name with a station name; the station name doubles as the row
 * title.
 */
package com.oblalin.ulf.stations.stationlistitem;

import android.util.Log;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolder;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolderStationWithBike;

import java.util.ArrayList;

public class StationWithBikeListItem extends StationListItem {

    private String m_stationName;
    private String m_bikeName;

    /**
     * Argument order is bike first, then station, the reverse of the field order.
     */
    public StationWithBikeListItem(String bike, String station){
        m_stationName = station;
        m_bikeName = bike;
    }

    @Override
    public ListItemType getItemType() {
        return ListItemType.STATION_WITH_BIKE_ITEM;
    }

    @Override
    public ViewHolder getViewHolder() {
        return new ViewHolderStationWithBike();
    }

    @Override
    public int getLayout() {
        return R.layout.local_group_with_bike_list_item;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public String getItemTitle() {
        return m_stationName;
    }

    /**
     * Index 0 is the bike and index 1 is the station, matching the constructor's order; any size
     * other than two logs and changes nothing.
     */
    public void setValues(ArrayList<String> values) {
        if(values.size() == 2) {
            m_stationName = values.get(1);
            m_bikeName = values.get(0);
        }else
            Log.e("Wrong number of parameters", getClass().getCanonicalName() + " expected two " +
                                                    "parameter and got " + values.size());
    }

    public String getStationName(){
        return m_stationName;
    }


    public String getBikeName(){
        return m_bikeName;
    }
}
