package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the ERP platform's metadata service (stubs/).
 */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return MainEntityType.get(entity);
    }
}
