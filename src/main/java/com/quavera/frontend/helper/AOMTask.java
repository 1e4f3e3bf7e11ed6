package com.quavera.frontend.helper;

import android.os.Handler;
import android.os.Looper;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Status;
import com.quavera.frontend.callbacks.AOMCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A request running in the background. It runs the synchronous form of an operation on a worker
 * thread and hands the result, or the failure, to the callback on the main thread. A cancelled task
 * calls nothing.
 */
public class AOMTask<T> extends FutureTask<T>
{
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
		Thread thread = new Thread(r, "AOMTask");
		thread.setDaemon(true);
		return thread;
	});

	private final AOMCallback<T> callback;

	private AOMTask(Callable<T> operation, AOMCallback<T> callback)
	{
		super(operation);
		this.callback = callback;
	}

	/**
	 * Starts the operation off the main thread; callback may be null.
	 */
	public static <T> AOMTask<T> start(Callable<T> operation, AOMCallback<T> callback)
	{
		AOMTask<T> task = new AOMTask<T>(operation, callback);
		EXECUTOR.execute(task);
		return task;
	}

	@Override
	protected void done()
	{
		if (callback == null || isCancelled()) {
			return;
		}
		T result = null;
		QuaveraRequestException ex = null;
		try {
			result = get();
		} catch (ExecutionException | InterruptedException e) {
			Throwable cause = e.getCause();
			if (cause instanceof QuaveraRequestException) {
				ex = (QuaveraRequestException) cause;
			} else {
				// A malformed answer or a fault in the operation reaches the caller as a failed request
				ex = new QuaveraRequestException(Status.NULL, 0);
				ex.initCause(cause == null ? e : cause);
			}
		}
		final T value = result;
		new Handler(Looper.getMainLooper()).post(value == null ? new CallBackRunnable(callback, false, ex) : new Runnable()
		{
			@Override
			public void run()
			{
				callback.isDone(value, false, null);
			}
		});
	}
}
