/*
 * Runs submitted Runnables on a single process-wide executor of four threads, reached through the
 * singleton that getInstance builds lazily. The executor is created in the same locked block as
 * the singleton, so execute and clearQueue have no effect until getInstance has run once. Waiting
 * tasks share a bounded queue of 256, and tasks that arrive beyond that are dropped without an
 * exception.
 */
package cn.com.galvevio.sax.mob.download;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
     
    private static volatile ThreadPool INSTANCE = null;

    //核心池的大小，默认情况下，在创建了线程池后，线程池中的线程数为0，当有任务来之后，就会创建一个线程去执行任务
    //当线程池中的线程数目达到corePoolSize后，就会把到达的任务放到缓存队列当中
    private static final int CORE_POOL_SIZE = 4;

    //线程池最大线程数
    //这个参数定义了最大能够创建的线程数
    private static final int MAX_POOL_SIZE = 4;
    
    //线程池最大容量
    private static final int CAPACITY = 256;
    
    //线程池保活时间单位：毫秒
    private static final long KEEP_ALIVE_TIME = 3000L;
    
    //用来保存等待被执行的任务的阻塞队列
    private static final BlockingQueue<Runnable> BLOCKING_QUEUE = new ArrayBlockingQueue<Runnable>(CAPACITY);
    
    //线程池拒绝策略：丢弃任务，但是不抛出异常
    private static final RejectedExecutionHandler REJECTED_EXECUTION_HANDLER =
            new ThreadPoolExecutor.DiscardPolicy() {
                // The empty body means a rejected task is simply lost, which happens once all 4
                // threads are busy and 256 tasks are already queued.
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                }
            };
    
    //线程池
    private static ThreadPoolExecutor EXECUTOR = null;

    /**
     * 获得ThreadPool 的单例
     */
    public static ThreadPool getInstance() {
        if (INSTANCE == null) {
            synchronized (ThreadPool.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThreadPool();
                    // Core and maximum sizes are both 4, so the pool never grows past four
                    // threads. The 3000 ms keep-alive only applies to threads above the core size,
                    // so it never takes effect here.
                    EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,MAX_POOL_SIZE,KEEP_ALIVE_TIME,
                            TimeUnit.MILLISECONDS,BLOCKING_QUEUE,REJECTED_EXECUTION_HANDLER);
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * 向线程池中添加任务
     */
    public void execute(Runnable runnable) {
        // A null runnable, or a call made before getInstance has built the executor, is ignored
        // without notice.
        if (runnable != null && EXECUTOR!= null) {
            EXECUTOR.execute(runnable);
        }
    }

    /**
     * 清理线程池队列
     */
    public void clearQueue() {
        if (EXECUTOR!= null
                && EXECUTOR.getQueue()!= null
                && !EXECUTOR.getQueue().isEmpty()) {
            // Removes only tasks still waiting in the queue; tasks already running keep running.
            EXECUTOR.getQueue().clear();
        }
    }
}
