/*
 * Holds the preset MRP data in static tables filled once in the static block: entity to preset
 * number to id, number to name, and calc plan to its entry row. getSql turns one entity's presets
 * into delete-then-insert statements with their parameters for a given org. getSql finds presets
 * only through the instance method getDataIds, so a subclass such as QTInitConst swaps the preset
 * set by overriding that one method. Names are localized through ResManager, with the Chinese text
 * as the default.
 */
package kd.mmc.mrp.common.consts;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

/**
 * MRP初始化预置数据
 */
public class InitDataConst {
    private static final String CALPLAN = "mrp_calplanconfig";
    private static final String BIZPLAN = "mrp_businessplan";
    /** The entities kept per org: their presets are the templates that other orgs clone. */
    private static final Set<String> PRIVATE_ENTITIES =
        new HashSet<>(Arrays.asList(CALPLAN, BIZPLAN, "mrp_grossdemand_define", "mrp_planprogram"));
    /** Entity to (preset number to preset id); an entry row's id is its plan's id plus one. */
    private static final Map<String, Map<String, Long>> DATA_IDS = new HashMap<>();
    /** Preset number to name. */
    private static final Map<String, String> NAMES = new HashMap<>();
    /** Calc plan number to the run type and business plan of its entry row. */
    private static final Map<String, String[]> CALC_PLAN_ENTRIES = new HashMap<>();

    static {
        // Ids rise by 10 within an entity and by 1000 from one entity to the next. getSql gives a
        // calc plan's entry row that plan's id plus one, so 1010 gives 1011.
        preset(DATA_IDS, CALPLAN, "JSFA-Orignal", 1010L, "标准运算方案");
        preset(DATA_IDS, CALPLAN, "JSFA-SP", 1020L, "模拟运算方案");
        preset(DATA_IDS, CALPLAN, "JSFA-SelectPlan", 1030L, "选单运算方案");
        preset(DATA_IDS, CALPLAN, "JSFA-SelectMaterial", 1040L, "选物料运算方案");
        // Business plan numbers mirror the calc plan numbers (JSFA-SP and YWFA-SP), and
        // CALC_PLAN_ENTRIES links each pair.
        preset(DATA_IDS, BIZPLAN, "YWFA-Orignal", 2010L, "标准业务计划");
        preset(DATA_IDS, BIZPLAN, "YWFA-SP", 2020L, "模拟业务计划");
        preset(DATA_IDS, BIZPLAN, "YWFA-SelectPlan", 2030L, "选单业务计划");
        preset(DATA_IDS, BIZPLAN, "YWFA-SelectMaterial", 2040L, "选物料业务计划");
        preset(DATA_IDS, "mrp_algoregister", "MRP-ALGO", 3010L, "MRP运算算法");
        preset(DATA_IDS, "mrp_resourceregister_cf", "MRP-RES", 4010L, "MRP资源注册");
        preset(DATA_IDS, "mrp_billfieldtransfer", "MRP-BFT", 5010L, "MRP单据字段转换");
        preset(DATA_IDS, "mrp_grossdemand_define", "MRP-GD", 6010L, "标准毛需求定义");
        preset(DATA_IDS, "mrp_planprogram", "MRP-PP", 7010L, "标准计划方案");
        preset(DATA_IDS, "mrp_stocksupply_policy", "MRP-SSP", 8010L, "标准库存供应策略");
        preset(DATA_IDS, "mrp_definitionsupply", "MRP-DS", 9010L, "标准供应定义");
        // The second value is a business plan number that getSql resolves through getDataIds, so
        // JSFA-Orignal's entry points at 2010. JSFA-QT has no preset in DATA_IDS; it reaches
        // getSql only through QTInitConst, whose getDataIds supplies 1050 and resolves YWFA-QT to
        // 2050.
        CALC_PLAN_ENTRIES.put("JSFA-Orignal", new String[] {"mrp_globalplan", "YWFA-Orignal"});
        CALC_PLAN_ENTRIES.put("JSFA-SP", new String[] {"mrp_simulation", "YWFA-SP"});
        CALC_PLAN_ENTRIES.put("JSFA-SelectPlan", new String[] {"mrp_selectbillplan", "YWFA-SelectPlan"});
        CALC_PLAN_ENTRIES.put("JSFA-SelectMaterial", new String[] {"mrp_selectmaterialplan", "YWFA-SelectMaterial"});
        CALC_PLAN_ENTRIES.put("JSFA-QT", new String[] {"mrp_cps_runner", "YWFA-QT"});
    }

    /**
     * The LinkedHashMap keeps the listed order, so getSql emits presets in that order. NAMES is
     * one map shared by every preset map, so a repeated number replaces both the earlier id in its
     * map and the earlier name.
     */
    protected static void preset(Map<String, Map<String, Long>> dataIds, String entity, String number, long id,
        String name) {
        dataIds.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(number, id);
        NAMES.put(number, name);
    }

    /**
     * This is an exact match, so any language tag other than "en_US" counts as not English.
     */
    public static boolean isEn_US() {
        return "en_US".equals(RequestContext.get().getLang());
    }

    /**
     * Preset number to (SQL to rows of parameters): each preset row is deleted, then inserted with
     * its preset id and entry rows, so a reload can run the SQL again. An entity without presets
     * gives an empty map.
     */
    public Map<String, Map<String, List<Object[]>>> getSql(String entity, long orgId, String ctrlstrategy,
        Map<String, String> cellsdatas, Map<String, String> xmls, String appId) {
        Map<String, Map<String, List<Object[]>>> sqls = new LinkedHashMap<>();
        // The table name comes from the entity name, so mrp_calplanconfig writes to
        // t_mrp_calplanconfig.
        String table = "t_" + entity;
        long userId = RequestContext.get().getCurrUserId();
        // One timestamp and one user id serve every row of the call.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Map.Entry<String, Long> preset : getDataIds(entity).entrySet()) {
            String num = preset.getKey();
            long id = preset.getValue();
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("fid", id);
            values.put("fnumber", num);
            values.put("fname", getName4EntityNumber(num).getLocaleValue());
            values.put("fstatus", "C");
            values.put("fenable", "1");
            values.put("fcreateorgid", orgId);
            values.put("fctrlstrategy", ctrlstrategy);
            // Only per-org entities get a version, a master id equal to their own id, the org, and
            // the creator, modifier and times.
            if (PRIVATE_ENTITIES.contains(entity)) {
                values.put("fversion", "V1.0");
                values.put("fmasterid", id);
                values.put("forgid", orgId);
                values.put("fcreatorid", userId);
                values.put("fmodifierid", userId);
                values.put("fcreatetime", now);
                values.put("fmodifytime", now);
            }
            if (CALPLAN.equals(entity) || BIZPLAN.equals(entity)) {
                values.put("ffieldtype", appId);
            }
            if (BIZPLAN.equals(entity)) {
                // xmls and cellsdatas are read only for business plans, keyed by preset number. A
                // number that is missing inserts null.
                values.put("fxml_tag", xmls.get(num));
                values.put("fcellsdata_tag", cellsdatas.get(num));
            }
            // Each preset gets its own map from SQL text to rows of parameters; adding the same
            // text twice adds a second parameter row.
            Map<String, List<Object[]>> sql = new LinkedHashMap<>();
            addSql(sql, "delete from " + table + " where fid = ?", id);
            // The columns and the "?" marks both come from the same LinkedHashMap, so they line
            // up. A shared entity has 7 columns, a calc plan 15 and a business plan 17.
            addSql(sql, "insert into " + table + " (" + String.join(",", values.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
            String[] entry = CALC_PLAN_ENTRIES.get(num);
            // For example, JSFA-SP (1020) gets entry row 1021 with sequence 1, run type
            // mrp_simulation and business plan 2020. A business plan number missing from
            // getDataIds would insert a null plan id.
            if (CALPLAN.equals(entity) && entry != null) {
                addSql(sql, "delete from t_mrp_calplanconfig_entryentity where fid = ?", id);
                addSql(sql, "insert into t_mrp_calplanconfig_entryentity (fentryid,fid,fseq,fruntype,fbizplanid) "
                    + "values (?,?,?,?,?)", id + 1, id, 1, entry[0], getDataIds(BIZPLAN).get(entry[1]));
            }
            sqls.put(num, sql);
        }
        return sqls;
    }

    /**
     * The varargs array becomes one parameter row, appended under its SQL text.
     */
    private static void addSql(Map<String, List<Object[]>> sql, String text, Object... params) {
        sql.computeIfAbsent(text, k -> new ArrayList<>(1)).add(params);
    }

    /**
     * Preset number to preset id, for every number that getSql gives.
     */
    public Map<String, Long> getDataIds(String entity) {
        // An unknown entity gets an empty map, so getSql returns an empty map for it.
        return DATA_IDS.getOrDefault(entity, Collections.emptyMap());
    }

    /**
     * A number with no name falls back to the number itself as the default text. The resource key
     * is "InitDataConst_" followed by the number.
     */
    public LocaleString getName4EntityNumber(String num) {
        return ResManager.getLocaleString(NAMES.getOrDefault(num, num), "InitDataConst_" + num, "mmc-mrp-common");
    }
}
