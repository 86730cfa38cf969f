/*
 * Keys each text by language code, and the plain getter and setter use the current request's
 * language.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the ERP platform's multi-language text (stubs/): a text per language; the current
 * language's text, else the Chinese one, is its value.
 */
public class LocaleString implements ILocaleString {
    private final Map<String, String> values = new HashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String value = values.get(RequestContext.get().getLang());
        return value != null ? value : values.get("zh_CN");
    }

    @Override
    public void setLocaleValue(String value) {
        values.put(RequestContext.get().getLang(), value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return values.get("zh_CN");
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        values.put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        values.put("zh_TW", value);
    }

    @Override
    public void setLocaleValue_en(String value) {
        values.put("en_US", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
