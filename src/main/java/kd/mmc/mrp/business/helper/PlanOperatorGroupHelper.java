/*
 * Collects the user ids of operators in enabled planner-type operator groups, either across all
 * groups or only within groups visible to one organisation.
 */
package kd.mmc.mrp.business.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * @Description 计划员分组帮助类
 *
 */
public class PlanOperatorGroupHelper {
	
	/**
	 * 查询所有计划员
	 * @return
	 */
	public static Set<Long> getOperatorUserByGroup() {
		
		// A null organisation keeps only the default filter on createorg, so planners from every
		// group are returned.
		return getOperatorUserByGroup(null);
	}
	
	/**
	 * 根据组织查询计划员
	 * @return
	 */
	public static Set<Long> getOperatorUserByGroup(Long orgId) {
		
		// The default filter accepts any group with a positive createorg. A positive orgId
		// replaces it with the platform's base-data visibility filter for bd_operatorgroup and
		// that organisation.
		QFilter qFilter = new QFilter("createorg", ">", 0l); //组织
		if (orgId != null && orgId > 0l) {
			qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		}
		QFilter qFilter1 = new QFilter("operatorgrouptype", "=", "JHZ"); // 计划员
		QFilter qFilter2 = new QFilter("enable", "=", '1'); // 启用
		QFilter qFilter3 = new QFilter("entryentity.invalid", "=", false); // 是否失效
		DynamicObjectCollection plans = QueryServiceHelper.query("bd_operatorgroup", "entryentity.operator operator", new QFilter[]{
				qFilter, qFilter1, qFilter2, qFilter3});
		// The query returns one row per valid operator entry; the set removes duplicates when a
		// user appears in several groups.
		Set<Long> ids = new HashSet<>(plans.size());
		for (DynamicObject plan : plans) {
			ids.add(plan.getLong("operator"));
		}
		return ids;
	}

}
