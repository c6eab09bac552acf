/*
 * A singleton that runs download tasks on a fixed pool of poolSize threads. It keeps registered
 * tasks and their Futures in maps keyed by task id, and persists rows through one DownloadInfoDao.
 * submitTask hands back an existing paused or downloading task instead of starting a second one.
 * Otherwise it registers the task, gives it the dao and listener, records a row if none exists,
 * queues it and returns null. resumeTask re-queues a paused registered task, or rebuilds an
 * unregistered one from the dao cache and queues it.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @see DownloadScheduler
 * 所有任务使用同一个固定大小的线程池执行
 */
public class DownloadManager implements DownloadScheduler {

    /**
     * Double-checked locking: volatile makes sure a thread that sees a non-null instance also sees
     * its fields fully set.
     */
    public static volatile DownloadManager instance;
    public int poolSize = 5; // 线程池大小
    public ExecutorService executor;
    public Map<String, Future> futures;
    public Map<String, DownloadTask> tasks = new HashMap<>();  // 已提交的下载任务
    public DownloadInfoDao dao;
    public Context context;


    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }

    public static DownloadManager getInstance(Context context, InputStream rawCert) {
        // Only the first call builds the instance. Later calls return it and ignore their
        // arguments.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, rawCert);
                }
            }
        }
        return instance;
    }


    public DownloadManager() {
        init();
    }

    /**
     * poolSize is already 5 here, because field initializers run before any constructor body.
     */
    public final void init() {
        executor = Executors.newFixedThreadPool(poolSize);
        futures = new HashMap<>();
        dao = new DownloadInfoDao(context);
    }

    public DownloadManager(Context context, InputStream rawCert) {
        // context is assigned before init so the dao's database helper receives it.
        this.context = context;
        init();
    }


    @Override
    public DownloadTask submitTask(DownloadTask task, DownloadListener downloadListener) {
        // Tasks are matched by id, which DownloadFiles derives from the URL hash.
        DownloadTask existingTask = tasks.get(task.getId());
        if (existingTask != null) {
            // 状态为 6 或 2 的已有任务直接返回
            if (existingTask.getStatus() == DownloadTask.STATUS_PAUSE ||
                    existingTask.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                Log.d("DownloadManager", "task already exist");
                return existingTask;
            } else {
                // A registered task in any other state is dropped so the new task object takes its
                // place.
                tasks.remove(task.getId());
            }
        }
        tasks.put(task.getId(), task);
        // Fresh submissions set the task flag to 0, while resumeTask sets it to -1 before
        // re-queuing.
        task.setTaskFlag(0);
        task.setDao(dao);
        task.setListener(downloadListener);

        // A new row is written only when the dao cache has none, so a stored row keeps its saved
        // sizes and status.
        DownloadTask downloadTask = loadTaskFromDb(task.getId());
        if (downloadTask == null) {
            DownloadEntity entity = new DownloadEntity(task.getId(),
                    task.getTotalSize(), task.getCompletedSize(), task.getUrl(), task.getSaveDirPath(),
                    task.getFileName(), task.getStatus());
            dao.update(entity);
        }
        Future future = executor.submit(task);
        futures.put(task.getId(), future);
        // Returning null tells callers such as DownloadFiles that the task they passed in was
        // queued.
        return null;
    }


    @Override
    public DownloadTask resumeTask(String downloadId) {
        DownloadTask task = getTask(downloadId);

        if (task != null) {
            // Only a paused registered task is queued again. A registered task in any other state
            // is returned unchanged.
            if (task.getStatus() == DownloadTask.STATUS_PAUSE) {
                task.setTaskFlag(-1);
                Future future = executor.submit(task);
                futures.put(task.getId(), future);
            }
        } else {
            // An unregistered id is rebuilt from its cached row, registered and queued whatever
            // its stored status. If no row exists, null is returned.
            task = loadTaskFromDb(downloadId);
            if (task != null) {
                task.setTaskFlag(-1);
                tasks.put(downloadId, task);
                Future future = executor.submit(task);
                futures.put(task.getId(), future);
            }
        }
        return task;
    }

    public DownloadTask getTask(String downloadId) {
        return tasks.get(downloadId);
    }


    /**
     * Looks only at the dao's in-memory cache, not the database.
     */
    public DownloadTask loadTaskFromDb(String downloadId) {
        DownloadEntity downloadEntity = dao.getEntity(downloadId);
        if (downloadEntity != null) {
            return DownloadTask.fromEntity(downloadEntity);
        }
        return null;
    }

}
