package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the ERP platform's query filter (stubs/): a property path, a compare operator
 * ("=", ">", "in", ...) and a value, with further filters joined in place by and / or.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    /** The SQL of this filter; column maps a property path to its column, params gets the values. */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql;
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            params.addAll(values);
            sql = values.isEmpty() ? "1 = 0"
                : column.apply(property) + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        } else {
            params.add(value);
            sql = column.apply(property) + " " + cp + " ?";
        }
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " (" + ((QFilter) nest[1]).toSql(column, params) + ")";
        }
        return "(" + sql + ")";
    }
}
