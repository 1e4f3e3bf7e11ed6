/*
 * List row for a local-group header: it shows the group name with the header layout and view
 * holder, and cannot be clicked.
 */
package com.oblalin.ulf.stations.stationlistitem;

import android.util.Log;

import com.oblalin.ulf.R;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolder;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolderHeader;

import java.util.ArrayList;

public class HeaderListItem extends StationListItem {

    private String m_lgName;


    public HeaderListItem(String localGroupName){
        m_lgName = localGroupName;

    }

    @Override
    public ListItemType getItemType() {
        return ListItemType.HEADER;
    }

    @Override
    public ViewHolder getViewHolder() {
        return new ViewHolderHeader();
    }

    @Override
    public int getLayout() {
        return R.layout.local_group_header;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public String getItemTitle() {
        return m_lgName;
    }

    /**
     * Takes exactly one value as the new name; any other size, empty included, logs an error and
     * keeps the current name.
     */
    public void setValues(ArrayList<String> values) {
        if(values.size() == 1)
            m_lgName = values.get(0);
        else
            Log.e("Wrong number of parameters", getClass().getCanonicalName() + " expected one " +
                                            "parameter and got " + values.size());
    }

    public String getLocalGroupName(){
        return m_lgName;
    }
}
