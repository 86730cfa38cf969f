package kd.mmc.mrp.business.helper;

import java.math.BigDecimal;

/**
 * 计划订单变更帮助类
 */
public class XPlanOrderChangehelper {
    /**
     * A change (type "A") splits the order when it moves less than the whole order: part of it is
     * already released, or the changed quantity is less than what remains. Other types never split.
     */
    public static boolean judgeIsSplit(String changetype, BigDecimal remainQty, BigDecimal changeQty, BigDecimal dropQty) {
        if (!"A".equals(changetype)) {
            return false;
        }
        return dropQty.compareTo(BigDecimal.ZERO) > 0 || changeQty.compareTo(remainQty) < 0;
    }
}
