/*
 * Shuts down an Apache HttpClient's connection manager, which releases its connections.
 */
package cn.com.galvevio.sax.mob.common.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

public class HttpClients {

    /**
     * 关闭连接，null 和异常都忽略
     */
    public static void safeShutdown(HttpClient client) {
        if (client == null) {
            return;
        }
        try {
            ClientConnectionManager manager = client.getConnectionManager();
            if (manager != null) {
                manager.shutdown();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so a call in a finally block cannot replace an
            // exception that is already being thrown.
            SaxLog.d("shutdown failed", e);
        }
    }
}
