/*
 * Swaps the preset set for three entities by overriding getDataIds, and falls back to
 * InitDataConst for every other entity. Because getSql reads presets only through getDataIds,
 * passing this class writes JSFA-QT (1050) in place of the four standard calc plans, and its entry
 * row resolves YWFA-QT to 2050.
 */
package kd.mmc.mrp.common.consts;

import java.util.HashMap;
import java.util.Map;

/**
 * QT初始化预置数据：运算方案、业务计划与资源注册为QT专用，其余同InitDataConst
 */
public class QTInitConst extends InitDataConst {
    private static final Map<String, Map<String, Long>> QT_DATA_IDS = new HashMap<>();

    static {
        preset(QT_DATA_IDS, "mrp_calplanconfig", "JSFA-QT", 1050L, "QT运算方案");
        preset(QT_DATA_IDS, "mrp_businessplan", "YWFA-QT", 2050L, "QT业务计划");
        preset(QT_DATA_IDS, "mrp_resourceregister_cf", "MRP-RES-QT", 4020L, "QT资源注册");
    }

    @Override
    public Map<String, Long> getDataIds(String entity) {
        Map<String, Long> ids = QT_DATA_IDS.get(entity);
        return ids != null ? ids : super.getDataIds(entity);
    }
}
