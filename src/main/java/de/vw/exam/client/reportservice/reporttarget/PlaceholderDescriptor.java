/*
 * A measurement that has only a name and the PLACEHOLDER type, with no file handler or stored
 * data; closing it does nothing.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.vw.exam.reportservice.common.basetypes.MeasurementType;

public class PlaceholderDescriptor extends MeasurementDescriptor {

	public PlaceholderDescriptor(final String name) {
		super(null, name, MeasurementType.PLACEHOLDER);
	}

	@Override
	public void close() {
		// Nothing to do here
	}

}
