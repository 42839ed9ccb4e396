/*
 * Converts between org.json and Java values: it turns a JSONArray into a list of strings, and
 * turns any object graph into JSON text by reflection. toJSONString delegates to the recursive
 * toJson. toJson keeps strings, numbers and booleans as they are and turns arrays and collections
 * into a JSONArray. It turns maps into a JSONObject keyed by String.valueOf(key), and turns any
 * other object into a JSONObject of its declared fields.
 */
package cn.com.galvevio.sax.mob.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static List<String> jsonarrayToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements, such as numbers, into their text.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * 按声明的字段名输出对象（不需要getter），null 输出为 JSON null
     */
    public static String toJSONString(Object object) {
        try {
            return toJson(object).toString();
        } catch (Exception e) {
            SaxLog.d("toJSONString failed", e);
            // On failure this returns null rather than throwing, for example when JSONObject
            // rejects a value or a field cannot be read.
            return null;
        }
    }

    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Primitive arrays go through java.lang.reflect.Array, which boxes each element, so an
        // int[] of 1 and 2 becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        // Only fields declared on the object's own class are included; inherited fields are not.
        for (Field field : value.getClass().getDeclaredFields()) {
            // Static fields and compiler-generated fields, such as an inner class's reference to
            // its outer instance, are skipped.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // This is needed to read private fields, which is what lets classes without getters,
            // such as ResponseJson, be written out.
            field.setAccessible(true);
            object.put(field.getName(), toJson(field.get(value)));
        }
        return object;
    }
}
