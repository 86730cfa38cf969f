package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.MainEntityType.Field;
import kd.bos.orm.ORM;

/**
 * Stand-in for the ERP platform's business data service (stubs/): new objects of an entity, and
 * loads by id (null when no row has it). It caches nothing, so a load "from cache" reads the store.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(MainEntityType.get(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return ORM.create().load(entity, Field.toLong(pk));
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }
}
