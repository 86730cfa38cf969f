/*
 * Implements the CPS result extension with both the group and the detail dataset methods returning
 * null, whatever query parameters or temp table name are passed.
 */
package kd.mmc.mrp.business.custom.ext;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public class CPSResultGetDataSetImpl implements ICPSResultGetDataSet {
	@Override
	public DataSet getGroupDataSet(ReportQueryParam queryParam, Object tmpTableName) {
		return null;
	}

	@Override
	public DataSet getDetailDataSet(ReportQueryParam queryParam, Object tmpTableName) {
		return null;
	}
}
