package kd.bos.servicehelper.util;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the ERP platform's serializer of data objects (stubs/). It reads base64 of a JSON
 * array of objects, each property to its value and each entry an array of objects: the format of
 * the init templates.
 */
public class DynamicObjectSerializeUtil {
    public static Object[] deserialize(String base64, MainEntityType type) {
        try {
            JsonNode array = new ObjectMapper().readTree(Base64.getDecoder().decode(base64));
            Object[] objs = new Object[array.size()];
            for (int i = 0; i < objs.length; i++) {
                objs[i] = fill(new DynamicObject(type), type, array.get(i));
            }
            return objs;
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("not a serialized " + type.getName(), e);
        }
    }

    private static DynamicObject fill(DynamicObject obj, MainEntityType type, JsonNode node) {
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> property = it.next();
            MainEntityType entry = type.getEntry(property.getKey());
            JsonNode value = property.getValue();
            if (entry != null) {
                for (JsonNode row : value) {
                    fill(obj.getDynamicObjectCollection(entry.getName()).addNew(), entry, row);
                }
            } else {
                obj.set(property.getKey(), value.isNull() ? null : value.isNumber() ? value.numberValue() : value.asText());
            }
        }
        return obj;
    }
}
