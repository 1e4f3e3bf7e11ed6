/*
 * Base callback for asynchronous results. Unless a subclass overrides it, the three-argument
 * isDone logs a deprecation warning and forwards to the abstract two-argument isDone, which drops
 * the storage flag. A subclass that overrides the three-argument form gets the flag and skips the
 * warning.
 */
package com.quavera.frontend.callbacks;

import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;

/**
 * Generic callback class for AOM-API
 */
public abstract class AOMCallback<T>
{
	public void isDone(T resultObject, boolean wasLoadedFromStorage, QuaveraRequestException exception)
	{
		Log.w("AOMEmptyCallback", "You're overriding the deprecated method AOMEmptyCallback.isDone(T, QuaveraRequestException).\n\tPlease use AOMEmptyCallback.isDone(T, boolean, QuaveraRequestException) instead");
		isDone(resultObject, exception);
	}

	/**
	 * @see {@link AOMCallback#isDone(Object, boolean, QuaveraRequestException)}
	 */
	@Deprecated
	public abstract void isDone(T resultObject, QuaveraRequestException exception);
}
