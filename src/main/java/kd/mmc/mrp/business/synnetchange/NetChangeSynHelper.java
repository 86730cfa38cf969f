/*
 * Gives every org and material pair that has a reservation but no net-change row exactly one new
 * mrp_netchange row. It first gathers the pairs already present, then scans bd_reserverecord and
 * collects the new rows. All new rows are saved in a single call at the end.
 */
package kd.mmc.mrp.business.synnetchange;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 净改变同步
 */
public class NetChangeSynHelper {
    private static final String MRP_NETCHANGE = "mrp_netchange";

    /**
     * Every org and material that holds a reservation and has no net-change row yet gets one, so
     * the next net-change run plans it.
     */
    public static void doNetChangeSynWork() {
        // Each key is org + "/" + material, so org 12 with material 34 gives "12/34". The slash
        // keeps pairs such as 1/23 and 12/3 apart.
        Set<String> planned = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(MRP_NETCHANGE, "org,material", null)) {
            planned.add(row.getLong("org") + "/" + row.getLong("material"));
        }
        List<DynamicObject> netChanges = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_reserverecord", "org,material", null)) {
            // Set.add returns false for a key that is already there. Pairs that are already
            // planned, and a second reservation of the same pair, are skipped, so two reservations
            // of one material give one row.
            if (planned.add(row.getLong("org") + "/" + row.getLong("material"))) {
                DynamicObject netChange = BusinessDataServiceHelper.newDynamicObject(MRP_NETCHANGE);
                netChange.set("org", row.getLong("org"));
                netChange.set("material", row.getLong("material"));
                netChange.set("createtime", new Date());
                netChanges.add(netChange);
            }
        }
        SaveServiceHelper.save(netChanges.toArray(new DynamicObject[0]));
    }
}
