/*
 * Builds an in-memory DMeasure from signals given as bracketed number lists, and on close hands it
 * to FileHandler, which writes it out as MDF and returns the stored file's descriptor. After close
 * the DMeasure reference is null, so addSignal throws and a second close does nothing.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.micronova.mdf.api.DMeasure;
import de.micronova.mdf.api.Signal;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.reportservice.common.basetypes.MeasurementType;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

public class DMeasureDescriptor extends MeasurementDescriptor {

	private DMeasure dMeasure;

	public DMeasureDescriptor(final FileHandler fileHandler, final String name, final String description) {
		super(fileHandler, name, MeasurementType.DMEASURE);
		dMeasure = new DMeasure();
		dMeasure.setDescription(description);
	}

	public DMeasure getDMeasure() {
		return dMeasure;
	}

	@Override
	public void close() throws IOException {
		if (dMeasure != null) {
			try {
				fileDescriptor = fileHandler.manage(dMeasure);
				// The reference is only cleared once manage has succeeded, so a close that failed
				// can be retried.
				dMeasure = null;
			} catch (final CoreException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	public void addSignal(final String signalName, final String data) {
		if (dMeasure == null) {
			throw new IllegalArgumentException("Measurement has already been closed. Cannot add signals any more.");
		}
		final double[] signalData = getSignalData(signalName, data);
		final Signal signal = new Signal(signalName, signalData);
		this.dMeasure.addSignal(signal);
	}

	private double[] getSignalData(final String signalName, final String signalData) {
		// The first and last characters are stripped, and the rest is split on commas with
		// optional whitespace. For example, "[1, 2.5L, x]" gives 1.0, 2.5 and 0.0, plus one
		// warning listing [x]. "[]" yields a single 0.0 with a warning, and input shorter than two
		// characters makes substring throw.
		final String signalDataString = signalData.substring(1, signalData.length() - 1);
		final String[] signalDataStringArray = signalDataString.split(",\\s*");
		final double[] doubleList = new double[signalDataStringArray.length];
		int i = 0;
		String invalidValues = "[";
		Exception lastException = null;
		for (final String val : signalDataStringArray) {
			try {
				// Every L is removed so that long literals such as 42L parse. Values that fail
				// become 0.0 and are gathered so one warning covers them all.
				doubleList[i] = Double.parseDouble(val.replace("L", ""));
			} catch (final NumberFormatException e) {
				doubleList[i] = 0.0;
				invalidValues += val + ",";
				lastException = e;
			}
			i++;
		}
		if (lastException != null) {
			invalidValues = invalidValues.substring(0, invalidValues.length() - 1);
			invalidValues += "]";
			Log.logger(this).warn(
					"Could not parse signal data. Wrong number format in signal " + signalName + ": '" + invalidValues
							+ "'. Using 0 instead.",
					lastException);
		}
		return doubleList;
	}
}
