/*
 * Builds platform data objects from alternating property and value arguments and saves them
 * through the save service. It also gives short forms for saving a user or an organisation and
 * returning its id, and for an equality filter and a row count used in queries.
 */
package kd.mmc.mrp.business.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Makes and saves test data through the platform's services, as a host does. */
final class TestData {
    private TestData() {
    }

    /**
     * Values alternate between property name and value, and every name must be a String or the
     * cast fails. An odd count throws on the missing value. The object is not saved here.
     */
    static DynamicObject create(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    /**
     * The id is read later from the same object, so this relies on the save filling the id in.
     */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = create(entity, values);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** A new user who becomes the current one. */
    static long login() {
        // Every user gets the same number "U", so only the returned id tells them apart.
        long userId = save("bos_user", "number", "U", "name", "用户").getLong("id");
        RequestContext.get().setCurrUserId(userId);
        return userId;
    }

    static long org() {
        return save("bos_org", "number", "ORG", "name", "工厂").getLong("id");
    }

    static QFilter[] eq(String property, Object value) {
        return new QFilter[] {new QFilter(property, "=", value)};
    }

    /**
     * Only the id column is selected, since only the number of rows is used.
     */
    static int count(String entity, QFilter[] filters) {
        return QueryServiceHelper.query(entity, "id", filters).size();
    }
}
