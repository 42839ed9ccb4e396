/*
 * Background task that POSTs the JSON request body built by the engine's AdUrlGenerator to one
 * URL. If the response is not empty, it stores the raw response and today's date in preferences
 * through SPHelper. doInBackground runs fetch and then shuts the HTTP client down in every case,
 * so one instance serves exactly one request. Errors are swallowed and nothing reaches
 * onPostExecute.
 */
package cn.com.galvevio.sax.mob;

import android.os.AsyncTask;

import cn.com.galvevio.sax.mob.common.SPHelper;
import cn.com.galvevio.sax.mob.common.util.DateUtils;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.common.util.Strings;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;

public class AdCacheFetcherTask extends AsyncTask<String, Integer, Void> {

    private AdDataEngin mAdDataEngin;
    private HttpClient mHttpClient;

    public AdCacheFetcherTask(AdDataEngin adDataEngin, int timeoutMilliseconds) {
        // The client is built per task with the given timeout and belongs to this task until
        // shutdownHttpClient closes it.
        mHttpClient = HttpClientFactory.create(timeoutMilliseconds);
        mAdDataEngin = adDataEngin;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            // Only the first URL is used; an empty argument array throws here, and the catch turns
            // that into a quiet return.
            fetch(urls[0]);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after success or failure, so the connection manager is always released.
            shutdownHttpClient();
        }
        return null;
    }

    public void fetch(String url) throws IOException {
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("charset","UTF-8");
            // The request body is built before the cancellation check, so a cancelled task still
            // pays for building it.
            String jsonRequest = mAdDataEngin.getAdUrlGenerator().generateUrlString(true);//以json请求当前日志参数

            // Cancellation is tested only once, before sending; a cancel that arrives later does
            // not skip the cache write unless the interrupt aborts the request.
            if(isStateValid()){
                StringEntity se = new StringEntity(jsonRequest, "UTF-8");
                httpPost.setEntity(se);
                HttpResponse response = mHttpClient.execute(httpPost);//执行POST请求
                HttpEntity entity = response.getEntity();
                // Stays empty when there is no entity or reading fails, and the check below then
                // treats the result as nothing received.
                String responseJson = "";
                try {
                    if (entity != null) {
                        responseJson = Strings.fromStream(entity.getContent());//获取响应内容
                    }else {
                        responseJson = "";
                    }
                } catch (IllegalStateException e) {
                    SaxLog.i("Get response entity IllegalStateException");
                } catch (IOException e) {
                    SaxLog.i("Get response entity IOException");
                }

                // Only a non-empty body overwrites the cache, so a failed or empty reply keeps the
                // previous JSON and its date.
                if(!"".equals(responseJson)){
                    SPHelper.setString(mAdDataEngin.getContext(), SPHelper.KEY_AD_JSON, responseJson);//请求成功再保存响应信息
                    //把当天日期保存下来
                    SPHelper.setString( mAdDataEngin.getContext(), SPHelper.KEY_AD_JSON_CACHE_DATE, DateUtils.convertDateToString(new Date(),"yyyyMMdd"));
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void result) {

    }

    private boolean isStateValid() {
        if (isCancelled()) {
            return false;
        }
        return true;
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    private void shutdownHttpClient() {
        if (mHttpClient != null) {
            ClientConnectionManager manager = mHttpClient.getConnectionManager();
            if (manager != null) {
                manager.shutdown();
            }
            mHttpClient = null;
        }
    }
}
