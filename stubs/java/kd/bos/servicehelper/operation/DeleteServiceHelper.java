package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the ERP platform's delete service (stubs/): removes the matched rows and their entries.
 */
public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return ORM.create().delete(entity, filters);
    }
}
