/*
 * Parses each entity's XML on first request and keeps it in a shared map guarded by the
 * synchronized get, building entries recursively with the entry name added to the table and the
 * parent's route key. A missing file throws IllegalArgumentException, and any other read failure
 * IllegalStateException. Fields keep their XML order, a field with a basedata attribute points at
 * that entity, and coerce converts by type name, turning any unlisted type into text.
 */
package kd.bos.entity;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the ERP platform's entity metadata (stubs/), read from the XML files under
 * /metadata on the classpath: an entity, or one of its entries, with its fields. The entity x is
 * kept in the table t_x with the key fid, its entry e in t_x_e with fentryid, fid and fseq; the
 * field x in fx, the base-data field x in fxid.
 */
public class MainEntityType {
    private static final Map<String, MainEntityType> types = new HashMap<>();
    private final String name;
    private final String table;
    private final String dbRouteKey;
    private final boolean entry;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    private MainEntityType(Element element, String table, String dbRouteKey, boolean entry) {
        this.name = element.attributeValue("name");
        this.table = table;
        this.dbRouteKey = dbRouteKey;
        this.entry = entry;
        for (Element field : element.elements("field")) {
            String ref = field.attributeValue("basedata");
            String fieldType = ref != null ? "basedata" : field.attributeValue("type", "text");
            fields.put(field.attributeValue("name"), new Field(field.attributeValue("name"), fieldType, ref));
        }
        for (Element e : element.elements("entry")) {
            entries.put(e.attributeValue("name"),
                new MainEntityType(e, table + "_" + e.attributeValue("name"), dbRouteKey, true));
        }
    }

    public static synchronized MainEntityType get(String entity) {
        return types.computeIfAbsent(entity, name -> {
            try (InputStream in = MainEntityType.class.getResourceAsStream("/metadata/" + name + ".xml")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for entity " + name);
                }
                Element root = new SAXReader().read(in).getRootElement();
                return new MainEntityType(root, "t_" + name, root.attributeValue("route", "sys"), false);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the metadata of " + name, e);
            }
        });
    }

    /** The entities of every metadata folder on the classpath. */
    public static Set<String> names() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> folders = MainEntityType.class.getClassLoader().getResources("metadata");
            while (folders.hasMoreElements()) {
                for (File file : new File(folders.nextElement().toURI()).listFiles()) {
                    names.add(file.getName().replaceFirst("\\.xml$", ""));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the entity metadata", e);
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public String getTable() {
        return table;
    }

    public boolean isEntry() {
        return entry;
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    public Field getField(String field) {
        return fields.get(field);
    }

    public Collection<MainEntityType> getEntries() {
        return entries.values();
    }

    public MainEntityType getEntry(String entryName) {
        return entries.get(entryName);
    }

    /** A field: its name, type (text, int, long, decimal, date, boolean, localestring, basedata) and, for base data, the entity it points at. */
    public static class Field {
        private final String name;
        private final String type;
        private final String ref;

        Field(String name, String type, String ref) {
            this.name = name;
            this.type = type;
            this.ref = ref;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getRef() {
            return ref;
        }

        public boolean isBaseData() {
            return ref != null;
        }

        public String getColumn() {
            return "f" + name + (isBaseData() ? "id" : "");
        }

        /** The data object's property that holds the stored value: x_id for a base-data field x. */
        public String getStoredProperty() {
            return name + (isBaseData() ? "_id" : "");
        }

        public Object coerce(Object value) {
            return coerce(type, value);
        }

        public static Object coerce(String type, Object value) {
            if (value == null) {
                return null;
            }
            switch (type) {
                case "basedata":
                    return value instanceof DynamicObject ? value : toLong(value);
                case "localestring":
                    return value instanceof LocaleString ? value : new LocaleString(value.toString());
                case "int":
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
                case "long":
                    return toLong(value);
                case "decimal":
                    return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
                case "boolean":
                    return value instanceof Boolean ? value : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
                case "date":
                    return value;
                default:
                    return value.toString();
            }
        }

        public static long toLong(Object value) {
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getLong("id");
            }
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
    }
}
