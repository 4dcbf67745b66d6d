// Stand-in for the host test runner's report framework: the fan-out shared by the multi targets.
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

import java.util.function.Consumer;

/**
 * Calls each non-null delegate; one that throws is logged and skipped.
 */
final class Delegates {

	private Delegates() {
	}

	/** Calls each delegate. */
	static <D> void each(final Logger log, final D[] delegates, final Consumer<D> call) {
		for (final D delegate : delegates) {
			if (delegate != null) {
				try {
					call.accept(delegate);
				} catch (final RuntimeException e) {
					log.error("Report target " + delegate.getClass().getName() + " failed: " + e.getMessage(), e);
				}
			}
		}
	}
}
