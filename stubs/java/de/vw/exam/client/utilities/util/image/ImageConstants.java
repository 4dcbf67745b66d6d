// Stand-in for the client's image registry: the keys of the shared images.
package de.vw.exam.client.utilities.util.image;

/**
 * Keys for {@link ImageHelper#getImageDescriptor(String)}.
 */
public final class ImageConstants {

	/** The refresh icon. */
	public static final String REFRESH = "refresh";

	private ImageConstants() {
		// constants only
	}
}
