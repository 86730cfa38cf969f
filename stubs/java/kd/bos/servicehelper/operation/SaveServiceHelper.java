package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

/**
 * Stand-in for the ERP platform's save service (stubs/): new objects and entry rows get their ids in
 * place, a saved object replaces the rows of its id, and the saved objects are returned.
 */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            ORM.create().save(obj);
        }
        return objs;
    }
}
