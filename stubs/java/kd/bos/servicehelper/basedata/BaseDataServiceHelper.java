package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the ERP platform's base-data service (stubs/): an org may use the base data shared
 * to all (control strategy "5") and its own.
 */
public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("ctrlstrategy", "=", "5").or(new QFilter("createorg", "=", orgId));
    }

    public static void refreshBaseDataUseRange(String entity, List<Long> orgIds) {
        // the stand-in keeps no use range: the filter above reads the data itself
    }
}
