package kd.bos.dataentity.entity;

/**
 * Stand-in for the ERP platform's multi-language text (stubs/).
 */
public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);

    String getLocaleValue_zh_CN();

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);

    void setLocaleValue_en(String value);
}
