/*
 * Tests MRPInitHelper end to end. Each test makes new orgs and logs in. runInit then registers the
 * org's init items with initConfigData, runs the item of one type with initMrpData, and checks
 * that item's status, modifier and modify time. The tests then query the written entities for
 * counts, per-org ids, run types and templates, and calcPlans ties each calc plan to its business
 * plan.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class MRPInitHelperTest {
    /**
     * These are the four standard calc plan numbers; JSFA-QT is left out because only QTAlgoModule
     * writes it.
     */
    private static final Set<String> CALC_PLANS = Set.of("JSFA-Orignal", "JSFA-SP", "JSFA-SelectPlan", "JSFA-SelectMaterial");

    /** Registers the org's init items and runs the one of this type; returns the user who ran it. */
    private static long runInit(long orgId, String type) {
        // The login comes first so the run records this user, which the modifier assertion below
        // compares against.
        long userId = TestData.login();
        MRPInitHelper.initConfigData(orgId);
        // get(0) needs initConfigData to have registered this type.
        // initConfigDataRegistersEachPendingTypeOnce shows MTOStrategy is never registered, so
        // that type cannot go through runInit.
        long id = QueryServiceHelper.query("mrp_initdata", "id,inittype", new QFilter[] {new QFilter("org", "=", orgId),
            new QFilter("inittype", "=", type)}).get(0).getLong("id");
        // Only this item's id is passed, so only this one type runs.
        MRPInitHelper.initMrpData(orgId, List.of(id), 0L, "mrp");
        DynamicObject item = BusinessDataServiceHelper.loadSingle(id, "mrp_initdata");
        assertEquals("1", item.getString("initstatus"));
        assertEquals(userId, item.getLong("modifier_id"));
        assertNotNull(item.get("modifytime"));
        return userId;
    }

    /** Calc plan number to (its id, its business plan's id), of this org's plans. */
    private static Map<String, List<Long>> calcPlans(long orgId) {
        Map<String, List<Long>> plans = new HashMap<>();
        for (DynamicObject plan : QueryServiceHelper.query("mrp_calplanconfig",
            "id,number,entryentity.runtype runtype,entryentity.bizplan bizplan", TestData.eq("createorg", orgId))) {
            // The business plan is loaded through the entry row's bizplan id. It must belong to
            // the same org, carry the mirrored number (JSFA-SP gives YWFA-SP) and have fieldtype
            // "mrp".
            DynamicObject bizPlan = BusinessDataServiceHelper.loadSingle(plan.getLong("bizplan"), "mrp_businessplan");
            assertEquals(orgId, bizPlan.getLong("createorg_id"));
            assertEquals(plan.getString("number").replace("JSFA", "YWFA"), bizPlan.getString("number"));
            assertEquals("mrp", bizPlan.getString("fieldtype"));
            // Each value is [calc plan id, business plan id].
            plans.put(plan.getString("number"), List.of(plan.getLong("id"), plan.getLong("bizplan")));
        }
        return plans;
    }

    @Test
    void initConfigDataRegistersEachPendingTypeOnce() {
        long orgId = TestData.org();
        TestData.login();
        MRPInitHelper.initConfigData(orgId);
        // A second call must not add items: 8 of the 9 enum types, none of them MTOStrategy, all
        // still at status "0".
        MRPInitHelper.initConfigData(orgId);
        DynamicObjectCollection items = QueryServiceHelper.query("mrp_initdata", "inittype,initstatus",
            TestData.eq("org", orgId));
        assertEquals(8, items.size());
        for (DynamicObject item : items) {
            assertEquals("0", item.getString("initstatus"));
            assertNotEquals("MTOStrategy", item.getString("inittype"));
        }
    }

    @Test
    void algoModuleWritesCalcAndBusinessPlansPerOrgAndKeepsThemOnReload() {
        long first = TestData.org();
        long second = TestData.org();
        runInit(first, "AlgoModule");
        runInit(second, "AlgoModule");
        Map<String, List<Long>> firstPlans = calcPlans(first);
        Map<String, List<Long>> secondPlans = calcPlans(second);
        assertEquals(CALC_PLANS, firstPlans.keySet());
        assertEquals(CALC_PLANS, secondPlans.keySet());
        // The lists compare both ids together, so this passes when either the calc plan id or the
        // business plan id differs between the two orgs.
        for (String num : CALC_PLANS) {
            assertNotEquals(firstPlans.get(num), secondPlans.get(num));
        }
        DynamicObject bizPlan = BusinessDataServiceHelper.loadSingle(secondPlans.get("JSFA-SP").get(1), "mrp_businessplan");
        // The business plan template is filled with the plan's Chinese name.
        assertEquals("{\"cells\":[{\"r\":0,\"c\":0,\"v\":\"模拟业务计划\"}]}", bizPlan.getString("cellsdata_tag"));
        assertTrue(bizPlan.getString("xml_tag").contains("name=\"模拟业务计划\""));
        assertEquals("C", bizPlan.getString("status"));
        assertEquals("V1.0", bizPlan.getString("version"));
        // The algorithm registration is not per org, so two orgs still leave one row.
        assertEquals(1, TestData.count("mrp_algoregister", null));
        assertEquals(List.of("mrp_globalplan"), List.of(QueryServiceHelper.query("mrp_calplanconfig",
            "entryentity.runtype runtype", TestData.eq("id", secondPlans.get("JSFA-Orignal").get(0))).get(0)
            .getString("runtype")));

        // Running the same org again keeps the same ids, and the org still has 4 business plans.
        runInit(second, "AlgoModule");
        assertEquals(secondPlans, calcPlans(second));
        assertEquals(4, TestData.count("mrp_businessplan", TestData.eq("createorg", second)));
    }

    @Test
    void businessPlansTakeTheEnglishTemplatesInEnglish() {
        long orgId = TestData.org();
        // The language lives in the shared RequestContext, so the finally block restores zh_CN for
        // the tests that follow.
        RequestContext.get().setLang("en_US");
        try {
            runInit(orgId, "AlgoModule");
        } finally {
            RequestContext.get().setLang("zh_CN");
        }
        DynamicObject bizPlan = BusinessDataServiceHelper.loadSingle(calcPlans(orgId).get("JSFA-SelectPlan").get(1),
            "mrp_businessplan");
        assertEquals("{\"cells\":[{\"r\":0,\"c\":0,\"v\":\"Selected bills business plan\"}]}",
            bizPlan.getString("cellsdata_tag"));
        assertTrue(bizPlan.getString("xml_tag").contains("name=\"Selected bills business plan\""));
    }

    @Test
    void qtAlgoModuleWritesTheQtCalcAndBusinessPlan() {
        long orgId = TestData.org();
        // QTAlgoModule writes only JSFA-QT for this org, and its entry runs mrp_cps_runner.
        runInit(orgId, "QTAlgoModule");
        Map<String, List<Long>> plans = calcPlans(orgId);
        assertEquals(Set.of("JSFA-QT"), plans.keySet());
        assertEquals("mrp_cps_runner", QueryServiceHelper.query("mrp_calplanconfig", "entryentity.runtype runtype",
            TestData.eq("id", plans.get("JSFA-QT").get(0))).get(0).getString("runtype"));
    }

    @Test
    void eachOtherModuleWritesItsPresets() {
        long orgId = TestData.org();
        // Each type runs in turn on one org. Some runs also write shared entities, such as bill
        // field transfer with ResModule and the supply policies with PlanProgramModule.
        runInit(orgId, "ResModule");
        assertEquals(1, TestData.count("mrp_resourceregister_cf", TestData.eq("number", "MRP-RES")));
        assertEquals(1, TestData.count("mrp_billfieldtransfer", null));
        runInit(orgId, "QTResModule");
        assertEquals(1, TestData.count("mrp_resourceregister_cf", TestData.eq("number", "MRP-RES-QT")));
        runInit(orgId, "GrossDemand");
        assertEquals(1, TestData.count("mrp_grossdemand_define", TestData.eq("createorg", orgId)));
        runInit(orgId, "PlanProgramModule");
        assertEquals(1, TestData.count("mrp_planprogram", TestData.eq("createorg", orgId)));
        assertEquals(1, TestData.count("mrp_stocksupply_policy", null));
        assertEquals(1, TestData.count("mrp_definitionsupply", null));
        runInit(orgId, "ExceptionMsg");
        assertEquals(8, TestData.count("mrp_exceptiongroup", TestData.eq("createorg", orgId)));
        assertEquals(39, TestData.count("mrp_definitionexception", TestData.eq("createorg", orgId)));

        // A second org checks a per-org row's number, name and ctrlstrategy "7", and that its id
        // is not the preset id 6010.
        long other = TestData.org();
        runInit(other, "GrossDemand");
        DynamicObject gross = QueryServiceHelper.query("mrp_grossdemand_define", "id,number,name,ctrlstrategy",
            TestData.eq("createorg", other)).get(0);
        assertEquals(List.of("MRP-GD", "标准毛需求定义", "7"), List.of(gross.getString("number"), gross.getString("name"),
            gross.getString("ctrlstrategy")));
        assertNotEquals(6010L, gross.getLong("id"));
    }

    @Test
    void reserveServicePlansEachReservedMaterialOnce() {
        long orgId = TestData.org();
        long reserved = TestData.save("bd_material", "number", "M1").getLong("id");
        TestData.save("bd_material", "number", "M2");
        // Two reservations of one material, plus an unreserved M2, must give one net-change row
        // even after two runs, as NetChangeSynHelper keys rows by org and material.
        TestData.save("bd_reserverecord", "org", orgId, "material", reserved, "qty", 5);
        TestData.save("bd_reserverecord", "org", orgId, "material", reserved, "qty", 3);
        runInit(orgId, "ReserveService");
        runInit(orgId, "ReserveService");
        DynamicObjectCollection rows = QueryServiceHelper.query("mrp_netchange", "org,material", null);
        assertEquals(1, rows.size());
        assertEquals(List.of(orgId, reserved), List.of(rows.get(0).getLong("org"), rows.get(0).getLong("material")));
    }
}
