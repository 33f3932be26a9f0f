/*
 * Kinds of sync step. Each action stores one as its type, and failedDontRetry and the timing log
 * both branch on it.
 */
package com.beltaza.rck.services.Sync.actions;

public enum SyncActionType {
    SYNC_ACTION_TYPE_POST_PLAY,
    SYNC_ACTION_TYPE_PUT_PLAY,
    SYNC_ACTION_TYPE_UPLOAD_IMAGE,
    SYNC_ACTION_TYPE_UPLOAD_VIDEO,
    SYNC_ACTION_TYPE_POST_IMAGE,
    SYNC_ACTION_TYPE_POST_VIDEO,
    SYNC_ACTION_TYPE_DELETE_IMAGE,
    SYNC_ACTION_TYPE_DELETE_VIDEO,
}
