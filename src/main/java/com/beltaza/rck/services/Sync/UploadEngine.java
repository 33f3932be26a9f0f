/*
 * Routes sync actions by type onto four single-thread executors. Play API calls, media API calls,
 * media uploads and media deletes each run one at a time in submission order, while the four kinds
 * proceed in parallel. start must be called before addSyncAction, since the pools are null until
 * then. stop shuts the pools down, letting already queued actions finish and refusing new ones.
 */
package com.beltaza.rck.services.Sync;

import com.beltaza.rck.services.Sync.actions.SyncAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadEngine {
    private ExecutorService playApiPool;
    private ExecutorService mediaApiPool;
    private ExecutorService mediaUploadPool;
    private ExecutorService mediaDeletePool;

    /**
     * Each pool's factory names its single thread and sets it to minimum priority, so every kind
     * of sync work runs in the background at the lowest thread priority.
     */
    public void start() {
        this.playApiPool = Executors.newSingleThreadExecutor((Runnable r) -> {
            Thread thread = new Thread(r);
            thread.setName("playApiThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });

        this.mediaUploadPool = Executors.newSingleThreadExecutor((Runnable r) -> {
            Thread thread = new Thread(r);
            thread.setName("mediaUploadThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });

        this.mediaApiPool = Executors.newSingleThreadExecutor((Runnable r) -> {
            Thread thread = new Thread(r);
            thread.setName("mediaApiThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });

        this.mediaDeletePool = Executors.newSingleThreadExecutor((Runnable r) -> {
            Thread thread = new Thread(r);
            thread.setName("mediaDeleteThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });
    }

    /**
     * shutdown does not interrupt running or queued actions; after it, submit throws
     * RejectedExecutionException, so a stopped engine cannot be reused.
     */
    public void stop() {
        this.playApiPool.shutdown();
        this.mediaUploadPool.shutdown();
        this.mediaApiPool.shutdown();
        this.mediaDeletePool.shutdown();
    }

    /**
     * Types are grouped in pairs per pool, so a post and a put of the same play are serialized on
     * one thread. Types with no case here are dropped without any error.
     */
    public void addSyncAction(SyncAction action) {
        switch (action.getType()) {
            case SYNC_ACTION_TYPE_POST_PLAY:
            case SYNC_ACTION_TYPE_PUT_PLAY:
            {
                this.playApiPool.submit(action.getRunnable());
                break;
            }
            case SYNC_ACTION_TYPE_POST_VIDEO:
            case SYNC_ACTION_TYPE_POST_IMAGE:
            {
                this.mediaApiPool.submit(action.getRunnable());
                break;
            }
            case SYNC_ACTION_TYPE_UPLOAD_VIDEO:
            case SYNC_ACTION_TYPE_UPLOAD_IMAGE:
            {
                this.mediaUploadPool.submit(action.getRunnable());
                break;
            }
            case SYNC_ACTION_TYPE_DELETE_VIDEO:
            case SYNC_ACTION_TYPE_DELETE_IMAGE:
            {
                this.mediaDeletePool.submit(action.getRunnable());
                break;
            }
            default: break;
        }
    }
}
