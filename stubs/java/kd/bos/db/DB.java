package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.MainEntityType.Field;

/**
 * Stand-in for the ERP platform's database access (stubs/): one H2 database, in memory unless the
 * system property kd.db.url names another. Its tables are made from the entity metadata before any
 * SQL touches them.
 */
public class DB {
    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            Connection conn = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1"));
            try (Statement st = conn.createStatement()) {
                st.execute("create sequence if not exists kd_id start with 1000000");
                for (String name : MainEntityType.names()) {
                    MainEntityType type = MainEntityType.get(name);
                    st.execute(createTable(type, "fid bigint primary key"));
                    for (MainEntityType entry : type.getEntries()) {
                        st.execute(createTable(entry, "fentryid bigint primary key, fid bigint, fseq int"));
                    }
                }
            }
            connection = conn;
        }
        return connection;
    }

    private static String createTable(MainEntityType type, String keys) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(type.getTable()).append(" (").append(keys);
        for (Field field : type.getFields()) {
            sql.append(", ").append(field.getColumn()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(String type) {
        switch (type) {
            case "int":
                return "int";
            case "long":
            case "basedata":
                return "bigint";
            case "decimal":
                return "decimal(23,10)";
            case "date":
                return "timestamp";
            case "boolean":
                return "boolean";
            default:
                return "varchar";
        }
    }

    /**
     * The route argument is not used in this stub, and every batch runs on the one H2 connection.
     * The platform's DB runs the batch on the database the route selects.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Runs one statement with its parameters. */
    public static void execute(String sql, Object... params) {
        executeBatch(null, sql, Collections.singletonList(params));
    }

    /** Runs a query; a row a result row, its values in the order of the select list. */
    public static List<Object[]> query(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Character) {
                value = value.toString();
            } else if (value instanceof Date && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            } else if (value instanceof DynamicObject) {
                value = Field.toLong(value);
            }
            ps.setObject(i + 1, value);
        }
    }
}
