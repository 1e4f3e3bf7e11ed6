/*
 * Declares the string name of the app's maps-receive permission.
 */
package com.oblalin.ulf;

public final class Manifest
{

    public final static class permission
    {
        public final static String MAPS_RECEIVE = "com.oblalin.ulf.permission.MAPS_RECEIVE";
    }
}
