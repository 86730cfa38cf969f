package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the ERP platform's collection of data objects (stubs/): an entry's rows, or the rows
 * of a query.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final transient MainEntityType type;

    public DynamicObjectCollection(MainEntityType type) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
