package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the ERP platform's query service (stubs/). A select list is "path [alias], ...";
 * each row holds its values under the aliases, or the paths where none is given, and a base-data
 * field gives its id.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            paths.add(words[0]);
            aliases.add(words[words.length - 1]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(null);
        for (Object[] values : ORM.create().query(entity, paths, filters)) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < values.length; i++) {
                row.set(aliases.get(i), values[i]);
            }
        }
        return rows;
    }

    /**
     * The orderBys argument is ignored in this stub, so rows come back in whatever order the store
     * gives them, unlike the platform's query service, which sorts the data set by orderBys.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
        String orderBys) {
        Iterator<DynamicObject> rows = query(entity, selectFields, filters).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = rows.next();
                return new Row() {
                    @Override
                    public String getString(String field) {
                        return row.getString(field);
                    }

                    @Override
                    public Long getLong(String field) {
                        return row.getLong(field);
                    }
                };
            }

            @Override
            public void close() {
                // the rows are read already
            }
        };
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !ORM.create().query(entity, Collections.singletonList("id"), filters).isEmpty();
    }
}
