/*
 * Entry point for preloading ad materials: the constructor builds one FetchAdMaterialThread for
 * the ad unit, and downLoadMaterial queues that same task on the shared ThreadPool only when
 * NetWorkHelper reports a network.
 */
package cn.com.galvevio.sax.mob.download;

import android.content.Context;

import cn.com.galvevio.sax.mob.common.NetWorkHelper;

/**
 * 素材预加载入口类
 */
public class AdMaterialDownLoadEngin {
    private FetchAdMaterialThread fetchAdMaterialThread;
    private Context context;

    public AdMaterialDownLoadEngin(Context context, String adunitId) {
        this.context = context;
        fetchAdMaterialThread = new FetchAdMaterialThread(adunitId, context);
    }

    /**
     * 开启缓存线程
     */
    public void downLoadMaterial() {
        boolean checkedNet = NetWorkHelper.checkNet(context);
        if (checkedNet) {
            ThreadPool.getInstance().execute(fetchAdMaterialThread);
        }
    }
}
