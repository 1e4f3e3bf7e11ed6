// Stand-in for the Fabric SDK, not the real library: starts the kits it is given, once per process.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the app's service kits.
 */
public class Fabric {

    private static Fabric s_instance;

    private final Kit[] m_kits;

    private Fabric(Kit[] kits) {
        m_kits = kits;
    }

    /**
     * Starts the kits on the first call; later calls keep the kits started first.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (s_instance == null) {
            s_instance = new Fabric(kits);
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return s_instance;
    }
}
