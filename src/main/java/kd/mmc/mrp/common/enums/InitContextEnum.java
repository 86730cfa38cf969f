/*
 * Lists the MRP init types, each with a Chinese display text. The constant name is the key:
 * getName returns it and fromName looks a type up by it.
 */
package kd.mmc.mrp.common.enums;

/**
 * MRP初始化类型
 */
public enum InitContextEnum {
    AlgoModule("运算方案"),
    ResModule("资源注册"),
    GrossDemand("毛需求定义"),
    ExceptionMsg("例外信息"),
    ReserveService("预留服务"),
    QTAlgoModule("QT运算方案"),
    QTResModule("QT资源注册"),
    PlanProgramModule("计划方案"),
    MTOStrategy("MTO策略");

    private final String value;

    InitContextEnum(String value) {
        this.value = value;
    }

    public String getName() {
        return name();
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the type of that name, or null when no type has it.
     */
    public static InitContextEnum fromName(String name) {
        // This is a case-sensitive linear scan; a null or unknown name falls through and returns
        // null.
        for (InitContextEnum type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
