// Stand-in for the host test runner's report framework: the fan-out shared by the multi targets.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Calls each non-null delegate; one that throws is logged and skipped.
 */
final class Delegates {

	private Delegates() {
	}

	/** @return the answers of the delegates that did not throw */
	static <D, T> List<T> collect(final Logger log, final D[] delegates, final Function<D, T> call) {
		final List<T> results = new ArrayList<>(delegates.length);
		for (final D delegate : delegates) {
			if (delegate != null) {
				try {
					results.add(call.apply(delegate));
				} catch (final RuntimeException e) {
					log.error("Report target " + delegate.getClass().getName() + " failed: " + e.getMessage(), e);
				}
			}
		}
		return results;
	}

	/** Calls each delegate. */
	static <D> void each(final Logger log, final D[] delegates, final Consumer<D> call) {
		collect(log, delegates, d -> {
			call.accept(d);
			return null;
		});
	}
}
