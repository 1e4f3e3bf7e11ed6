/*
 * Fills a row's two text views from a StationWithBikeListItem: one for the bike name, one for the
 * station name.
 */
package com.oblalin.ulf.stations.stationlistitem.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.StationListItem;
import com.oblalin.ulf.stations.stationlistitem.StationWithBikeListItem;

public class ViewHolderStationWithBike extends ViewHolder {

    private TextView m_bikeName;
    private TextView m_partnerName;

    @Override
    public void setValues(StationListItem item) {
        if(item instanceof StationWithBikeListItem) {
            // The partner view shows the station name.
            m_partnerName.setText(((StationWithBikeListItem) item).getStationName());
            m_bikeName.setText(((StationWithBikeListItem) item).getBikeName());
        }else
            Log.e("Wrong StationListItem","the item was expected to be of type StationWithBikeListItem " +
                                    "and it got an " + item.getClass().getCanonicalName() + " item");

    }

    @Override
    public void findValues(View v) {
        // Both views must be bound here before setValues is called.
        m_bikeName = (TextView) v.findViewById(R.id.bike);
        m_partnerName = (TextView) v.findViewById(R.id.partner);
    }

}
