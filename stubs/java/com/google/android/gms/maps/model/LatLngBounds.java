// Stand-in for the Google Maps API, not the real library: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * The smallest latitude/longitude rectangle holding the points given to its {@link Builder}.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * @return the point halfway between the corners
     */
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    /**
     * Collects points; {@link #build()} needs at least one.
     */
    public static final class Builder {

        private double m_south = Double.POSITIVE_INFINITY;
        private double m_north = Double.NEGATIVE_INFINITY;
        private double m_west = Double.POSITIVE_INFINITY;
        private double m_east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            m_south = Math.min(m_south, point.latitude);
            m_north = Math.max(m_north, point.latitude);
            m_west = Math.min(m_west, point.longitude);
            m_east = Math.max(m_east, point.longitude);
            return this;
        }

        /**
         * @throws IllegalStateException when no point was included
         */
        public LatLngBounds build() {
            if (m_south > m_north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
