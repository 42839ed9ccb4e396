/*
 * Checks that an Apache HTTP response is non-null, has an entity and has status 200.
 */
package cn.com.galvevio.sax.mob.common.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class HttpUtils {

    /**
     * 状态码200并且带有内容
     */
    public static boolean isResponseValid(HttpResponse response) {
        // The null check comes first, so a null response returns false instead of throwing.
        return response != null && response.getEntity() != null
                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }
}
