/*
 * Clickable list row showing only a station name, drawn with the station item layout and its
 * matching view holder.
 */
package com.oblalin.ulf.stations.stationlistitem;

import android.util.Log;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolder;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolderOnlyStation;

import java.util.ArrayList;

public class OnlyStationItem extends StationListItem {

    private String m_stationName;

    public OnlyStationItem(String stationName){
        m_stationName = stationName;
    }

    @Override
    public ListItemType getItemType() {
        return ListItemType.ONLY_STATION_ITEM;
    }

    @Override
    public ViewHolder getViewHolder() {
        return new ViewHolderOnlyStation();
    }

    @Override
    public int getLayout() {
        return R.layout.local_group_list_item;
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
     * Needs a list of exactly one entry; for example a two-entry list logs "got 2" and leaves the
     * name as it was.
     */
    public void setValues(ArrayList<String> values) {
        if(values.size() == 1)
            m_stationName = values.get(0);
        else
            Log.e("Wrong number of parameters", getClass().getCanonicalName() + "  expected one " +
                                                    "parameter and got " + values.size());
    }

    public String getStationName(){
        return m_stationName;
    }

}
