/*
 * Keeps every value in one map by property name and, when an entity is given, sends get and set
 * through its fields: an entry's collection is made on first read, x_id reads and writes the id
 * kept under x, other values are coerced to the field's type, and an unknown property throws
 * IllegalArgumentException.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.MainEntityType.Field;
import kd.bos.orm.ORM;

/**
 * Stand-in for the ERP platform's data object (stubs/): values by property name, typed by the
 * entity. A base-data property x takes a data object or an id, x_id is its id, and a stored id is
 * loaded when x is read. A query row has no entity and keeps what it is given.
 */
public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        if (type == null) {
            return values.get(name);
        }
        if ("id".equals(name)) {
            return values.getOrDefault(name, 0L);
        }
        MainEntityType entry = type.getEntry(name);
        if (entry != null) {
            return values.computeIfAbsent(name, k -> new DynamicObjectCollection(entry));
        }
        Field baseData = baseDataOfId(name);
        if (baseData != null) {
            Object value = values.get(baseData.getName());
            return value == null ? 0L : Field.toLong(value);
        }
        Field field = field(name);
        Object value = values.get(name);
        if (field.isBaseData() && value instanceof Long) {
            DynamicObject loaded = ORM.create().load(field.getRef(), (Long) value);
            if (loaded != null) {
                values.put(name, loaded);
            }
            return loaded;
        }
        return value;
    }

    public void set(String name, Object value) {
        if (type == null) {
            values.put(name, value);
        } else if ("id".equals(name)) {
            values.put(name, value == null ? 0L : Field.toLong(value));
        } else if (baseDataOfId(name) != null) {
            values.put(baseDataOfId(name).getName(), value == null ? null : Field.toLong(value));
        } else {
            values.put(name, field(name).coerce(value));
        }
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Field.toLong(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : (BigDecimal) Field.coerce("decimal", value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null ? new LocaleString() : (LocaleString) Field.coerce("localestring", value);
    }

    private Field baseDataOfId(String name) {
        Field field = name.endsWith("_id") ? type.getField(name.substring(0, name.length() - 3)) : null;
        return field != null && field.isBaseData() ? field : null;
    }

    private Field field(String name) {
        Field field = type.getField(name);
        if (field == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return field;
    }
}
