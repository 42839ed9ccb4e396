/*
 * String and stream helpers: reading a stream fully into bytes or UTF-8 text, removing whitespace,
 * picking entries from string lists, and converting string lists to and from JSON array text.
 */
package cn.com.galvevio.sax.mob.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Strings {

    public static String fromStream(InputStream stream) throws IOException {
        return new String(readStream(stream), StandardCharsets.UTF_8);
    }

    public static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // The stream is closed in the finally block, so the caller hands it over and must not use
        // it again.
        try {
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            stream.close();
        }
        return out.toByteArray();
    }

    /**
     * 去掉所有空白字符
     */
    public static String trimAllSpace(String s) {
        // \s matches ASCII whitespace only, and a null argument throws NullPointerException.
        return s.replaceAll("\\s", "");
    }

    public static String getFirst(List<String> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * types 中第一个等于 key 的位置上的 src
     */
    public static String getFirstKey(List<String> types, List<String> srcs, String key) {
        if (types == null || srcs == null) {
            return null;
        }
        // indexOf uses equals, so the first match wins. For types ["image","video"], srcs
        // ["a","b"] and key "video", the result is "b".
        int index = types.indexOf(key);
        // A match at an index past the end of srcs gives null instead of an exception.
        return index >= 0 && index < srcs.size() ? srcs.get(index) : null;
    }

    public static String listToString(List<String> list) {
        // Pairs with stringToList: the list a, b is stored as the text ["a","b"] and reads back as
        // the same list.
        return list == null ? null : new JSONArray(list).toString();
    }

    public static List<String> stringToList(String s) {
        if (s == null) {
            return null;
        }
        try {
            return JsonUtil.jsonarrayToList(new JSONArray(s));
        } catch (JSONException e) {
            // Malformed text gives null, the same result as a null argument.
            return null;
        }
    }
}
