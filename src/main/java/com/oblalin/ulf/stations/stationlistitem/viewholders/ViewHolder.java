/*
 * Binds one row's views and fills them from a list item.
 */
package com.oblalin.ulf.stations.stationlistitem.viewholders;

import android.view.View;

import com.oblalin.ulf.stations.stationlistitem.StationListItem;

public abstract class ViewHolder {

    /**
     * Only valid after findValues has bound the views.
     */
    public abstract void setValues(StationListItem item);

    public abstract void findValues(View v);

}
