// Stand-in for the MDF library: a group of channels read from a measurement file.
package de.micronova.mdf.api;

import java.util.List;

/**
 * A named group of channels.
 */
public class ChannelGroup {

	private final String name;
	private final List<Channel> channels;

	public ChannelGroup(final String name, final List<Channel> channels) {
		this.name = name;
		this.channels = channels;
	}

	public String getName() {
		return name;
	}

	public List<Channel> getChannels() {
		return channels;
	}
}
