package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the ERP platform's resource manager (stubs/): there are no translations here, so a
 * text is the one it is given.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
