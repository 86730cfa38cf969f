/*
 * Tests how a change-log object is built from a change bill (mrp_xplanorder) and the plan order
 * (mrp_planorder) it changes. The instance fields save fresh base data for each test. order and
 * bill then save an order and a bill with fixed numbers, dates, track numbers and suppliers, and
 * only the quantities and change type vary. The log's entry rows hold texts that the tests compare
 * as lists, where a change shows as "old -> new" and a quantity change carries an arrow.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class XPlanOrderChangeLoghelperTest {
    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so these records
     * are saved again for every test. Their numbers repeat between tests, while their ids differ.
     */
    private final DynamicObject material = TestData.save("bd_material", "number", "M1");
    private final DynamicObject unit = TestData.save("bd_measureunits", "number", "PCS");
    private final DynamicObject oldSupplier = TestData.save("bd_supplier", "number", "S1");
    private final DynamicObject newSupplier = TestData.save("bd_supplier", "number", "S2");
    private final DynamicObject org = TestData.save("bos_org", "number", "ORG1");
    private final DynamicObject user = TestData.save("bos_user", "number", "U1");
    private final DynamicObject editor = TestData.save("bos_user", "number", "U2");

    /**
     * qty goes to orderqty and dropQty to dropqty. The available date 2027-01-10, track number T1
     * and supplier S1 are the old values the log shows.
     */
    private DynamicObject order(int qty, int dropQty) {
        return TestData.save("mrp_planorder", "billno", "PO-1", "material", material, "orderqty", qty, "dropqty", dropQty,
            "availabledate", Date.valueOf("2027-01-10"), "tracknumber", "T1", "supplier", oldSupplier, "unit", unit,
            "configuredcode", "CFG");
    }

    /**
     * The bill carries the new values (date 2027-02-01, track T2, supplier S2). Its modifier is a
     * different user from its creator and auditor, so a copied modifier_id can be told apart.
     */
    private DynamicObject bill(String changetype, int changeQty) {
        return TestData.save("mrp_xplanorder", "billno", "XPO-1", "changetype", changetype, "reason", "推迟",
            "org", org, "proorpurorg", org, "sourceid", 42L, "sourceno", "PO-1", "material", material, "unit", unit,
            "configuredcode", "CFG", "changeqty", changeQty, "changedate", Date.valueOf("2027-02-01"),
            "changtracknumber", "T2", "changsupplier", newSupplier, "creator", user, "modifier", editor, "auditor", user,
            "auditdate", Date.valueOf("2027-01-05"));
    }

    /**
     * The five texts are read in a fixed order so that one list comparison checks a whole row.
     */
    private static List<String> texts(DynamicObject entry) {
        return List.of(entry.getString("srcbillnoentry"), entry.getString("changeqty"), entry.getString("changedate"),
            entry.getString("changtracknumber"), entry.getString("changsupplier"));
    }

    @Test
    void aPartialChangeSplitsTheOrderIntoTwoEntries() {
        DynamicObject bill = bill("A", 30);
        // The first argument "B" is expected back as the log's changestatus, and the bill's
        // changetype "A" as its changetype.
        DynamicObject log = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill, order(100, 0));

        DynamicObjectCollection entries = log.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        // Worked example: 30 is moved out of an order of 100 with nothing dropped. The order's own
        // row shows 100 -> 70, keeps its date and supplier, and changes the track number. The
        // second row is the new part, going from 0 to 30 with the bill's date, track number and
        // supplier.
        assertEquals(List.of("PO-1", "100 -> 70↓", "2027/01/10", "T1 -> T2", "S1"), texts(entries.get(0)));
        assertEquals(List.of("拆分订单", "0 -> 30↑", "2027/01/10 -> 2027/02/01", "T1 -> T2", "S1 -> S2"),
            texts(entries.get(1)));
        assertEquals("M1", entries.get(1).getDynamicObject("material").getString("number"));
        assertEquals("PCS", entries.get(1).getDynamicObject("unit").getString("number"));
        assertEquals(List.of("B", "A", "XPO-1", "推迟", "PO-1"), List.of(log.getString("changestatus"),
            log.getString("changetype"), log.getString("xbillno"), log.getString("xreason"), log.getString("srcbillno")));
        // Base-data values are compared through the _id properties, which give the referenced
        // record's id.
        assertEquals(bill.getLong("id"), log.getLong("xbillid"));
        assertEquals(42L, log.getLong("srcbillid"));
        assertEquals(org.getLong("id"), log.getLong("proorpurorg_id"));
        assertEquals(editor.getLong("id"), log.getLong("modifier_id"));
        assertEquals(Date.valueOf("2027-01-05"), log.get("auditdate"));
    }

    @Test
    void whetherAChangeSplitsFollowsTheReleasedAndRemainingQuantity() {
        // A change of 100 against an order of 100 with nothing dropped is expected to give one
        // row. That row keeps the quantity text "100" and shows the date, track and supplier
        // changes.
        List<DynamicObject> whole = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("A", 100), order(100, 0))
            .getDynamicObjectCollection("entryentity");
        assertEquals(1, whole.size());
        assertEquals(List.of("PO-1", "100", "2027/01/10 -> 2027/02/01", "T1 -> T2", "S1 -> S2"), texts(whole.get(0)));

        // With 30 of 100 dropped, leaving 70, a type "A" change of 70 is still expected to split
        // into two rows. A type "B" change of 30 is expected to give one row.
        assertEquals(2, XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("A", 70), order(100, 30))
            .getDynamicObjectCollection("entryentity").size());
        assertEquals(1, XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("B", 30), order(100, 30))
            .getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void aCancelShowsTheOrderGoingToZero() {
        // Type "C" is expected to show the whole order going from 50 to 0, whatever the bill's
        // quantity of 30, and to leave date, track number and supplier as the old values.
        DynamicObject entry = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("C", 30), order(50, 0))
            .getDynamicObjectCollection("entryentity").get(0);
        assertEquals(List.of("PO-1", "50 -> 0↓", "2027/01/10", "T1", "S1"), texts(entry));
    }

    @Test
    void aBillWithoutChangeTypeIsRefused() {
        // The bill with an empty change type is saved first, so the exception is expected from
        // building the log, not from saving.
        assertThrows(KDBizException.class,
            () -> XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("", 30), order(100, 0)));
    }

    @Test
    void fixedFieldsComeFromThePlanOrder() {
        // The entry comes from an unsaved log object, so only the fields this call fills from the
        // order are checked.
        DynamicObject entry = TestData.create("mrp_xplanorderlog").getDynamicObjectCollection("entryentity").addNew();
        XPlanOrderChangeLoghelper.xPlanOrderChangeLog(entry, order(100, 0));
        assertEquals(List.of("PO-1", "CFG", "M1", "PCS"), List.of(entry.getString("srcbillnoentry"),
            entry.getString("configuredcode"), entry.getDynamicObject("material").getString("number"),
            entry.getDynamicObject("unit").getString("number")));
    }

    @Test
    void theEntryOfANewOrderIsFoundByBillNoOrAsTheSplitRow() {
        DynamicObject log = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("A", 30), order(100, 0));
        DynamicObjectCollection entries = log.getDynamicObjectCollection("entryentity");
        // order(1, 0) is a new order, but its bill number PO-1 is expected to pick the first row.
        // assertSame checks that the row object itself is returned, not an equal copy.
        assertSame(entries.get(0), XPlanOrderChangeLoghelper.getXPlanOrderLogEntry(order(1, 0), log, false));
        // PO-2 matches no row. With the flag true the split row is expected, and with it false
        // null is expected.
        DynamicObject newOrder = TestData.create("mrp_planorder", "billno", "PO-2");
        assertSame(entries.get(1), XPlanOrderChangeLoghelper.getXPlanOrderLogEntry(newOrder, log, true));
        assertNull(XPlanOrderChangeLoghelper.getXPlanOrderLogEntry(newOrder, log, false));
    }

    @Test
    void savedLogsComeBackWithTheSelectList() {
        DynamicObject log = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill("A", 30), order(100, 0));
        // The log must be saved before it can be queried by its id.
        SaveServiceHelper.save(new DynamicObject[] {log});

        // The query returns one row per entry row, each repeating the header fields. Entry columns
        // are named with the prefix entryentity., and get(1) assumes the entry order is kept.
        DynamicObjectCollection rows = QueryServiceHelper.query("mrp_xplanorderlog",
            XPlanOrderChangeLoghelper.getSelectXPlanOrderRLogFields(), TestData.eq("id", log.getLong("id")));
        assertEquals(2, rows.size());
        DynamicObject split = rows.get(1);
        assertEquals(List.of("XPO-1", "A", "拆分订单", "0 -> 30↑", "S1 -> S2"), List.of(split.getString("xbillno"),
            split.getString("changetype"), split.getString("entryentity.srcbillnoentry"),
            split.getString("entryentity.changeqty"), split.getString("entryentity.changsupplier")));
        // Base-data columns come back from the query as ids, so they are compared with getLong
        // against the saved records' ids.
        assertEquals(material.getLong("id"), split.getLong("entryentity.material"));
        assertEquals(org.getLong("id"), split.getLong("org"));
    }
}
