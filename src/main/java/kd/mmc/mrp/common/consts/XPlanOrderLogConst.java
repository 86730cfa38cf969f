package kd.mmc.mrp.common.consts;

import java.util.HashMap;
import java.util.Map;

/**
 * 计划订单变更日志常量
 */
public class XPlanOrderLogConst {
    /**
     * Maps each field of the change bill and the log entry to the plan order's field. Types other
     * than change ("A") and cancel ("C") log no field.
     */
    public static Map<String, String> getXPlanLogMap(String changetype) {
        Map<String, String> map = new HashMap<>(4);
        if ("A".equals(changetype) || "C".equals(changetype)) {
            map.put("changeqty", "orderqty");
            map.put("changedate", "availabledate");
            map.put("changtracknumber", "tracknumber");
            map.put("changsupplier", "supplier");
        }
        return map;
    }

    /**
     * Tells for each field of getXPlanLogMap whether the new value is the change bill's: all of
     * them for a change, none for a cancel, which then shows the order's own values.
     */
    public static Map<String, Boolean> getXPlanLogValue(String changetype) {
        Map<String, Boolean> map = new HashMap<>(4);
        for (String field : getXPlanLogMap(changetype).keySet()) {
            map.put(field, "A".equals(changetype));
        }
        return map;
    }
}
