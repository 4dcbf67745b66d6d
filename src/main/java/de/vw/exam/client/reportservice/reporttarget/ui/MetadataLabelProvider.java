/*
 * Supplies the text for the metadata table in the details page: column 0 shows an entry's key and
 * column 1 its value. Any other column or element type gets null, and no column gets an image.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.reportservice.reporttarget.localreport.MetadataJson;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MetadataLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public String getColumnText(final Object obj, final int index) {
        if (obj instanceof MetadataJson) {
            switch (index) {
                case 0:
                    return ((MetadataJson) obj).getKey();

                case 1:
                    return ((MetadataJson) obj).getValue();

                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public Image getColumnImage(final Object obj, final int index) {
        return null;
    }
}
