/*
 * Fills the station row's text view with the name from an OnlyStationItem.
 */
package com.oblalin.ulf.stations.stationlistitem.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.OnlyStationItem;
import com.oblalin.ulf.stations.stationlistitem.StationListItem;

public class ViewHolderOnlyStation extends ViewHolder {

    private TextView m_stationName;

    @Override
    public void setValues(StationListItem item) {
        // Items of other types are logged and leave the text unchanged.
        if(item instanceof OnlyStationItem)
            m_stationName.setText(((OnlyStationItem)item).getStationName());
        else
            Log.e("Wrong StationListItem","the item was expected to be of type OnlyStationItem " +
                                        "and it got an " + item.getClass().getCanonicalName() +
                                        " item");
    }

    @Override
    public void findValues(View v) {
        // Binds the view that setValues writes to, so it must be called first.
        m_stationName = (TextView) v.findViewById(R.id.text);

    }
}
