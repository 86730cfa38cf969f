/*
 * Seeds an organization's MRP base data: algorithm and calculation-plan setup, resource
 * registration, gross-demand definitions, plan programs and the exception-message catalogue.
 * initConfigData records one pending mrp_initdata row per init type, and initMrpData later
 * dispatches the chosen rows by type and then marks them done with a direct SQL update. initData
 * asks an InitDataConst for SQL batches keyed by record number and hands each number to
 * insertData. insertData either builds a per-organization copy from serialized resource data
 * (insertPrivateData) or queues the shared SQL after loading dependent entities (insertSharedData
 * and loopInsertValue). The three static collections are shared state: initLargeFile must fill
 * cellsdatas and xmls before plan records are built, and initializedEntity must be cleared before
 * a module so each entity's queued SQL runs once in that module.
 */
package kd.mmc.mrp.business.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.mmc.mrp.business.synnetchange.NetChangeSynHelper;
import kd.mmc.mrp.common.consts.InitDataConst;
import kd.mmc.mrp.common.consts.QTInitConst;
import kd.mmc.mrp.common.enums.InitContextEnum;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 生产计划基础数据初始化
 */
public class MRPInitHelper {
    private static final Log log = LogFactory.getLog(MRPInitHelper.class);
    private static final String MRP_INITDATA = "mrp_initdata";
    /**
     * Tag passed as the algo key to every QueryServiceHelper.queryDataSet call in this class.
     */
    private static final String algoKey = "MRPInitHelper";
    private static final String CREATEORG = "createorg";
    private static final String ISREDLIGHT = "isredlight";
    private static final String ISYELLOWLIGHT = "isyellowlight";
    private static final String ISGREENLIGHT = "isgreenlight";
    private static final String ISSHOW = "isshow";
    private static final String PRIORITY = "priority";
    private static final String MRP_EXCEPTIONGROUP = "mrp_exceptiongroup";
    private static final String MRP_DEFINITIONEXCEPTION = "mrp_definitionexception";
    private static final String NUMBER = "number";
    private static final String STATUS = "status";
    private static final String NAME = "name";
    private static final String ENABLE = "enable";
    private static final String CREATOR = "creator";
    private static final String CREATETIME = "createtime";
    private static final String CTRLSTRATEGY = "ctrlstrategy";
    private static final String ISVISIBLE = "isvisible";
    private static final String GROUP = "group";
    /**
     * Business-plan number ("YWFA-...") to a single text line read from a classpath resource under
     * a "bizCellStr" marker. initLargeFile refills it; getSql receives it, and insertPrivateData
     * copies the value into cellsdata_tag of the matching business plan.
     */
    private static final Map<String, String> cellsdatas = new HashMap<>(2);
    /**
     * Business-plan number to the serialized XML of a bizXml resource, filled by initLargeFile
     * beside cellsdatas and copied into xml_tag of the matching business plan; a value is "" when
     * the resource could not be read.
     */
    private static final Map<String, String> xmls = new HashMap<>(2);

    /**
     * Creates, in one save, an mrp_initdata row with initstatus "0" for each init type the
     * organization does not have yet. Example: if the enum holds A, B, C and MTOStrategy and the
     * organization already has a row for B, rows are created for A and C only. When every type
     * already exists, an empty array is saved.
     */
    public static void initConfigData(long orgId) {
        QFilter qFilter = new QFilter("org", "=", orgId);
        List<DynamicObject> list = new ArrayList<>(5);
        List<InitContextEnum> values = new ArrayList<>(Arrays.asList(InitContextEnum.values()));
        // MTOStrategy is dropped before the lookup, so this method never creates a row for it.
        values.remove(InitContextEnum.MTOStrategy);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, MRP_INITDATA, "inittype",
            new QFilter[] {qFilter}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Row types that fromName resolves to null are ignored; such a row does not stop
                // its type from being created again.
                InitContextEnum initEnum = InitContextEnum.fromName(row.getString("inittype"));
                if (initEnum != null) {
                    values.remove(initEnum);
                }
            }
        }
        // Only the types that no stored row matched are still in the list at this point.
        for (InitContextEnum initEnum : values) {
            DynamicObject data = BusinessDataServiceHelper.newDynamicObject(MRP_INITDATA);
            data.set("org", orgId);
            data.set(CREATETIME, new Date());
            data.set(CREATOR, RequestContext.get().getCurrUserId());
            // The row starts as pending. initMrpData sets finitstatus to '1' later through SQL,
            // not through this entity.
            data.set("initstatus", "0");
            data.set("inittype", initEnum.getName());
            data.set("inittext", initEnum.getValue());
            list.add(data);
        }
        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
    }

    /**
     * Runs each selected init row and then marks every given id as done. It is synchronized
     * because the module branches clear and refill the static maps and the initializedEntity set,
     * so overlapping runs through this method would otherwise see each other's state. An empty id
     * list returns at once, with no update. A blank appId falls back to "mrp", and that value is
     * written into the fieldtype of created plan records.
     */
    public static synchronized void initMrpData(long useOrgId, List<Long> ids, long calcId, String appId) {
        if (ids.isEmpty()) {
            return;
        }
        if (StringUtils.isBlank(appId)) {
            appId = "mrp";
        }
        // Ids with no matching row add no module here, yet they are still included in the status
        // update at the end.
        QFilter qFilter = new QFilter("id", "in", ids);
        List<InitContextEnum> initEnums = new ArrayList<>(ids.size());
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, MRP_INITDATA, "id,inittype",
            new QFilter[] {qFilter}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                InitContextEnum initEnum = InitContextEnum.fromName(row.getString("inittype"));
                if (initEnum != null) {
                    initEnums.add(initEnum);
                }
            }
        }

        // Types run in the order the DataSet returns the rows; duplicate rows of one type run that
        // module more than once.
        for (InitContextEnum initEnum : initEnums) {
            switch (initEnum) {
                case AlgoModule:
                    // Emptying the set lets executeSql run each entity's batched SQL once during
                    // this module. Without it, an entity already run in an earlier module would
                    // have its queued SQL skipped.
                    initializedEntity.clear();
                    // Has to run before the initData calls below, because getSql and
                    // insertPrivateData read the business-plan cell data and XML from the maps
                    // this fills.
                    initLargeFile();
                    // 已存在的计算方案不再初始化，其业务计划单独初始化
                    Set<String> removes = getNotInitCalcPlanNumbers(useOrgId);
                    if (!removes.isEmpty()) {
                        // The business plans are loaded on their own here because removed
                        // calculation-plan numbers never reach insertPrivateData, which is where a
                        // calculation plan creates and links its business plan.
                        initData(useOrgId, "mrp_businessplan", true, appId, true);
                    }
                    // 初始化运算方案配置、业务计划、算法注册
                    initData(useOrgId, "mrp_calplanconfig", true, removes, appId, true);
                    // Caches are cleared after the writes so filtered base-data lookups and use
                    // ranges for this organization see the new records; the three entities match
                    // the chain calc plan to business plan to algorithm register.
                    clearCache("mrp_calplanconfig", useOrgId);
                    clearCache("mrp_businessplan", useOrgId);
                    clearCache("mrp_algoregister", useOrgId);
                    break;
                case ResModule:
                    initializedEntity.clear();
                    // Resource registration has the default strategy "5", so its numbers follow
                    // the shared-data branch, which also loads mrp_billfieldtransfer; that is why
                    // both caches are cleared.
                    initData(useOrgId, "mrp_resourceregister_cf", true, appId, true);
                    clearCache("mrp_resourceregister_cf", useOrgId);
                    clearCache("mrp_billfieldtransfer", useOrgId);
                    break;
                case GrossDemand:
                    // initializedEntity is not cleared here, unlike the module cases, so
                    // executeSql runs this entity's queued SQL only if the entity is not already
                    // in that set.
                    initData(useOrgId, "mrp_grossdemand_define", true, appId, true);
                    clearCache("mrp_grossdemand_define", useOrgId);
                    break;
                case ExceptionMsg:
                    // Rebuilds the exception groups and definitions of this organization from
                    // scratch; see initException.
                    initException(useOrgId);
                    break;
                case ReserveService:
                    // This type writes no base data here; it only triggers the net-change sync
                    // work.
                    NetChangeSynHelper.doNetChangeSynWork();
                    break;
                case QTAlgoModule:
                    initializedEntity.clear();
                    initLargeFile();
                    // 已存在的计算方案不再初始化，其业务计划单独初始化
                    Set<String> qtRemoves = getQTNotInitCalcPlanNumbers(useOrgId);
                    if (!qtRemoves.isEmpty()) {
                        // QTInitConst supplies the SQL, ids and names in place of the default
                        // InitDataConst; this overload always passes isVersion true.
                        initData(useOrgId, "mrp_businessplan", true, appId, new QTInitConst());
                    }
                    // 初始化运算方案配置、业务计划、算法注册
                    initData(useOrgId, "mrp_calplanconfig", true, qtRemoves, appId, new QTInitConst(), true);
                    clearCache("mrp_calplanconfig", useOrgId);
                    clearCache("mrp_businessplan", useOrgId);
                    clearCache("mrp_algoregister", useOrgId);
                    break;
                case QTResModule:
                    initializedEntity.clear();
                    initData(useOrgId, "mrp_resourceregister_cf", true, appId, new QTInitConst());
                    clearCache("mrp_resourceregister_cf", useOrgId);
                    clearCache("mrp_billfieldtransfer", useOrgId);
                    break;
                case PlanProgramModule:
                    initializedEntity.clear();
                    // isVersion false leaves the "V1.0" version filter out when existing
                    // per-organization plan programs are looked up for reuse.
                    initData(useOrgId, "mrp_planprogram", true, appId, false);
                    clearCache("mrp_planprogram", useOrgId);
                    // A plan program loads resource registration, stock-supply policy and supply
                    // definitions as dependents, so their caches are cleared too.
                    clearCache("mrp_resourceregister_cf", useOrgId);
                    clearCache("mrp_billfieldtransfer", useOrgId);
                    clearCache("mrp_stocksupply_policy", useOrgId);
                    clearCache("mrp_definitionsupply", useOrgId);
                    break;
                default:
                    break;
            }
        }
        // All ids share one modifier and one timestamp, taken after every module has finished.
        long userId = RequestContext.get().getCurrUserId();
        Timestamp timestamp = new Timestamp(new Date().getTime());
        // Updates the table directly on the "scm" route rather than saving the mrp_initdata
        // entity.
        String updateSql =
            "update t_mrp_initdata set finitstatus = '1',fmodifierid = ?, fmodifytime = ? where fid = ?";
        List<Object[]> params = new ArrayList<>(ids.size());
        for (Object id : ids) {
            // Slots follow the placeholder order: modifier id, modify time, then the row id in the
            // where clause.
            Object[] p = new Object[3];
            p[2] = id;
            p[0] = userId;
            p[1] = timestamp;
            params.add(p);
        }
        DB.executeBatch(new DBRoute("scm"), updateSql, params);
    }

    /**
     * Reloads cell data and XML for the five business-plan numbers. Each number reads its own
     * resource: "YWFA-SP" uses "/init-data1" and "bizXml1". When InitDataConst.isEn_US() holds,
     * the "_en" marker and XML files are used. Clearing first drops values left by an earlier run
     * in another language. A cell value is null when its marker is not found.
     */
    private static void initLargeFile() {
        cellsdatas.clear();
        cellsdatas.put("YWFA-Orignal",
            getInitDataCache(InitDataConst.isEn_US() ? "bizCellStr_en" : "bizCellStr", "/init-data"));
        cellsdatas.put("YWFA-SP",
            getInitDataCache(InitDataConst.isEn_US() ? "bizCellStr_en" : "bizCellStr", "/init-data1"));
        cellsdatas.put("YWFA-SelectPlan",
            getInitDataCache(InitDataConst.isEn_US() ? "bizCellStr_en" : "bizCellStr", "/init-data2"));
        cellsdatas.put("YWFA-SelectMaterial",
            getInitDataCache(InitDataConst.isEn_US() ? "bizCellStr_en" : "bizCellStr", "/init-data3"));
        cellsdatas.put("YWFA-QT",
            getInitDataCache(InitDataConst.isEn_US() ? "bizCellStr_en" : "bizCellStr", "/init-data4"));
        xmls.clear();
        xmls.put("YWFA-Orignal", XmlToString("bizXml"));
        xmls.put("YWFA-SP", XmlToString("bizXml1"));
        xmls.put("YWFA-SelectPlan", XmlToString("bizXml2"));
        xmls.put("YWFA-SelectMaterial", XmlToString("bizXml3"));
        xmls.put("YWFA-QT", XmlToString("bizXml4"));
    }

    /**
     * Lists the calculation-plan numbers that are not initialized again because the organization
     * already has an audited (status "C"), enabled plan with an entry of the matching runtype.
     * Each of the four runtypes is one exists query and adds at most one number, so the set holds
     * 0 to 4 of "JSFA-Orignal", "JSFA-SP", "JSFA-SelectPlan" and "JSFA-SelectMaterial".
     */
    private static Set<String> getNotInitCalcPlanNumbers(long orgId) {
        Set<String> removeNumbers = new HashSet<>(4);
        QFilter globalFilter = new QFilter("entryentity.runtype", "=", "mrp_globalplan");
        QFilter simulationFilter = new QFilter("entryentity.runtype", "=", "mrp_simulation");
        QFilter selectPlanFilter = new QFilter("entryentity.runtype", "=", "mrp_selectbillplan");
        QFilter selectMaterialFilter = new QFilter("entryentity.runtype", "=", "mrp_selectmaterialplan");
        QFilter qFilter = new QFilter(CREATEORG, "=", orgId);
        qFilter.and(new QFilter(STATUS, "=", "C"));
        qFilter.and(new QFilter(ENABLE, "=", "1"));
        if (QueryServiceHelper.exists("mrp_calplanconfig", new QFilter[] {qFilter, globalFilter})) {
            removeNumbers.add("JSFA-Orignal");
        }
        if (QueryServiceHelper.exists("mrp_calplanconfig", new QFilter[] {qFilter, simulationFilter})) {
            removeNumbers.add("JSFA-SP");
        }
        if (QueryServiceHelper.exists("mrp_calplanconfig", new QFilter[] {qFilter, selectPlanFilter})) {
            removeNumbers.add("JSFA-SelectPlan");
        }
        if (QueryServiceHelper.exists("mrp_calplanconfig", new QFilter[] {qFilter, selectMaterialFilter})) {
            removeNumbers.add("JSFA-SelectMaterial");
        }
        return removeNumbers;
    }

    /**
     * Same check as getNotInitCalcPlanNumbers for the single runtype mrp_cps_runner, returning
     * either an empty set or {"JSFA-QT"}.
     */
    private static Set<String> getQTNotInitCalcPlanNumbers(long orgId) {
        Set<String> removeNumbers = new HashSet<>(4);
        QFilter cpsFilter = new QFilter("entryentity.runtype", "=", "mrp_cps_runner");
        QFilter qFilter = new QFilter(CREATEORG, "=", orgId);
        qFilter.and(new QFilter(STATUS, "=", "C"));
        qFilter.and(new QFilter(ENABLE, "=", "1"));
        if (QueryServiceHelper.exists("mrp_calplanconfig", new QFilter[] {qFilter, cpsFilter})) {
            removeNumbers.add("JSFA-QT");
        }
        return removeNumbers;
    }

    /**
     * Entity numbers whose batched SQL executeSql has already run since the last clear. It is
     * static and is cleared only by the module cases of initMrpData.
     */
    private static final Set<String> initializedEntity = new HashSet<>(2);

    /**
     * Public entry with no removed numbers and the default InitDataConst.
     */
    public static void initData(long orgId, String entity, boolean isReload, String appId, boolean isVersion) {
        initData(orgId, entity, isReload, Collections.emptySet(), appId, isVersion);
    }
    /**
     * Public entry for a caller-supplied InitDataConst such as QTInitConst; it always passes
     * isVersion true.
     */
    public static void initData(long orgId, String entity, boolean isReload, String appId, InitDataConst initDataConst) {
        initData(orgId, entity, isReload, Collections.emptySet(), appId, initDataConst, true);
    }
    private static void initData(long orgId, String entity, boolean isReload, Set<String> removeNumbers,
        String appId, boolean isVersion) {
        // Fills in the default InitDataConst for callers that did not pass one.
        initData(orgId, entity, isReload, removeNumbers, appId, new InitDataConst(), isVersion);
    }

    /**
     * Core loader for one entity. getSql yields number to (SQL statement to parameter rows).
     * Removed numbers are dropped, and each remaining number goes to insertData, which queues
     * statements into allSqls; executeSql then runs those batches once at the end. With isReload
     * every number is processed; without it, only numbers that have no record yet.
     */
    private static void initData(long orgId, String entity, boolean isReload, Set<String> removeNumbers,
        String appId, InitDataConst initDataConst, boolean isVersion) {
        // A blank entity returns before any query or write.
        if (StringUtils.isBlank(entity)) {
            return;
        }
        // The strategy drives both the SQL getSql builds and the isPrivate choice below. Example:
        // mrp_resourceregister_cf gets "5", so it takes the shared branch.
        String defaultctrlstrategy = getDefaultCtrlStrategy(entity);
        Map<String, Map<String, List<Object[]>>> initSql =
            initDataConst.getSql(entity, orgId, defaultctrlstrategy, cellsdatas, xmls, appId);
        for (String num : removeNumbers) {
            initSql.remove(num);
        }
        // Also returns when every number was removed, before org and user are loaded.
        if (initSql.isEmpty()) {
            return;
        }
        // The organization and user are read once and passed down to stamp org, creator and
        // modifier on per-organization copies.
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        Map<String, Map<String, List<Object[]>>> exeSqls = new HashMap<>(initSql.size());
        boolean isPrivate = StringUtils.equals(defaultctrlstrategy, "7");
        Map<String, Long> oldPrivateDataId = null;
        // On reload, isPrivate entities map each number to the id of an existing copy for this
        // organization, so insertPrivateData overwrites that record instead of creating another.
        if (isReload) {
            if (isPrivate) {
                oldPrivateDataId = getPrivateOldData(entity, initSql.keySet(), orgId, isVersion);
            }
            exeSqls.putAll(initSql);
        } else {
            // Without reload, a number is kept only if no record with that number exists; for
            // isPrivate entities the check is limited to this creating organization.
            for (Map.Entry<String, Map<String, List<Object[]>>> entry : initSql.entrySet()) {
                QFilter qFilter = new QFilter(NUMBER, "=", entry.getKey());
                if (isPrivate) {
                    qFilter.and(new QFilter(CREATEORG, "=", orgId));
                }
                if (!QueryServiceHelper.exists(entity, new QFilter[] {qFilter})) {
                    exeSqls.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Preset ids per number from InitDataConst. A number with no preset id gets 0L; in the
        // isPrivate branch insertPrivateData then returns 0 and builds nothing.
        Map<String, Long> idMap = initDataConst.getDataIds(entity);
        // Keyed by SQL statement, so parameter rows from every number share one batch per
        // statement; the linked map keeps the order in which statements were first queued.
        Map<String, List<Object[]>> allSqls = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<Object[]>>> entry : exeSqls.entrySet()) {
            Long id = idMap.getOrDefault(entry.getKey(), 0L);
            Long oldId = oldPrivateDataId != null ? oldPrivateDataId.get(entry.getKey()) : null;
            // Passing execute false makes insertData queue the statements into allSqls instead of
            // running them per number.
            insertData(isPrivate, isReload, entity, id, entry.getKey(), entry.getValue(), org, user,
                oldId, false, allSqls, appId, initDataConst);
        }
        // Runs the merged batches once for the entity, on the database route its metadata
        // declares, unless initializedEntity already holds the entity.
        executeSql(new DBRoute(getDbKey(entity)), allSqls, entity);
    }

    /**
     * Clears the base-data filter cache for the entity and organization and refreshes the use
     * range for that single organization.
     */
    private static void clearCache(String entity, Long useorgId) {
        BaseDataService baseDataService = new BaseDataService();
        baseDataService.clearBaseDataFilterCache(entity, useorgId);
        List<Long> orgIDList = new ArrayList<>(1);
        orgIDList.add(useorgId);
        BaseDataServiceHelper.refreshBaseDataUseRange(entity, orgIDList);
    }

    /**
     * Shorthand that always applies the "V1.0" version filter.
     */
    private static Map<String, Long> getPrivateOldData(String entity, Set<String> nums, Long orgId) {
        return getPrivateOldData(entity, nums, orgId, true);
    }

    /**
     * Maps number to id for records with those numbers created by the given organization, limited
     * to version "V1.0" when isVersion is set. If several rows share a number, the last one read
     * wins.
     */
    private static Map<String, Long> getPrivateOldData(String entity, Set<String> nums, Long orgId, boolean isVersion) {
        Map<String, Long> oldPrivateDataId = new HashMap<>(nums.size());
        QFilter qFilter = new QFilter(NUMBER, "in", nums);
        // 对数据隔离的实体加 org 过滤
        qFilter.and(new QFilter(CREATEORG, "=", orgId));
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(qFilter);
        if (isVersion){
            QFilter qFilterVersion = new QFilter("version", "=", "V1.0");
            qFilters.add(qFilterVersion);
        }
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entity, "number,id",
            qFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                oldPrivateDataId.put(row.getString(NUMBER), row.getLong("id"));
            }
        }
        return oldPrivateDataId;
    }

    /**
     * Handles one number. For isPrivate entities the per-organization copy is built only when a
     * record with the preset id already exists; otherwise the call goes to the shared branch.
     * There, insertSharedData decides whether the number's SQL is needed, and the SQL is either
     * run at once (execute) or merged into allSql. Returns the id of the per-organization copy, or
     * the preset id on the shared branch.
     */
    private static Long insertData(boolean isPrivate, boolean isReload, String entity, Long id, String num,
        Map<String, List<Object[]>> sql, DynamicObject org, DynamicObject user, Long oldId, boolean execute,
        Map<String, List<Object[]>> allSql, String appId, InitDataConst initDataConst) {
        Long result = id;
        if (isPrivate && QueryServiceHelper.exists(entity, new QFilter[] {new QFilter("id", "=", id)})) {
            // The returned id can differ from the preset one: it is an existing copy's id or a
            // newly generated id, or 0 when no copy is built.
            result = insertPrivateData(entity, id, num, org, user, oldId, isReload, appId, initDataConst);
        } else if (insertSharedData(entity, id, org, user, isReload, appId, initDataConst)) {
            if (execute) {
                // Used when the caller needs the record right away, as insertPrivateData does for
                // a calculation plan's business plan; the forced run bypasses the
                // initializedEntity check.
                executeSql(new DBRoute(getDbKey(entity)), sql, entity, execute);
            } else {
                for (Map.Entry<String, List<Object[]>> entry : sql.entrySet()) {
                    // Parameter rows of the same statement from several numbers are appended to
                    // one list, so executeSql issues one batch per statement.
                    List<Object[]> list =
                        allSql.computeIfAbsent(entry.getKey(), k -> new ArrayList<>(16));
                    list.addAll(entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * 初始化共享数据。
     *
     * @param entity
     *            实体
     * @param id
     *            数据ID
     * @param org
     *            当前 ORG
     * @param user
     *            当前用户
     * @param isReload
     *            是否重载数据
     * @param appId
     *            应用标识
     * @param initDataConst
     *            初始化数据常量
     * @return 是否需要执行初始化
     */
    private static boolean insertSharedData(String entity, Long id, DynamicObject org, DynamicObject user, boolean isReload, String appId, InitDataConst initDataConst) {
        // Without reload, an existing record with the preset id means nothing is queued and the
        // dependent entities are left untouched.
        if (!isReload && QueryServiceHelper.exists(entity, new QFilter[] {new QFilter("id", "=", id)})) {
            return false;
        }
        // 关联实体
        switch (entity) {
            // The calculation plan's dependents are loaded with strategy "7", so its business
            // plans go through the isPrivate branch, while the other dependents use "5". Each
            // loopInsertValue runs its own SQL before the caller's queued SQL.
            case "mrp_calplanconfig":
                loopInsertValue("mrp_businessplan", "7", org, user, isReload, appId, initDataConst);
                break;
            case "mrp_businessplan":
                loopInsertValue("mrp_algoregister", "5", org, user, isReload, appId, initDataConst);
                break;
            case "mrp_resourceregister_cf":
                loopInsertValue("mrp_billfieldtransfer", "5", org, user, isReload, appId, initDataConst);
                break;
            case "mpdm_manustrategy_group":
                loopInsertValue("mpdm_manustrategy", "5", org, user, isReload, appId, initDataConst);
                break;
            case "mrp_planprogram":
                loopInsertValue("mrp_resourceregister_cf", "5", org, user, isReload, appId, initDataConst);
                loopInsertValue("mrp_stocksupply_policy", "5", org, user, isReload, appId, initDataConst);
                loopInsertValue("mrp_definitionsupply", "5", org, user, isReload, appId, initDataConst);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Default form that honours initializedEntity and does not force a run.
     */
    private static void executeSql(DBRoute dbRoute, Map<String, List<Object[]>> sql, String entity) {
        executeSql(dbRoute, sql, entity, false);
    }

    private static void executeSql(DBRoute dbRoute, Map<String, List<Object[]>> sql, String entity, boolean execute) {
        // add is evaluated first, so the entity is recorded even when execute forces the run.
        // Example: in one module every business plan calls loopInsertValue for mrp_algoregister;
        // the first call runs its SQL and the later calls skip it until initMrpData clears the
        // set.
        if (initializedEntity.add(entity) || execute) {
            for (Map.Entry<String, List<Object[]>> entry : sql.entrySet()) {
                // Each key is one SQL statement and its value holds the parameter rows for the
                // batch.
                DB.executeBatch(dbRoute, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Loads every number of a dependent entity under the given strategy. It asks getSql and
     * getDataIds for the entity, gathers existing copies when the strategy is "7", sends each
     * number through insertData with execute false, and runs the merged batches at the end. A null
     * org gives organization id 0 for the SQL and the lookups.
     */
    private static void loopInsertValue(String entity, String ctrl, DynamicObject org, DynamicObject user,
        boolean isReload, String appId, InitDataConst initDataConst) {
        Long orgId = org == null ? 0L : org.getLong("id");
        Map<String, Map<String, List<Object[]>>> bizSqls =
            initDataConst.getSql(entity, orgId, ctrl, cellsdatas, xmls, appId);
        Map<String, Long> bizIds = initDataConst.getDataIds(entity);
        boolean isPrivate = StringUtils.equals("7", ctrl);
        Map<String, Long> oldPrivateDataId = null;
        if (isPrivate) {
            // Existing copies are looked up with the "V1.0" version filter, since the
            // three-argument form always applies it.
            oldPrivateDataId = getPrivateOldData(entity, bizSqls.keySet(), orgId);
        } else {
            // An empty map keeps the lookup below null-free on the shared branch.
            oldPrivateDataId = new HashMap<>(0);
        }
        Map<String, List<Object[]>> allSqls = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<Object[]>>> entry : bizSqls.entrySet()) { // 根据编号循环初始化
            insertData(isPrivate, isReload, entity, bizIds.get(entry.getKey()), entry.getKey(), entry.getValue(), org, user,
                oldPrivateDataId.get(entry.getKey()), false, allSqls, appId, initDataConst);
        }
        executeSql(new DBRoute(getDbKey(entity)), allSqls, entity);
    }

    /**
     * Builds or refreshes one per-organization record from a serialized template. Only four
     * entities have a template; any other entity, or a missing or non-positive preset id, returns
     * 0 without writing. The template is deserialized with the entity's metadata and cloned.
     * Entity-specific fields and dependents are then filled in, and the ownership and audit fields
     * are stamped. The record is saved only on reload or when it is new.
     */
    private static Long insertPrivateData(String entity, Long id, String num, DynamicObject org,
        DynamicObject user, Long oldId, boolean isReload, String appId, InitDataConst initDataConst) {
        Long newId = 0L;
        if (id == null || id <= 0L) {
            return newId;
        }
        Long orgId = org == null ? 0L : org.getLong("id");
        Long userId = user == null ? 0L : user.getLong("id");
        String base64 = "";
        switch (entity){
            case "mrp_calplanconfig":
                // Example: number "JSFA-SP" reads the "calcPlanBase64Cache" line from
                // "/init-data1".
                base64 = getInitDataCache("calcPlanBase64Cache", getDataFileName4EntityNumber(num));
                break;
            case "mrp_businessplan":
                base64 = getInitDataCache("bizBase64Cache", getDataFileName4EntityNumber(num));
                break;
            case "mrp_grossdemand_define":
                // Gross-demand definitions and plan programs always read their template from
                // "/init-data", whatever the number.
                base64 = getInitDataCache("grossCache", "/init-data");
                break;
            case "mrp_planprogram":
                base64 = getInitDataCache("planprogramCache", "/init-data");
                break;
            default:
                return newId;
        }
            ORM orm = ORM.create();
            MainEntityType dt =
                MetadataServiceHelper.getDataEntityType(entity);
            Object[] deserialize =
                DynamicObjectSerializeUtil.deserialize(base64, dt);
            // The clone is what gets edited and saved, not the deserialized object.
            DynamicObject newData = (DynamicObject)OrmUtils.clone(deserialize[0], dt, true, true);
            boolean isSave = false;
            // An existing copy keeps its id; otherwise a new id is generated and isSave forces the
            // save even without reload.
            if (oldId != null && oldId > 0L) {
                newId = oldId;
            } else {
                newId = orm.genLongId(dt);
                isSave = true;
            }
            if (StringUtils.equalsIgnoreCase(entity, "mrp_calplanconfig")) {
                LocaleString name = initDataConst.getName4EntityNumber(num);
                newData.set(NAME, name);
                // Builds or reuses the matching business plan first with execute true, so it
                // exists and can be loaded as the calculation plan's bizplan. Example: "JSFA-SP"
                // creates "YWFA-SP". The recursive call goes through insertData with strategy "7".
                Map<String, Long> bizIds = initDataConst.getDataIds("mrp_businessplan");
                Map<String, Map<String, List<Object[]>>> bizSqls = initDataConst.getSql("mrp_businessplan", orgId, "7",
                    cellsdatas, xmls, appId);
                String bizNum = getBizNum4CalcNum(num);
                Set<String> bizNums = new HashSet<>(1);
                bizNums.add(bizNum);
                Map<String, Long> oldPrivateDataId =
                    getPrivateOldData("mrp_businessplan", bizNums, orgId);
                Long bizId = insertData(true, isReload, "mrp_businessplan", bizIds.get(bizNum), bizNum,
                    bizSqls.get(bizNum), org, user, oldPrivateDataId.get(bizNum), true, Collections.emptyMap(),
                    appId, initDataConst);
                newData.set("fieldtype", appId);
                DynamicObjectCollection entryentity =
                    newData.getDynamicObjectCollection("entryentity");
                // Only the first entry is linked to the business plan; with no entries the
                // calculation plan is saved without a link.
                if (entryentity.size() > 0) {
                    DynamicObject entry = entryentity.get(0);
                    entry.set("bizplan", BusinessDataServiceHelper.loadSingle(bizId, "mrp_businessplan"));
                    entry.set("bizplan_id", bizId);
                }
            } else if (StringUtils.equalsIgnoreCase(entity, "mrp_businessplan")) {
                LocaleString name = initDataConst.getName4EntityNumber(num);
                newData.set(NAME, name);
                newData.set("fieldtype", appId);
                // The maps are keyed by the number stored in the template, not by num; a blank
                // value leaves the template's field as it was.
                String xml = xmls.get(newData.getString(NUMBER));
                if (StringUtils.isNotBlank(xml)) {
                    newData.set("xml_tag", xml);
                }
                String cellsdata = cellsdatas.get(newData.getString(NUMBER));
                if (StringUtils.isNotBlank(cellsdata)) {
                    newData.set("cellsdata_tag", cellsdata);
                }
                // Algorithm registrations are shared dependents of every business plan;
                // initializedEntity lets only the first of these calls in a module run their SQL.
                loopInsertValue("mrp_algoregister", "5", org, user, isReload, appId, initDataConst);
            } else if (StringUtils.equalsIgnoreCase(entity, "mrp_planprogram")) {
                loopInsertValue("mrp_resourceregister_cf", "5", org, user, isReload, appId, initDataConst);
                loopInsertValue("mrp_stocksupply_policy", "5", org, user, isReload, appId, initDataConst);
                loopInsertValue("mrp_definitionsupply", "5", org, user, isReload, appId, initDataConst);
            }
            Date nowTime = new Date();
            // masterid is set equal to id, so the copy is its own master record.
            newData.set("masterid", newId);
            newData.set("id", newId);
            newData.set("createorg_id", orgId);
            newData.set("org_id", orgId);
            newData.set("org", org);
            newData.set(CREATEORG, org);
            // Always "7", whatever strategy the caller used for this entity.
            newData.set(CTRLSTRATEGY, "7");
            newData.set("creator_id", userId);
            newData.set("modifier_id", userId);
            newData.set(CREATOR, user);
            newData.set("modifier", user);
            newData.set(CREATETIME, nowTime);
            newData.set("modifytime", nowTime);
            // Deleting the id first makes the save write a fresh record whether or not one already
            // existed under that id.
            if (isReload || isSave) {
                DeleteServiceHelper.delete(entity, new QFilter[] {new QFilter("id", "=", newId)});
                Object[] objs = SaveServiceHelper.save(new DynamicObject[] {newData});
                // The saved object's id is taken when the save returns one; otherwise the chosen
                // id is returned.
                if (objs.length > 0 && objs[0] instanceof DynamicObject) {
                    newId = ((DynamicObject)objs[0]).getLong("id");
                }
            }
        return newId;
    }

    /**
     * Maps a calculation-plan number to its business-plan number, ignoring case: "jsfa-qt" gives
     * "YWFA-QT". Any other input, null included, falls back to "YWFA-Orignal".
     */
    private static String getBizNum4CalcNum(String calcNum) {
        if (StringUtils.equalsIgnoreCase("JSFA-Orignal", calcNum)) {
            return "YWFA-Orignal";
        } else if (StringUtils.equalsIgnoreCase("JSFA-SP", calcNum)) {
            return "YWFA-SP";
        } else if (StringUtils.equalsIgnoreCase("JSFA-SelectPlan", calcNum)) {
            return "YWFA-SelectPlan";
        } else if (StringUtils.equalsIgnoreCase("JSFA-SelectMaterial", calcNum)) {
            return "YWFA-SelectMaterial";
        } else if (StringUtils.equalsIgnoreCase("JSFA-QT", calcNum)) {
            return  "YWFA-QT";
        } else {
            return "YWFA-Orignal";
        }
    }

    /**
     * A calculation plan and its business plan share one resource file, so "JSFA-SelectPlan" and
     * "YWFA-SelectPlan" both give "/init-data2". Unknown numbers use "/init-data".
     */
    private static String getDataFileName4EntityNumber(String num){
        if (StringUtils.equalsIgnoreCase(num, "JSFA-Orignal") || StringUtils.equalsIgnoreCase(num, "YWFA-Orignal")) {
            return "/init-data";
        }else if (StringUtils.equalsIgnoreCase(num, "JSFA-SP") || StringUtils.equalsIgnoreCase(num, "YWFA-SP")) {
            return "/init-data1";
        }else if (StringUtils.equalsIgnoreCase(num, "JSFA-SelectPlan") || StringUtils.equalsIgnoreCase(num, "YWFA-SelectPlan")) {
            return "/init-data2";
        }else if (StringUtils.equalsIgnoreCase(num, "JSFA-SelectMaterial") || StringUtils.equalsIgnoreCase(num, "YWFA-SelectMaterial")) {
            return "/init-data3";
        }else if (StringUtils.equalsIgnoreCase(num, "JSFA-QT") || StringUtils.equalsIgnoreCase(num, "YWFA-QT")) {
            return "/init-data4";
        }else {
            return "/init-data";
        }
    }

    /**
     * Exactly four entities get "7"; every other entity, dependents included, gets "5". initData
     * treats "7" as the isPrivate branch.
     */
    private static String getDefaultCtrlStrategy(String entity) {
        String defaultctrlstrategy;
        switch (entity) {
            case "mrp_calplanconfig":
            case "mrp_businessplan":
            case "mrp_grossdemand_define":
            case "mrp_planprogram":
                defaultctrlstrategy = "7";
                break;
            default:
                defaultctrlstrategy = "5";
                break;
        }
        return defaultctrlstrategy;
    }

    /**
     * Looks up the DB route key from the entity's metadata, so each entity's SQL runs on its own
     * database.
     */
    private static String getDbKey(String entity) {
        return ORM.create().getDataEntityType(entity).getDBRouteKey();
    }

    /**
     * Reads a classpath resource as lines and returns the line right after the first line equal to
     * key, or null if none matches. The last line can never be a marker because nothing follows
     * it. Example: lines "bizCellStr", "abc", "bizCellStr_en", "def" with key "bizCellStr_en"
     * return "def". On an IOException the error is logged and the lines read so far are searched.
     * The reader uses the platform default charset.
     */
    private static String getInitDataCache(String key, String filePath) {
        InputStream in = MRPInitHelper.class.getResourceAsStream(filePath);
        List<String> strs = new ArrayList<>(6);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                strs.add(line);
            }
        } catch (IOException e) {
            log.error(e);
        }
        for (int i = 0; i < strs.size() - 1; i++) {
            if (StringUtils.equals(key, strs.get(i))) {
                return strs.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Parses a bizXml resource with dom4j and returns its serialized form. Example: "bizXml2"
     * reads "/bizXml2.xml", or "/bizXml2_en.xml" under isEn_US. Any exception, including a failed
     * parse, is logged and yields "".
     */
    private static String XmlToString(String fileName) {
        SAXReader saxReader = new SAXReader();
        String xmlString = "";
        try (InputStream input = MRPInitHelper.class.getResourceAsStream(InitDataConst.isEn_US() ? "/" + fileName + "_en.xml" : "/" + fileName + ".xml")) {
            Document document = saxReader.read(input);
            xmlString = document.asXML();
        } catch (Exception e) {
            log.error(e);
            xmlString = "";
        }
        return xmlString;
    }

    /**
     * Replaces this organization's exception catalogue. All groups and definitions it created are
     * deleted first, so any edits to them are lost. Then eight groups are saved, numbered 1 to 8
     * in list order, followed by 39 definitions that point at those saved groups. The filter cache
     * is cleared after each save under the entity number joined with the organization id.
     */
    public static void initException(Object createOrgId) {
        DeleteServiceHelper.delete(MRP_EXCEPTIONGROUP,
            new QFilter[] {new QFilter("createorg.id", "=", createOrgId)});
        DeleteServiceHelper.delete(MRP_DEFINITIONEXCEPTION,
            new QFilter[] {new QFilter("createorg.id", "=", createOrgId)});
        List<LocaleString> groupList = new ArrayList<>();
        groupList.add(ResManager.getLocaleString("过去日期开始", "MRPInitHelper_0", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("过去日期结束", "MRPInitHelper_1", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("BOM例外", "MRPInitHelper_2", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("库存例外", "MRPInitHelper_3", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("物料替代", "MRPInitHelper_4", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("排程例外", "MRPInitHelper_5", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("新创建计划", "MRPInitHelper_6", "mmc-mrp-business"));
        groupList.add(ResManager.getLocaleString("数据例外", "MRPInitHelper_7", "mmc-mrp-business"));
        DynamicObject[] groupEntities = new DynamicObject[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            DynamicObject groupObj = BusinessDataServiceHelper.newDynamicObject(MRP_EXCEPTIONGROUP);
            // Numbers follow list position: the third entry ("BOM例外") gets number 3.
            groupObj.set(NUMBER, i + 1);
            groupObj.set(NAME, groupList.get(i));
            groupObj.set(STATUS, "C");
            groupObj.set(ENABLE, "1");
            groupObj.set(CREATOR, RequestContext.get().getUserId());
            groupObj.set(CREATETIME, new Date());
            groupObj.set(CREATEORG, createOrgId);
            groupObj.set(CTRLSTRATEGY, "7");
            groupEntities[i] = groupObj;
        }
        // Groups are saved before the definitions, which hold references to these saved objects.
        SaveServiceHelper.save(groupEntities);
        String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
        // Example: organization id 100 gives the key "mrp_exceptiongroup100".
        String key = MRP_EXCEPTIONGROUP + createOrgId;
        BaseDataCtrlCacheMrg.clearCache(type, key);
        // The size matches the switch cases 0 to 38; each index gets one fixed definition.
        DynamicObject[] exceptionEntities = new DynamicObject[39];
        for (int i = 0; i < exceptionEntities.length; i++) {
            DynamicObject exceptionObj =
                BusinessDataServiceHelper.newDynamicObject(MRP_DEFINITIONEXCEPTION);
            exceptionObj.set(CREATEORG, createOrgId);
            exceptionObj.set(ISVISIBLE, "1");
            exceptionObj.set(STATUS, "C");
            exceptionObj.set(CREATOR, RequestContext.get().getUserId());
            exceptionObj.set(ENABLE, "1");
            exceptionObj.set(CREATETIME, new Date());
            exceptionObj.set(CTRLSTRATEGY, "7");
            switch (i) {
                // In every case exactly one of the red, yellow and green flags is "1", isshow is
                // "1", and priority equals index plus one.
                case 0:
                    exceptionObj.set(GROUP, groupEntities[0]);
                    exceptionObj.set(NUMBER, "10");
                    exceptionObj.set(NAME, ResManager
                        .getLocaleString("新增计划开始日期在过去。", "MRPInitHelper_8", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 1);
                    break;
                // The first two groups each get two definitions numbered by tens: 10 and 11 here,
                // then 20 and 21.
                case 1:
                    exceptionObj.set(GROUP, groupEntities[0]);
                    exceptionObj.set(NUMBER, "11");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("过去的开始日期。", "MRPInitHelper_9", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 2);
                    break;
                case 2:
                    exceptionObj.set(GROUP, groupEntities[1]);
                    exceptionObj.set(NUMBER, "20");
                    exceptionObj.set(NAME, ResManager
                        .getLocaleString("新增计划结束日期在过去。", "MRPInitHelper_10", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 3);
                    break;
                case 3:
                    exceptionObj.set(GROUP, groupEntities[1]);
                    exceptionObj.set(NUMBER, "21");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("过去的结束日期。", "MRPInitHelper_11", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 4);
                    break;
                // Definitions 30 and 31 go to the third group, whose number is 3.
                case 4:
                    exceptionObj.set(GROUP, groupEntities[2]);
                    exceptionObj.set(NUMBER, "30");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("不存在制造BOM。", "MRPInitHelper_12", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 5);
                    break;
                case 5:
                    exceptionObj.set(GROUP, groupEntities[2]);
                    exceptionObj.set(NUMBER, "31");
                    exceptionObj.set(NAME, ResManager.getLocaleString("没有制造BOM被系统选定，检查BOM的当前时间是否有效。",
                        "MRPInitHelper_13", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 6);
                    break;
                // Index 6 starts the fourth group (40 to 42) and the first yellow-light
                // definitions.
                case 6:
                    exceptionObj.set(GROUP, groupEntities[3]);
                    exceptionObj.set(NUMBER, "40");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("超出最高库存量。", "MRPInitHelper_14", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 7);
                    break;
                case 7:
                    exceptionObj.set(GROUP, groupEntities[3]);
                    exceptionObj.set(NUMBER, "41");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("低于安全库存。", "MRPInitHelper_15", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 8);
                    break;
                case 8:
                    exceptionObj.set(GROUP, groupEntities[3]);
                    exceptionObj.set(NUMBER, "42");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("安全库存减少。", "MRPInitHelper_16", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 9);
                    break;
                // The fifth group holds only number 50.
                case 9:
                    exceptionObj.set(GROUP, groupEntities[4]);
                    exceptionObj.set(NUMBER, "50");
                    exceptionObj.set(NAME, ResManager.getLocaleString("终止物料部分被后续物料替代。",
                        "MRPInitHelper_17", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 10);
                    break;
                // The sixth group holds numbers 60 to 64; index 13 (number 63) is green and the
                // rest are yellow.
                case 10:
                    exceptionObj.set(GROUP, groupEntities[5]);
                    exceptionObj.set(NUMBER, "60");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("建议提前。", "MRPInitHelper_18", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 11);
                    break;
                case 11:
                    exceptionObj.set(GROUP, groupEntities[5]);
                    exceptionObj.set(NUMBER, "61");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("建议延后。", "MRPInitHelper_19", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 12);
                    break;
                case 12:
                    exceptionObj.set(GROUP, groupEntities[5]);
                    exceptionObj.set(NUMBER, "62");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("建议取消。", "MRPInitHelper_20", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 13);
                    break;
                case 13:
                    exceptionObj.set(GROUP, groupEntities[5]);
                    exceptionObj.set(NUMBER, "63");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("依计划排程。", "MRPInitHelper_21", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 14);
                    break;
                case 14:
                    exceptionObj.set(GROUP, groupEntities[5]);
                    exceptionObj.set(NUMBER, "64");
                    exceptionObj.set(NAME, ResManager.getLocaleString("订单建议被修改。", "MRPInitHelper_22",
                            "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 15);
                    break;
                // Index 15 (number 70, priority 16) is the only definition in the seventh group;
                // its message key MRPInitHelper_46 is outside the running key sequence.
                case 15:
                    exceptionObj.set(GROUP, groupEntities[6]);
                    exceptionObj.set(NUMBER, "70");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("新创建计划。", "MRPInitHelper_46", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 16);
                    break;
                // From index 16 on, every definition goes to the eighth group, with numbers 80 to
                // 102 rising by one per index.
                case 16:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "80");
                    exceptionObj.set(NAME, ResManager.getLocaleString("供应组织为空，将供应组织设置为需求组织。",
                        "MRPInitHelper_23", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 17);
                    break;
                case 17:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "81");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("需求组织不匹配异常。", "MRPInitHelper_24", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 18);
                    break;
                case 18:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "82");
                    exceptionObj.set(NAME, ResManager.getLocaleString("超出计算范围，仅产生协同计划订单供应。",
                        "MRPInitHelper_25", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 19);
                    break;
                case 19:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "83");
                    exceptionObj.set(NAME, ResManager.getLocaleString("需求单据组织超出计算范围。",
                        "MRPInitHelper_26", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 20);
                    break;
                case 20:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "84");
                    exceptionObj.set(NAME, ResManager.getLocaleString("需求时间超出计算范围。",
                        "MRPInitHelper_27", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 21);
                    break;
                case 21:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "85");
                    exceptionObj.set(NAME, ResManager.getLocaleString("供应单据组织超出计算范围。",
                        "MRPInitHelper_28", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 22);
                    break;
                case 22:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "86");
                    exceptionObj.set(NAME, ResManager.getLocaleString("供应时间超出计算范围。",
                        "MRPInitHelper_29", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 23);
                    break;
                case 23:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "87");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("BOM已经失效。", "MRPInitHelper_30", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 24);
                    break;
                case 24:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "88");
                    exceptionObj.set(NAME, ResManager.getLocaleString("相关需求物料属性不存在。",
                        "MRPInitHelper_31", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 25);
                    break;
                case 25:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "89");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("内协组织死循环。", "MRPInitHelper_32", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 26);
                    break;
                case 26:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "90");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("未找到物料计划信息。", "MRPInitHelper_33", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 27);
                    break;
                case 27:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "91");
                    exceptionObj.set(NAME, ResManager.getLocaleString("内协件需求组织不能等于供应组织。",
                        "MRPInitHelper_34", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 28);
                    break;
                case 28:
                    // Index 28 (number 92) is the first green definition in the eighth group; 93,
                    // 94, 99 and 100 are also green.
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "92");
                    exceptionObj.set(NAME, ResManager.getLocaleString("供应数据因为安全库存调整。",
                        "MRPInitHelper_35", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 29);
                    break;
                case 29:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "93");
                    exceptionObj.set(NAME, ResManager.getLocaleString("未设置转换率的三品仓库物料。",
                        "MRPInitHelper_36", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 30);
                    break;
                case 30:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "94");
                    exceptionObj.set(NAME, ResManager.getLocaleString("需求日期因为安全库存提前。",
                        "MRPInitHelper_37", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 31);
                    break;
                case 31:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "95");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("未找到制造策略。", "MRPInitHelper_38", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 32);
                    break;
                case 32:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "96");
                    exceptionObj.set(NAME, ResManager.getLocaleString("未找到库存水位信息。",
                        "MRPInitHelper_39", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 33);
                    break;
                case 33:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "97");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("计划方式超出计算范围。", "MRPInitHelper_40", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 34);
                    break;
                case 34:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "98");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("库存水位占用。", "MRPInitHelper_41", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "1");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 35);
                    break;
                case 35:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "99");
                    exceptionObj.set(NAME, ResManager.getLocaleString("整单调整策略，不调整的供应富余量。",
                        "MRPInitHelper_42", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 36);
                    break;
                case 36:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "100");
                    exceptionObj.set(NAME, ResManager.getLocaleString("需求被计算范围外供应占用。",
                        "MRPInitHelper_43", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "0");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "1");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 37);
                    break;
                case 37:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "101");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("仓库超出计算范围。", "MRPInitHelper_44", "mmc-mrp-business"));
                    // The last two definitions, numbers 101 and 102, are red like 80, 81 and 83 in
                    // this group.
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 38);
                    break;
                case 38:
                    exceptionObj.set(GROUP, groupEntities[7]);
                    exceptionObj.set(NUMBER, "102");
                    exceptionObj.set(NAME,
                        ResManager.getLocaleString("计划范围超出计算范围。", "MRPInitHelper_45", "mmc-mrp-business"));
                    exceptionObj.set(ISREDLIGHT, "1");
                    exceptionObj.set(ISYELLOWLIGHT, "0");
                    exceptionObj.set(ISGREENLIGHT, "0");
                    exceptionObj.set(ISSHOW, "1");
                    exceptionObj.set(PRIORITY, 39);
                    break;
            }
            // Every slot is filled because each index from 0 to 38 has a case.
            exceptionEntities[i] = exceptionObj;
        }
        // One save for all 39 definitions, after the group save.
        SaveServiceHelper.save(exceptionEntities);
        // Reuses the filter-cache type with the definitions' own key, such as
        // "mrp_definitionexception100" for organization 100.
        key = MRP_DEFINITIONEXCEPTION + createOrgId;
        BaseDataCtrlCacheMrg.clearCache(type, key);
    }
}
