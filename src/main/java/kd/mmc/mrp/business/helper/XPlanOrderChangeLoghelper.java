/*
 * Builds planned-order change log records (mrp_xplanorderlog) from a planned-order change bill and
 * its planned order. makeUpXPlanorderChangeLog rejects a bill with an empty change type, copies
 * header fields from the bill, and adds one entry row. When XPlanOrderChangehelper.judgeIsSplit
 * reports a split, it adds a second row marked as the split order. For each field that
 * XPlanOrderLogConst maps for the change type, an entry row holds a text such as "old -> new",
 * with an arrow showing whether a quantity rose or fell. Other public methods supply the
 * select-field list for querying logs and find a log entry by bill number.
 */
package kd.mmc.mrp.business.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mrp.common.consts.XPlanOrderLogConst;

/**
 * 计划订单日志生成帮助类
 *
 */
public class XPlanOrderChangeLoghelper {
    private static final Log log = LogFactory.getLog(XPlanOrderChangeLoghelper.class);
    /**
     * Returns a new, unsaved log object; changeStatus is written to the header as given.
     */
    public static DynamicObject makeUpXPlanorderChangeLog(String changeStatus, DynamicObject planorderChangeBill, DynamicObject planOrder) {
        // 新增计划订单日志
        DynamicObject xplanOrderlog = BusinessDataServiceHelper.newDynamicObject("mrp_xplanorderlog");


        String changetype = planorderChangeBill.getString("changetype");
        // A null or empty change type throws before any field of the log is filled.
        if (StringUtils.isEmpty(changetype)) {
            throw new KDBizException(ResManager.loadKDString("计划订单变更单变更类型为空。", "XPlanOrderChangeLoghelper_0", "mmc-mrp-business", new Object[0]));
        }
        // 日志头赋值
        dealXPlanOrderChangeLog(changeStatus, xplanOrderlog, planorderChangeBill);
        // 日志行赋值
        dealXPlanOrderChangeLogEntry(xplanOrderlog, planorderChangeBill, planOrder);
        return xplanOrderlog;
    }

    private static void dealXPlanOrderChangeLogEntry(DynamicObject xplanOrderlog, DynamicObject planorderChangeBill, DynamicObject planOrder) {
        // 判断是否拆分
        BigDecimal changeQty = planorderChangeBill.getBigDecimal("changeqty");
        // orderqty and dropqty must be non-null, because the remaining quantity passed to
        // judgeIsSplit is orderqty minus dropqty, for example 100 minus 30 gives 70.
        BigDecimal orderQty = planOrder.getBigDecimal("orderqty");
        BigDecimal dropQty = planOrder.getBigDecimal("dropqty");

        String changetype = planorderChangeBill.getString("changetype");
        Boolean isSplit = XPlanOrderChangehelper.judgeIsSplit(changetype,
                orderQty.subtract(dropQty), changeQty,dropQty);
        DynamicObjectCollection entryentity = xplanOrderlog.getDynamicObjectCollection("entryentity");
        // 对日志分录赋值
        Boolean isSplitOrder = false;
        xPlanOrderChangeLogEntryMod(entryentity, planorderChangeBill, planOrder, isSplit, isSplitOrder);
    }

    /**
     * Adds one row and, if the change is a split, calls itself once with isSplitOrder true to add
     * the split-order row. That second call stops the recursion, so at most two rows are added per
     * call.
     */
    private static void xPlanOrderChangeLogEntryMod(DynamicObjectCollection entryentity, DynamicObject planorderChangeBill, DynamicObject planOrder, boolean isSplit, Boolean isSplitOrder) {
        // 分录信息添加
        DynamicObject addNew = entryentity.addNew();
        // 分录固定字段赋值
        xPlanOrderChangeLogFixEntry(addNew, planorderChangeBill, isSplitOrder);
        // Fixed fields (material, source number, configuration code, unit) are set first, then one
        // field per mapped change field.
        xPlanOrderChangeLogchangeEntry(addNew, planorderChangeBill, planOrder, isSplit, isSplitOrder);
        if (isSplit && !isSplitOrder) {
            xPlanOrderChangeLogEntryMod(entryentity, planorderChangeBill, planOrder, isSplit, true);
        }
    }

    /**
     * 拆分分录需要特别处理
     *
     * @param addNew
     * @param planorderChangeBill
     * @param planOrder
     * @param isSplit
     * @param isSplitOrder
     */
    public static void xPlanOrderChangeLogchangeEntry(DynamicObject addNew,
                                                      DynamicObject planorderChangeBill,
                                                      DynamicObject planOrder,
                                                      boolean isSplit, Boolean isSplitOrder) {

        // 设置分录内容
        String changetype = planorderChangeBill.getString("changetype");
        // 取字段KEY的标签对应
        Map<String, String> xPlanLogMap = XPlanOrderLogConst.getXPlanLogMap(changetype);

        // 确认取值标准
        Map<String, Boolean> xPlanLogValue = XPlanOrderLogConst.getXPlanLogValue(changetype);
        // Each key names both the change-bill field and the log entry field it fills; each value
        // names the matching planned-order field.
        for (Map.Entry<String, String> xPlanLogEntry : xPlanLogMap.entrySet()) {
            String srcValueTag = xPlanLogEntry.getValue();
            String changeValueTag = xPlanLogEntry.getKey();

            // 取新值
            Boolean isChange = xPlanLogValue.get(changeValueTag);
            Object changeValue = null;
            // Fields not flagged as changed take their new value from the planned order itself, so
            // the old and new values match unless the amount logic below differs.
            if (!isChange) {
                changeValue = planOrder.get(srcValueTag); // 原订单信息
            } else {
                changeValue = planorderChangeBill.get(changeValueTag); // 变更信息
            }
            // 处理拼接值
            Object srcValue = planOrder.get(srcValueTag);
            String combinValue = dealCombineValue(srcValue, changeValue, isSplit, isSplitOrder, changetype);
            addNew.set(changeValueTag, combinValue);
        }
    }

    /**
     * 分录固定内容赋值
     *
     * @param addNew
     * @param planorderChangeBill
     */
    private static void xPlanOrderChangeLogFixEntry(DynamicObject addNew, DynamicObject planorderChangeBill, Boolean isSplitOrder) {
        DynamicObject material = planorderChangeBill.getDynamicObject("material");
        addNew.set("material", material);

        if (!isSplitOrder) {
            // 源单号
            addNew.set("srcbillnoentry", planorderChangeBill.get("sourceno"));
        } else {
            addNew.set("srcbillnoentry", ResManager.loadKDString("拆分订单", "XPlanOrderChangeLoghelper_1", "mmc-mrp-business", new Object[0]));
        }
        addNew.set("configuredcode", planorderChangeBill.get("configuredcode"));// 配置代码
        addNew.set("unit", planorderChangeBill.get("unit"));// 单位
    }

    /**
     * Fills the same fixed entry fields from the planned order alone, with its own bill number as
     * the source number.
     */
    public static void xPlanOrderChangeLog(DynamicObject addNew, DynamicObject planOrder) {
        DynamicObject material = planOrder.getDynamicObject("material");
        addNew.set("material", material);
        addNew.set("srcbillnoentry", planOrder.get("billno"));
        addNew.set("configuredcode", planOrder.get("configuredcode")); // 配置代码
        addNew.set("unit", planOrder.get("unit")); // 单位
    }

    /**
     * 处理分录拼接字符串
     *
     * @param srcValue
     * @param changeValue
     * @param isSplit
     * @param isSplitOrder
     * @param changetype
     * @return
     */
    private static String dealCombineValue(Object srcValue, Object changeValue, Boolean isSplit, Boolean isSplitOrder, String changetype) {
        // The placeholder is returned when both values are null, and again whenever both formatted
        // strings end up empty.
        String combineValue = ResManager.loadKDString("无", "XPlanOrderChangeLoghelper_2", "mmc-mrp-business", new Object[0]);
        if (srcValue == null && changeValue == null) return combineValue;

        String oldValueStr = "";
        String newValueStr = "";
        String changeFlag = "";
        // The branch is chosen by the type of the new value. For dates and base data, the
        // original-order row of a split shows the source value on both sides, so it reads as
        // unchanged.
        if (changeValue instanceof Date) {
            if (isSplit && !isSplitOrder) {
                // 拆分但旧单不处理
                oldValueStr = newValueStr = transDate(srcValue);
            } else {
                if (srcValue != null) {
                    oldValueStr = transDate(srcValue);
                }
                newValueStr = transDate(changeValue);
            }

        } else if (changeValue instanceof DynamicObject) {
            if (isSplit && !isSplitOrder) {
                // 拆分但旧单不处理
                oldValueStr = newValueStr = transDynamicObject(srcValue);
            } else {
                if (srcValue != null) {
                    oldValueStr = transDynamicObject(srcValue);
                }
                newValueStr = transDynamicObject(changeValue);
            }

        } else if (changeValue instanceof BigDecimal && srcValue instanceof BigDecimal) {
            BigDecimal newValueBigDecimal = BigDecimal.ZERO;
            BigDecimal oldValueBigDecimal = BigDecimal.ZERO;
            // 拆分订单
            if (isSplitOrder) {
                newValueBigDecimal = (BigDecimal) changeValue;
            } else {
                // 变更(不合并)，没有变更过
                if (((BigDecimal) changeValue).compareTo((BigDecimal) srcValue) == 0
                        && !"C".equals(changetype)) {
                    oldValueBigDecimal = newValueBigDecimal = (BigDecimal) changeValue;
                } else {
                    oldValueBigDecimal = (BigDecimal) srcValue;
                    newValueBigDecimal = ((BigDecimal) srcValue).subtract((BigDecimal) changeValue);
                }
            }
            // The flag is "↑" when the new value is larger, "↓" when it is smaller, and empty when
            // the two are equal.
            if (oldValueBigDecimal.compareTo(newValueBigDecimal) != 0) {
                int compareResult = oldValueBigDecimal.compareTo(newValueBigDecimal);
                if (compareResult < 0) {// 变大
                    changeFlag = "↑";
                } else if (compareResult > 0) {// 减小
                    changeFlag = "↓";
                }
            }
            // Formatting drops trailing zeros without scientific notation, so 30.00 prints as 30
            // and 1E+2 prints as 100.
            oldValueStr = oldValueBigDecimal.stripTrailingZeros().toPlainString();
            newValueStr = newValueBigDecimal.stripTrailingZeros().toPlainString();
        } else {
            if (srcValue != null) {
                oldValueStr = srcValue.toString();
            }
            if (changeValue != null) {
                newValueStr = changeValue.toString();
            }
        }
        if (StringUtils.isNotEmpty(oldValueStr) || StringUtils.isNotEmpty(newValueStr)) {
            // Equal strings show a single value instead of an arrow pair, and an empty side is
            // shown as the placeholder.
            if (StringUtils.equals(newValueStr, oldValueStr)) {
                combineValue = transEmpty(oldValueStr);
            } else {
                combineValue = transEmpty(oldValueStr) + " -> " + transEmpty(newValueStr) + changeFlag;
            }
        }
        return combineValue;
    }

    /**
     * 基础资料转化
     *
     * @param value
     * @return
     */
    private static String transDynamicObject(Object value) {
        // A null value or a value that is not a DynamicObject gives an empty string, which
        // transEmpty later turns into the placeholder.
        String number = "";
        if (value instanceof DynamicObject) {
            DynamicObject baseData = (DynamicObject) value;
            number = baseData.getString("number");
        }
        return number;
    }

    /**
     * 空字符转为“无”
     *
     * @param value
     * @return
     */
    private static String transEmpty(String value) {
        return StringUtils.isEmpty(value) ?
                ResManager.loadKDString("无", "XPlanOrderChangeLoghelper_2", "mmc-mrp-business", new Object[0]) : value;
    }

    /**
     * 日期类型格式化
     *
     * @param value
     * @return
     */
    private static String transDate(Object value) {
        // The value must be a Date or the cast fails; a new formatter is made on each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy/MM/dd").format((Date) value);
    }

    /**
     * Returns a comma-separated select list of header fields and entryentity-prefixed entry
     * fields; the last field has no trailing comma.
     */
    public static String getSelectXPlanOrderRLogFields() {
        // 设置选择字段 日志头
        StringBuilder fields = new StringBuilder();
        fields.append("id").append(',');// 主键
        fields.append("srcbillid").append(',');
        fields.append("srcbillno").append(',');
        fields.append("xbillid").append(',');
        fields.append("xbillno").append(',');
        fields.append("creator").append(',');
        fields.append("createtime").append(',');
        fields.append("modifier").append(',');
        fields.append("modifytime").append(',');
        fields.append("auditdate").append(',');
        fields.append("auditor").append(',');
        fields.append("xreason").append(',');//变更原因
        fields.append("changetype").append(',');// 变更类型
        fields.append("changestatus").append(',');// 变更状态
        fields.append("org").append(',');
        fields.append("proorpurorg").append(',');

        //分录字段
        fields.append("entryentity").append('.').append("seqfield").append(',');// 行号
        fields.append("entryentity").append('.').append("material").append(',');// 物料
        fields.append("entryentity").append('.').append("seqfield").append(',');//行号
        fields.append("entryentity").append('.').append("srcbillnoentry").append(',');// 源单信息
        fields.append("entryentity").append('.').append("changeqty").append(',');// 变更数量
        fields.append("entryentity").append('.').append("changedate").append(',');// 变更日期
        fields.append("entryentity").append('.').append("changtracknumber").append(',');// 变更追踪号
        fields.append("entryentity").append('.').append("changsupplier").append(',');// 变更供应商

        fields.append("entryentity").append('.').append("configuredcode").append(',');// 配置代码
        fields.append("entryentity").append('.').append("unit");// 单位
        return fields.toString();
    }

    /**
     * 日志头赋值
     *
     * @param changeStatus
     * @param xplanOrderlog
     * @param planorderChangeBill
     */
    public static void dealXPlanOrderChangeLog(String changeStatus, DynamicObject xplanOrderlog, DynamicObject planorderChangeBill) {
        // Copies header values one to one: the bill's reason goes to xreason, and its sourceid and
        // sourceno go to srcbillid and srcbillno.
        xplanOrderlog.set("changestatus", changeStatus);
        xplanOrderlog.set("changetype", planorderChangeBill.getString("changetype"));
        xplanOrderlog.set("xbillid", planorderChangeBill.getPkValue());
        xplanOrderlog.set("xbillno", planorderChangeBill.get("billno"));
        xplanOrderlog.set("xreason", planorderChangeBill.get("reason"));

        xplanOrderlog.set("org", planorderChangeBill.get("org"));
        xplanOrderlog.set("proorpurorg", planorderChangeBill.get("proorpurorg"));
        xplanOrderlog.set("srcbillid", planorderChangeBill.get("sourceid"));
        xplanOrderlog.set("srcbillno", planorderChangeBill.get("sourceno"));
        xplanOrderlog.set("creator", planorderChangeBill.get("creator"));
        xplanOrderlog.set("createtime", planorderChangeBill.get("createtime"));
        xplanOrderlog.set("modifier", planorderChangeBill.get("modifier"));
        xplanOrderlog.set("modifytime", planorderChangeBill.get("modifytime"));
        xplanOrderlog.set("auditor", planorderChangeBill.get("auditor"));
        xplanOrderlog.set("auditdate", planorderChangeBill.get("auditdate"));
    }

    /**
     * Scans the entries in order and returns the first one whose source number equals the new
     * order's bill number, or, when isSplitOrder is true, the first one carrying the split-order
     * label. It returns null if nothing matches; billno must be non-null and isSplitOrder must not
     * be null.
     */
    public static DynamicObject getXPlanOrderLogEntry(DynamicObject newPlanOrder, DynamicObject xplanorderLog, Boolean isSplitOrder) {
        String splitNumber = ResManager.loadKDString("拆分订单", "XPlanOrderChangeLoghelper_1", "mmc-mrp-business", new Object[0]);
        String billNo = newPlanOrder.getString("billno");
        DynamicObjectCollection entryentity = xplanorderLog.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryentity) {
            String srcbillNo = entry.getString("srcbillnoentry");
            if (billNo.equals(srcbillNo)) {
                return entry;
            } else if (isSplitOrder && splitNumber.equals(srcbillNo)) {
                return entry;
            }
        }
        return null;
    }

}
