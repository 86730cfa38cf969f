/*
 * Tests the two initData overloads and initException, each against a new org from TestData with a
 * logged-in user. Results are checked by counting rows under a filter.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.common.consts.QTInitConst;

class MRPInitDataTest {
    @Test
    void initDataWritesOneEntitysPresetsThroughBothOverloads() {
        long orgId = TestData.org();
        TestData.login();
        // With QTInitConst the registration takes the QT number. The next assertion also expects
        // one bill-field-transfer row after this single call.
        MRPInitHelper.initData(orgId, "mrp_resourceregister_cf", true, "mrp", new QTInitConst());
        assertEquals(1, TestData.count("mrp_resourceregister_cf", TestData.eq("number", "MRP-RES-QT")));
        assertEquals(1, TestData.count("mrp_billfieldtransfer", null));
        // The plan program is written for this org, and the assertion after it expects one
        // stock-supply-policy row as well.
        MRPInitHelper.initData(orgId, "mrp_planprogram", false, "mrp", false);
        assertEquals(1, TestData.count("mrp_planprogram", TestData.eq("createorg", orgId)));
        assertEquals(1, TestData.count("mrp_stocksupply_policy", null));
    }

    @Test
    void initExceptionReplacesTheOrgsSet() {
        long orgId = TestData.org();
        TestData.login();
        MRPInitHelper.initException(orgId);
        // Calling it twice and still finding 8 groups and 39 definitions shows that a second call
        // leaves the same set instead of adding rows.
        MRPInitHelper.initException(orgId);
        assertEquals(8, TestData.count("mrp_exceptiongroup", TestData.eq("createorg", orgId)));
        assertEquals(39, TestData.count("mrp_definitionexception", TestData.eq("createorg", orgId)));
        // Definition "102" is expected in group "8" with priority 39, the last of the 39, and with
        // isredlight "1".
        DynamicObject last = QueryServiceHelper.query("mrp_definitionexception", "group.id grp,priority,isredlight",
            TestData.eq("number", "102")).get(0);
        DynamicObject group = QueryServiceHelper.query("mrp_exceptiongroup", "id,number", TestData.eq("id",
            last.getLong("grp"))).get(0);
        assertEquals("8", group.getString("number"));
        assertEquals(39, last.get("priority"));
        assertEquals("1", last.getString("isredlight"));
    }
}
