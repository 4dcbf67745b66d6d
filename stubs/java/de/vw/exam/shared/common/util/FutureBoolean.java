// Stand-in for the shared common library: a Future<Boolean> completed by trigger(boolean).
package de.vw.exam.shared.common.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A boolean future that is completed once, by {@link #trigger(boolean)}.
 */
public class FutureBoolean implements Future<Boolean> {

	private final CompletableFuture<Boolean> value = new CompletableFuture<>();

	public FutureBoolean() {
		// open until triggered
	}

	/**
	 * @param result
	 *            the result the future is done with at once
	 */
	public FutureBoolean(final boolean result) {
		trigger(result);
	}

	/**
	 * Completes the future; later calls change nothing.
	 *
	 * @param result
	 *            the result
	 */
	public void trigger(final boolean result) {
		value.complete(result);
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return value.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return value.isCancelled();
	}

	@Override
	public boolean isDone() {
		return value.isDone();
	}

	@Override
	public Boolean get() throws InterruptedException, ExecutionException {
		return value.get();
	}

	@Override
	public Boolean get(final long timeout, final TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return value.get(timeout, unit);
	}
}
