/*
 * Common base for measurements, holding the owning FileHandler, the name and the type. It also
 * holds the FileDescriptor, which stays null until a subclass stores its data, for example a
 * DMeasure before close.
 */
package de.vw.exam.client.reportservice.reporttarget;

import de.vw.exam.reportservice.common.basetypes.MeasurementType;

import java.io.IOException;

public abstract class MeasurementDescriptor {

	protected final FileHandler fileHandler;
	protected final String name;
	protected final MeasurementType type;
	protected FileDescriptor fileDescriptor;

	public MeasurementDescriptor(final FileHandler fileHandler, final String name, final MeasurementType type) {
		this.fileHandler = fileHandler;
		this.name = name;
		this.type = type;
	}

	public abstract void close() throws IOException;

	public String getName() {
		return name;
	}

	public MeasurementType getType() {
		return type;
	}

	public FileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}

	public void setFileDescriptor(final FileDescriptor descriptor) {
		fileDescriptor = descriptor;
	}

}
