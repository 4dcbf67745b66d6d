// Stand-in for the client's image registry: hands out a blank placeholder for every image.
package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Image descriptors for the keys in {@link ImageConstants}; the stand-in has no icons, so each is a transparent
 * 16x16 image.
 */
public final class ImageHelper {

	private ImageHelper() {
		// utility class
	}

	/**
	 * @param key
	 *            an {@link ImageConstants} key
	 * @return a transparent 16x16 placeholder
	 */
	public static ImageDescriptor getImageDescriptor(final String key) {
		final ImageData data = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[16 * 16];
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}
}
