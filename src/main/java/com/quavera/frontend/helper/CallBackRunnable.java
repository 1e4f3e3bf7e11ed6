/*
 * Stores a callback, a storage flag and an exception in fields so that the callback's
 * three-argument isDone can be invoked later through Runnable.run.
 */
package com.quavera.frontend.helper;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;

/**
 * Simple runnable that calls the isDone method of an {@link AOMCallback}
 * 
 */
public class CallBackRunnable implements Runnable
{
	
	AOMCallback callback;
	QuaveraRequestException ex;
	boolean wasLoadedFromStorage;
	
	public CallBackRunnable(AOMCallback cb, boolean wasLoadedFromStorage, QuaveraRequestException ex)
	{
		super();
		this.callback = cb;
		this.wasLoadedFromStorage = wasLoadedFromStorage;
		this.ex = ex;
	}
	
	@Override
	public void run()
	{
		// The result is always null, so the callback receives only the flag and the exception; a
		// null callback here throws NullPointerException.
		callback.isDone(null, wasLoadedFromStorage, ex);
	}
}
