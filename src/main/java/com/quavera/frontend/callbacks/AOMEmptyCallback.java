/*
 * Specialises the callback for calls that return no result object by routing every isDone variant
 * down to simpler forms. The three-argument entry discards the Void result and reaches
 * isDone(boolean, exception). By default that method logs a warning and falls through to the
 * abstract isDone(exception).
 */
package com.quavera.frontend.callbacks;

import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;

/**
 * Generic callback class for AOM-API without a result object
 */
public abstract class AOMEmptyCallback extends AOMCallback<Void>
{

	public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException exception)
	{
		Log.w("AOMEmptyCallback", "You're overriding the deprecated method AOMEmptyCallback.isDone(QuaveraRequestException).\n\tPlease use AOMEmptyCallback.isDone(boolean, QuaveraRequestException) instead");
		isDone(exception);
	}

	/**
	 * You should override {@link AOMEmptyCallback#isDone(boolean, QuaveraRequestException)} instead
	 */
	@Deprecated
	public abstract void isDone(QuaveraRequestException exception);

	@Override
	public void isDone(Void resultObject, boolean wasLoadedFromStorage, QuaveraRequestException exception)
	{
		// Overriding isDone(boolean, exception) is how a subclass receives the storage flag on
		// this path.
		isDone(wasLoadedFromStorage, exception);
	}
	
	@Deprecated
	@Override
	public void isDone(Void resultObject, QuaveraRequestException exception)
	{
		// This skips the flag-taking form, so the deprecated path reaches isDone(exception)
		// without logging.
		isDone(exception);
	}
}
