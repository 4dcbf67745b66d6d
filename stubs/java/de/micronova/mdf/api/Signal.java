// Stand-in for the MDF library: a named series of values.
package de.micronova.mdf.api;

import java.util.Objects;

/**
 * A signal of a {@link DMeasure}: a name and its values.
 */
public class Signal {

	final String name;
	final double[] data;

	public Signal(final String name, final double[] data) {
		this.name = Objects.requireNonNull(name, "signal name");
		this.data = Objects.requireNonNull(data, "signal data");
	}
}
