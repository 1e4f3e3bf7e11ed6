// Stand-in for the Fabric SDK, not the real library: the base of what Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A service started by {@link Fabric#with(Context, Kit...)}.
 */
public abstract class Kit {

    /**
     * Starts the service; called once per process.
     *
     * @param context the application context
     */
    protected abstract void onStart(Context context);
}
