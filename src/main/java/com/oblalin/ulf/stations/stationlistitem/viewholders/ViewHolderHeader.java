/*
 * Fills the header row's separator text with the group name of a HeaderListItem.
 */
package com.oblalin.ulf.stations.stationlistitem.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.HeaderListItem;
import com.oblalin.ulf.stations.stationlistitem.StationListItem;

public class ViewHolderHeader extends ViewHolder {

    private TextView m_lgName;

    @Override
    public void setValues(StationListItem item) {
        // Any other item type is only logged, and the text stays as it was.
        if(item instanceof HeaderListItem)
            m_lgName.setText(((HeaderListItem)item).getLocalGroupName());
        else
            Log.e("Wrong StationListItem","the item was expected to be of type OnlyStationItem " +
                                        "and it got an " + item.getClass().getCanonicalName() +
                                        " item");

    }

    @Override
    public void findValues(View v) {
        // Must run before setValues, which writes to this view.
        m_lgName = (TextView) v.findViewById(R.id.textSeparator);
    }
}
