package kd.bos.basedata.cache;

/**
 * Stand-in for the ERP platform's base-data control cache (stubs/). The stand-in caches nothing,
 * so there is nothing to clear.
 */
public class BaseDataCtrlCacheMrg {
    public static String getType4BaseDataFilter() {
        return "basedatafilter";
    }

    public static void clearCache(String type, String key) {
        // nothing is cached by the stand-in
    }
}
