/*
 * Checks that CPSResultGetDataSetImpl, used through ICPSResultGetDataSet, returns null for both
 * the group and the detail data set when given an empty ReportQueryParam and the name "tmp".
 */
package kd.mmc.mrp.business.custom.ext;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.entity.report.ReportQueryParam;

class CPSResultGetDataSetImplTest {
    @Test
    void theDefaultExtensionSuppliesNoDataSet() {
        ICPSResultGetDataSet extension = new CPSResultGetDataSetImpl();
        assertNull(extension.getGroupDataSet(new ReportQueryParam(), "tmp"));
        assertNull(extension.getDetailDataSet(new ReportQueryParam(), "tmp"));
    }
}
