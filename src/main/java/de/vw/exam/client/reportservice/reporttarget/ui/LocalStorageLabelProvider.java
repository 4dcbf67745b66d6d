/*
 * Draws the single column of the local storage table. A report row shows its name with a valuation
 * icon, and a placeholder string row shows its text. ValuationImageDecorator needs a Report, so a
 * minimal Report is built from the JSON's valuation string.
 */
package de.vw.exam.client.reportservice.reporttarget.ui;

import de.vw.exam.client.report.common.labelprovider.ValuationImageDecorator;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.reportservice.reporttarget.localreport.LocalReportJson;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public class LocalStorageLabelProvider extends CellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {

        final Object elementObj = cell.getElement();
        // Elements of any other type leave the cell unchanged.
        if (elementObj instanceof LocalReportJson) {
            final LocalReportJson elementJson = (LocalReportJson) elementObj;
            cell.setText(elementJson.getName());
            final Image image = ValuationImageDecorator.getDecoratedImage(createFakeReportFrom(elementJson));
            cell.setImage(image);
        } else if (elementObj instanceof String) {
            cell.setText((String) elementObj);
        }
    }

    /**
     * Only the collection flag and the valuation are set on the Report. The valuation string is
     * matched without regard to case, and a null string or one that matches no constant falls back
     * to OPEN.
     */
    private static Report createFakeReportFrom(final LocalReportJson localReport) {
        final Report report = new Report();
        report.setIsCollection(Boolean.FALSE);
        ValuationEnum valuation = ValuationEnum.OPEN;
        final String valuationString = localReport.getValuation();
        if (valuationString != null) {
            final ValuationEnum tmpVal = ValuationEnum.valueOfIgnoreCase(valuationString);
            if (tmpVal != null) {
                valuation = tmpVal;
            }
        }
        report.setValuation(valuation);
        return report;
    }
}
