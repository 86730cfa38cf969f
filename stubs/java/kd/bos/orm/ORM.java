/*
 * Works through one shared instance over plain SQL in DB. Save deletes the object's and its
 * entries' rows by fid and inserts them again, numbering fseq from 1. Load and read rebuild
 * objects column by column in field order. Query maps each path to a column of t0 or of an entry
 * alias, left-joining each named entry. Ids come from the database sequence kd_id, and save
 * replaces only an id of 0.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.MainEntityType.Field;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the ERP platform's ORM (stubs/): ids, and the store of data objects in the tables of
 * DB that the service helpers use. A generated id never is a preset's: they start at 1000000.
 */
public class ORM {
    private static final ORM orm = new ORM();

    public static ORM create() {
        return orm;
    }

    public long genLongId(MainEntityType type) {
        return ((Number) DB.query("select next value for kd_id").get(0)[0]).longValue();
    }

    public MainEntityType getDataEntityType(String entity) {
        return MainEntityType.get(entity);
    }

    /** Saves an object with its entries, replacing the rows of its id; new ones get their ids in place. */
    public void save(DynamicObject obj) {
        MainEntityType type = obj.getDataEntityType();
        if (obj.getLong("id") == 0L) {
            obj.set("id", genLongId(type));
        }
        long id = obj.getLong("id");
        delete(type, id);
        insert(type, obj, id, 0);
        for (MainEntityType entry : type.getEntries()) {
            int seq = 0;
            for (DynamicObject row : obj.getDynamicObjectCollection(entry.getName())) {
                if (row.getLong("id") == 0L) {
                    row.set("id", genLongId(entry));
                }
                insert(entry, row, id, ++seq);
            }
        }
    }

    private void insert(MainEntityType type, DynamicObject obj, long id, int seq) {
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(type.isEntry() ? "fentryid,fid,fseq" : "fid");
        values.add(obj.getLong("id"));
        if (type.isEntry()) {
            values.add(id);
            values.add(seq);
        }
        for (Field field : type.getFields()) {
            columns.add(field.getColumn());
            Object value = obj.get(field.getStoredProperty());
            values.add(value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value);
        }
        DB.execute("insert into " + type.getTable() + " (" + String.join(",", columns) + ") values ("
            + String.join(",", Collections.nCopies(values.size(), "?")) + ")", values.toArray());
    }

    /** Loads an object with its entries, or null when no row has the id. */
    public DynamicObject load(String entity, long id) {
        MainEntityType type = MainEntityType.get(entity);
        List<DynamicObject> objs = read(type, id);
        if (objs.isEmpty()) {
            return null;
        }
        DynamicObject obj = objs.get(0);
        for (MainEntityType entry : type.getEntries()) {
            obj.getDynamicObjectCollection(entry.getName()).addAll(read(entry, id));
        }
        return obj;
    }

    private List<DynamicObject> read(MainEntityType type, long id) {
        StringBuilder sql = new StringBuilder("select ").append(type.isEntry() ? "fentryid" : "fid");
        for (Field field : type.getFields()) {
            sql.append(',').append(field.getColumn());
        }
        sql.append(" from ").append(type.getTable()).append(" where fid = ?").append(type.isEntry() ? " order by fseq" : "");
        List<DynamicObject> objs = new ArrayList<>();
        for (Object[] row : DB.query(sql.toString(), id)) {
            DynamicObject obj = new DynamicObject(type);
            obj.set("id", row[0]);
            int i = 1;
            for (Field field : type.getFields()) {
                obj.set(field.getStoredProperty(), row[i++]);
            }
            objs.add(obj);
        }
        return objs;
    }

    /**
     * Queries the paths of the select list; a path is a field, x.id of a base-data field x, or
     * entry.field, and a row comes back for each entry row when an entry is named.
     */
    public List<Object[]> query(String entity, List<String> paths, QFilter[] filters) {
        MainEntityType type = MainEntityType.get(entity);
        Set<String> joins = new LinkedHashSet<>();
        List<String> columns = new ArrayList<>();
        for (String path : paths) {
            columns.add(column(type, path, joins));
        }
        List<Object> params = new ArrayList<>();
        StringBuilder where = new StringBuilder(" where 1 = 1");
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.append(" and ").append(filter.toSql(path -> column(type, path, joins), params));
            }
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(",", columns)).append(" from ")
            .append(type.getTable()).append(" t0");
        for (String entry : joins) {
            sql.append(" left join ").append(type.getEntry(entry).getTable()).append(' ').append(entry)
                .append(" on ").append(entry).append(".fid = t0.fid");
        }
        return DB.query(sql.append(where).toString(), params.toArray());
    }

    private static String column(MainEntityType type, String path, Set<String> joins) {
        String[] parts = path.trim().split("\\.");
        MainEntityType owner = type;
        String alias = "t0";
        int i = 0;
        if (parts.length > 1 && type.getEntry(parts[0]) != null) {
            owner = type.getEntry(parts[0]);
            alias = parts[0];
            joins.add(alias);
            i = 1;
        }
        if ("id".equals(parts[i]) && parts.length == i + 1) {
            return alias + "." + (owner.isEntry() ? "fentryid" : "fid");
        }
        Field field = owner.getField(parts[i]);
        boolean idOfBaseData = field != null && field.isBaseData() && parts.length == i + 2 && "id".equals(parts[i + 1]);
        if (field == null || (parts.length > i + 1 && !idOfBaseData)) {
            throw new IllegalArgumentException(type.getName() + " has no property " + path);
        }
        return alias + "." + field.getColumn();
    }

    /** Deletes the objects that the filters match, with their entries; returns their count. */
    public int delete(String entity, QFilter[] filters) {
        MainEntityType type = MainEntityType.get(entity);
        Set<Long> ids = new LinkedHashSet<>();
        for (Object[] row : query(entity, Collections.singletonList("id"), filters)) {
            ids.add(((Number) row[0]).longValue());
        }
        for (Long id : ids) {
            delete(type, id);
        }
        return ids.size();
    }

    private void delete(MainEntityType type, long id) {
        for (MainEntityType entry : type.getEntries()) {
            DB.execute("delete from " + entry.getTable() + " where fid = ?", id);
        }
        DB.execute("delete from " + type.getTable() + " where fid = ?", id);
    }
}
