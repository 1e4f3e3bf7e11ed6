/*
 * Base for rows in the station list, each giving its type, view holder, layout, clickability and
 * title.
 */
package com.oblalin.ulf.stations.stationlistitem;

import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolder;

public abstract class StationListItem {

    public static enum ListItemType {
        HEADER(0),
        ONLY_STATION_ITEM(1),
        STATION_WITH_BIKE_ITEM(2);

        private int m_code;

        private ListItemType(int code){
            m_code = code;
        }

        /**
         * Codes run 0 to 2 without gaps, so each one is an index below getTypeCount(), which is 3.
         */
        public int getTypeCode(){
            return m_code;
        }

        public static int getTypeCount(){
            return values().length;
        }

    }

    public abstract ListItemType getItemType();

    public abstract ViewHolder getViewHolder();

    public abstract int getLayout();

    public abstract boolean isClickable();

    public abstract String getItemTitle();


}
