package kd.bos.db;

/**
 * Stand-in for the ERP platform's database route (stubs/): every route goes to the one database
 * of DB, so the route key is not kept.
 */
public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
