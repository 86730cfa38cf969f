package kd.mmc.mrp.business.custom.ext;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * <p>CPS结果扩展<p>
 */
public interface ICPSResultGetDataSet {
	/**
	 * 取汇总数据
	 * @param queryParam
	 * @param tmpTableName
	 * @return
	 */
	public DataSet getGroupDataSet(ReportQueryParam queryParam, Object tmpTableName);
	
	/**
	 * 取明细数据
	 * @param queryParam
	 * @param tmpTableName
	 * @return
	 */
	public DataSet getDetailDataSet(ReportQueryParam queryParam, Object tmpTableName);
}
