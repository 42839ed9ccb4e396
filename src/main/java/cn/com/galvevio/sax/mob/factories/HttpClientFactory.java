/*
 * Builds Apache DefaultHttpClient instances with equal connect and read timeouts, 10 seconds by
 * default, and routes their requests through the system proxy via ProxySelector.getDefault(). The
 * static create methods delegate to the replaceable instance, whose internalCreate does the work.
 */
package cn.com.galvevio.sax.mob.factories;

import java.net.ProxySelector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

    /**
     * 默认超时，毫秒
     */
    public static final int TIME_OUT = 10000;

    /**
     * Protected and static, so a subclass can replace this instance to change what create returns.
     */
    protected static HttpClientFactory instance = new HttpClientFactory();

    public static DefaultHttpClient create() {
        return create(TIME_OUT);
    }

    public static DefaultHttpClient create(int timeoutMilliseconds) {
        return instance.internalCreate(timeoutMilliseconds);
    }

    protected DefaultHttpClient internalCreate(int timeoutMilliseconds) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMilliseconds);
        // The socket timeout limits the wait between data packets, not the whole request, so a
        // slow response can take longer than this value in total.
        HttpConnectionParams.setSoTimeout(params, timeoutMilliseconds);
        // 按系统代理设置选择路由
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return httpClient;
    }

}
