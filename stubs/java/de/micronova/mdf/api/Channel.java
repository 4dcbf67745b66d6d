// Stand-in for the MDF library: a channel read from a measurement file.
package de.micronova.mdf.api;

/**
 * A channel of a {@link ChannelGroup}.
 */
public class Channel {

	private final String name;

	public Channel(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
