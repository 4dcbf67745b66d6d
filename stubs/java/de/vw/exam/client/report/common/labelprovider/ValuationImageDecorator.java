// Stand-in for the report client's label providers: the valuation icon of a report.
package de.vw.exam.client.report.common.labelprovider;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A plain 16x16 square in one colour per valuation (no valuation counts as OPEN). Each is made once on the current
 * display and disposed with it; call on the UI thread.
 */
public final class ValuationImageDecorator {

	private static final Map<ValuationEnum, Image> IMAGES = new EnumMap<>(ValuationEnum.class);

	private ValuationImageDecorator() {
		// utility class
	}

	/**
	 * @return the shared image for the report's valuation; do not dispose it
	 */
	public static synchronized Image getDecoratedImage(final Report report) {
		final ValuationEnum valuation = report.getValuation() == null ? ValuationEnum.OPEN : report.getValuation();
		Image image = IMAGES.get(valuation);
		if (image == null) {
			final Display display = Display.getCurrent();
			if (display == null) {
				throw new IllegalStateException("Valuation images need the UI thread");
			}
			if (IMAGES.isEmpty()) {
				display.disposeExec(ValuationImageDecorator::disposeAll);
			}
			image = new Image(display, 16, 16);
			final GC gc = new GC(image);
			gc.setBackground(color(display, valuation));
			gc.fillRectangle(0, 0, 16, 16);
			gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRectangle(0, 0, 15, 15);
			gc.dispose();
			IMAGES.put(valuation, image);
		}
		return image;
	}

	private static Color color(final Display display, final ValuationEnum valuation) {
		switch (valuation) {
		case INFO:
			return new Color(display, 0, 110, 220);
		case PASSED:
			return new Color(display, 0, 170, 0);
		case FAILED:
			return new Color(display, 220, 0, 0);
		case ERROR:
			return new Color(display, 255, 150, 0);
		default:
			return new Color(display, 170, 170, 170);
		}
	}

	private static synchronized void disposeAll() {
		IMAGES.values().forEach(Image::dispose);
		IMAGES.clear();
	}
}
