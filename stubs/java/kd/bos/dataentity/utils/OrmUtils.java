package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.MainEntityType.Field;

/**
 * Stand-in for the ERP platform's ORM utilities (stubs/): a deep copy of a data object with its
 * entries; base data is copied by id, and the ids are cleared when asked.
 */
public class OrmUtils {
    public static Object clone(Object obj, MainEntityType type, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject src = (DynamicObject) obj;
        DynamicObject copy = new DynamicObject(type);
        if (!clearPrimaryKeyValue) {
            copy.set("id", src.get("id"));
        }
        for (Field field : type.getFields()) {
            String name = field.getStoredProperty();
            copy.set(name, src.get(name));
        }
        for (MainEntityType entry : type.getEntries()) {
            for (DynamicObject row : src.getDynamicObjectCollection(entry.getName())) {
                copy.getDynamicObjectCollection(entry.getName()).add(
                    (DynamicObject) clone(row, entry, onlyDbProperty, clearPrimaryKeyValue));
            }
        }
        return copy;
    }
}
