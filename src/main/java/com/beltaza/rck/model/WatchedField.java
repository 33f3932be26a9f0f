/*
 * Forwards each value that a TrackedVariable emits to an onTrack callback, but only while the
 * Watcher flag is on. Values emitted while it is off are dropped, not queued. Watching starts off.
 */
package com.beltaza.rck.model;

import com.beltaza.rck.services.advancedCapture.Watcher;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

public class WatchedField<T> implements Watcher {
    private boolean watchingEnabled = false;
    private final CompositeDisposable disposeBag = new CompositeDisposable();

    /**
     * Only the subscription below uses this reference.
     */
    private final TrackedVariable<T> trackedVariable;

    public WatchedField(TrackedVariable<T> trackedVariable, Consumer<T> onTrack) {
        this.trackedVariable =  trackedVariable;

        disposeBag.add(trackedVariable.asObservable().subscribe(t -> {
            if (watchingEnabled) onTrack.accept(t);
        }, e -> {}));
    }

    @Override
    public void setWatchingEnabled(boolean enabled) {
        watchingEnabled = enabled;
    }

    /**
     * This stops forwarding for good but leaves the TrackedVariable itself running.
     */
    public void dispose() {
        disposeBag.dispose();
    }
}
