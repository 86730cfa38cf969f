/*
 * Walks the MRP helpers once, in a fixed order, and prints what they leave behind. It first sets
 * the request language and the current user in RequestContext. It then saves sample users, two
 * orgs, a planner group, a material, two suppliers, a plan order, a change bill against that order
 * and a reservation. Those saved objects feed the calls that follow: planner lookups, a failure
 * message, a change log built from the bill and the order, and per-org init runs through
 * MRPInitHelper. Results are read back with QueryServiceHelper and written by print, which shows
 * any referenced object by its number.
 */
package kd.mmc.mrp.example;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.mmc.mrp.business.helper.MRPInitHelper;
import kd.mmc.mrp.business.helper.MessageServiceHelper;
import kd.mmc.mrp.business.helper.PlanOperatorGroupHelper;
import kd.mmc.mrp.business.helper.XPlanOrderChangeLoghelper;
import kd.mmc.mrp.common.consts.QTInitConst;

/**
 * Plays the host of the MRP helpers on the stand-in platform: sets the request context, saves a
 * few objects through the save service, calls each helper and prints what came back.
 */
public class MrpExample {
    public static void main(String[] args) {
        // The language is set before anything runs because InitDataConst.isEn_US and
        // getName4EntityNumber read it from this same RequestContext when presets are written.
        RequestContext.get().setLang("zh_CN");
        DynamicObject planner = save("bos_user", "number", "U001", "name", "张计划");
        DynamicObject notifier = save("bos_user", "number", "U002", "name", "李通知");
        // From here on the planner is the current user; InitDataConst.getSql stamps this id as
        // creator and modifier on the per-org presets it writes.
        RequestContext.get().setCurrUserId(planner.getLong("id"));
        DynamicObject org1 = save("bos_org", "number", "ORG1", "name", "一号工厂");
        DynamicObject org2 = save("bos_org", "number", "ORG2", "name", "二号工厂");
        long orgId1 = org1.getLong("id");
        long orgId2 = org2.getLong("id");
        // The group is built with create rather than save because its member row has to be added
        // before the single save call below.
        DynamicObject group = create("bd_operatorgroup", "number", "PG01", "name", "计划组", "operatorgrouptype", "JHZ",
            "enable", "1", "createorg", org1, "ctrlstrategy", "7");
        DynamicObject member = group.getDynamicObjectCollection("entryentity").addNew();
        member.set("operator", planner);
        member.set("invalid", false);
        SaveServiceHelper.save(new DynamicObject[] {group});
        DynamicObject unit = save("bd_measureunits", "number", "PCS", "name", "个");
        DynamicObject material = save("bd_material", "number", "M001", "name", "轴承");
        DynamicObject oldSupplier = save("bd_supplier", "number", "S001", "name", "甲供应商");
        DynamicObject newSupplier = save("bd_supplier", "number", "S002", "name", "乙供应商");
        // The plan order carries the original values (quantity 100, track number T1, the first
        // supplier) that the change bill's fields are compared against.
        DynamicObject order = save("mrp_planorder", "billno", "PO-001", "material", material, "orderqty", 100,
            "availabledate", Date.valueOf("2027-01-10"), "tracknumber", "T1", "supplier", oldSupplier, "unit", unit);
        // For type "A", XPlanOrderLogConst maps changeqty, changedate, changtracknumber and
        // changsupplier onto the order's orderqty, availabledate, tracknumber and supplier. That
        // is why each of those four values differs here: 100 becomes 30, T1 becomes T2, and the
        // supplier moves from S001 to S002.
        DynamicObject bill = save("mrp_xplanorder", "billno", "XPO-001", "changetype", "A", "reason", "客户推迟",
            "org", org1, "proorpurorg", org1, "sourceid", order.getLong("id"), "sourceno", "PO-001", "material", material,
            "unit", unit, "changeqty", 30, "changedate", Date.valueOf("2027-02-01"), "changtracknumber", "T2",
            "changsupplier", newSupplier, "creator", planner, "auditor", planner);
        // A reservation for org1 and the material is the kind of row that NetChangeSynHelper reads
        // from bd_reserverecord to create a net-change row.
        save("bd_reserverecord", "org", org1, "material", material, "qty", 5);

        System.out.println("planners of every org: " + PlanOperatorGroupHelper.getOperatorUserByGroup());
        System.out.println("planners that ORG2 may use: " + PlanOperatorGroupHelper.getOperatorUserByGroup(orgId2));

        // The arguments are the calc-run number, the orgs, each org's notifier user ids, each
        // org's org object, and the failure type. MessageServiceHelperTest calls it in the same
        // order.
        MessageServiceHelper.sendMessage("MRP-0001", Collections.singleton(orgId1),
            Collections.singletonMap(orgId1, Set.of(notifier.getLong("id"))), Collections.singletonMap(orgId1, org1), "B");
        System.out.println("message sent: " + MessageCenterServiceHelper.getSentMessages());

        // The log is built from the change bill and its source order. The loop below prints the
        // listed fields of every entry row, and a supplier shows as its number.
        DynamicObject log = XPlanOrderChangeLoghelper.makeUpXPlanorderChangeLog("B", bill, order);
        System.out.println("change log of " + log.getString("xbillno") + ":");
        for (DynamicObject entry : log.getDynamicObjectCollection("entryentity")) {
            print(entry, "srcbillnoentry", "changeqty", "changedate", "changtracknumber", "changsupplier");
        }
        // This is a blank entry row of a new log object, so the next call can fill it from the
        // plan order alone.
        DynamicObject fixed = BusinessDataServiceHelper.newDynamicObject("mrp_xplanorderlog")
            .getDynamicObjectCollection("entryentity").addNew();
        XPlanOrderChangeLoghelper.xPlanOrderChangeLog(fixed, order);
        System.out.print("fixed fields from the plan order: ");
        print(fixed, "srcbillnoentry", "material", "unit");
        System.out.print("entry of the split order: ");
        // This order is never saved and holds only a bill number; it serves as the source order
        // when the split entry is built.
        DynamicObject newOrder = create("mrp_planorder", "billno", "PO-002");
        print(XPlanOrderChangeLoghelper.getXPlanOrderLogEntry(newOrder, log, true), "srcbillnoentry", "changeqty");
        // The log is saved only after the in-memory checks, then read back using the helper's own
        // list of select fields.
        SaveServiceHelper.save(new DynamicObject[] {log});
        System.out.println("saved change log rows:");
        for (DynamicObject row : QueryServiceHelper.query("mrp_xplanorderlog",
            XPlanOrderChangeLoghelper.getSelectXPlanOrderRLogFields(), null)) {
            print(row, "xbillno", "changetype", "entryentity.srcbillnoentry", "entryentity.changeqty", "entryentity.material");
        }

        // Both orgs go through the same steps: register the init items, run all of them, reprint
        // their status, then count the rows they left for that org.
        for (long orgId : new long[] {orgId1, orgId2}) {
            MRPInitHelper.initConfigData(orgId);
            // The ids come from the query made before the run, so initMrpData receives every item
            // registered for the org.
            List<Long> ids = new ArrayList<>();
            System.out.println("init items of org " + orgId + ":");
            for (DynamicObject row : initItems(orgId)) {
                ids.add(row.getLong("id"));
                print(row, "inittype", "inittext", "initstatus");
            }
            // "mrp" ends up as the fieldtype of the calc and business plans; calcPlans in
            // MRPInitHelperTest asserts this value.
            MRPInitHelper.initMrpData(orgId, ids, 0L, "mrp");
            System.out.println("after initMrpData of org " + orgId + ":");
            for (DynamicObject row : initItems(orgId)) {
                print(row, "inittype", "initstatus", "modifier");
            }
            System.out.println("calc plans of org " + orgId + ":");
            for (DynamicObject row : QueryServiceHelper.query("mrp_calplanconfig",
                "id,number,name,entryentity.runtype runtype,entryentity.bizplan bizplan", orgFilter(orgId))) {
                print(row, "id", "number", "name", "runtype", "bizplan");
            }
            // These are per-org entities, so each count uses orgFilter on createorg.
            for (String entity : new String[] {"mrp_businessplan", "mrp_grossdemand_define", "mrp_planprogram",
                "mrp_exceptiongroup", "mrp_definitionexception"}) {
                System.out.println(entity + " of org " + orgId + ": "
                    + QueryServiceHelper.query(entity, "id", orgFilter(orgId)).size() + " rows");
            }
        }
        // These entities are not kept per org, and getSql deletes then reinserts them under fixed
        // preset ids, so they are counted across all orgs with no filter.
        for (String entity : new String[] {"mrp_algoregister", "mrp_resourceregister_cf", "mrp_billfieldtransfer",
            "mrp_stocksupply_policy", "mrp_definitionsupply", "mrp_netchange"}) {
            System.out.println(entity + ": " + QueryServiceHelper.query(entity, "id", null).size() + " rows");
        }
        MRPInitHelper.initData(orgId2, "mrp_grossdemand_define", true, "mrp", true);
        // Passing a QTInitConst makes getDataIds return MRP-RES-QT with id 4020 for this entity,
        // instead of the standard MRP-RES.
        MRPInitHelper.initData(orgId2, "mrp_resourceregister_cf", true, "mrp", new QTInitConst());
        System.out.println("resource registrations after the QT initData: "
            + QueryServiceHelper.query("mrp_resourceregister_cf", "number", null).size() + " rows");
        // This is the second initException call for org2. MRPInitDataTest expects the repeat to
        // still leave 8 groups and 39 definitions.
        MRPInitHelper.initException(orgId2);
        System.out.println("exception groups and definitions of org " + orgId2 + " after a second initException: "
            + QueryServiceHelper.query("mrp_exceptiongroup", "id", orgFilter(orgId2)).size() + ", "
            + QueryServiceHelper.query("mrp_definitionexception", "id", orgFilter(orgId2)).size());
    }

    /**
     * The values alternate property name and value, so ("number", "U001", "name", "x") sets two
     * properties. An odd count makes values[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject create(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    /**
     * Returns the same object it saved, and main reads the id from it right after each save.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = create(entity, values);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /**
     * Init items are filtered on "org", while the config entities are filtered on "createorg" in
     * orgFilter.
     */
    private static List<DynamicObject> initItems(long orgId) {
        return QueryServiceHelper.query("mrp_initdata", "id,inittype,inittext,initstatus,modifier",
            new QFilter[] {new QFilter("org", "=", orgId)});
    }

    private static QFilter[] orgFilter(long orgId) {
        return new QFilter[] {new QFilter("createorg", "=", orgId)};
    }

    /**
     * A null object prints property=null for every property, and a referenced DynamicObject prints
     * its number, so a supplier shows as S002.
     */
    private static void print(DynamicObject obj, String... properties) {
        StringBuilder line = new StringBuilder("  ");
        for (String property : properties) {
            Object value = obj == null ? null : obj.get(property);
            line.append(property).append('=')
                .append(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value).append("  ");
        }
        System.out.println(line);
    }
}
