/*
 * Contract for one queued sync step: its type, its runnable, its follow-up steps, its guid and its
 * result.
 */
package com.beltaza.rck.services.Sync.actions;

import java.util.ArrayList;

public interface SyncAction {
    SyncActionType getType();

    ArrayList<SyncAction> nextActions();

    Runnable getRunnable();

    String getIdentifier();

    boolean getSuccess();
}
