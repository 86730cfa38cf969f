package kd.bos.servicehelper.basedata;

/**
 * Stand-in for the ERP platform's base-data service (stubs/). The stand-in caches no base-data
 * filter, so there is nothing to clear.
 */
public class BaseDataService {
    public void clearBaseDataFilterCache(String entity, Long orgId) {
        // nothing is cached by the stand-in
    }
}
