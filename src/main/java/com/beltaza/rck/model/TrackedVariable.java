/*
 * Pairs a nullable relay with a baseline value and publishes through hasChanges whether the
 * current value differs from that baseline. The constructor subscribes to the relay, so each
 * accepted value reruns the comparison. revertChanges pushes the baseline back in, and sync moves
 * the baseline when fresh data arrives. dispose ends the internal subscription.
 */
package com.beltaza.rck.model;

import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

public class TrackedVariable<T> implements TrackedProperty {
    private final CompositeDisposable disposeBag = new CompositeDisposable();
    public final NullableBehaviorRelay<T> variable = NullableBehaviorRelay.create();

    public final BehaviorRelay<Boolean> hasChanges = BehaviorRelay.createDefault(false);
    private T originalValue;

    public TrackedVariable() {
        // The baseline starts as whatever the new relay holds at construction.
        originalValue = variable.getValue();
        disposeBag.add(variable.asObservable().subscribe(o -> updateHasChanges(), e ->{}));
    }

    @Override
    public BehaviorRelay<Boolean> getHasChanges() {
        return hasChanges;
    }

    @Override
    public void revertChanges() {
        variable.accept(originalValue);
    }

    private void updateHasChanges() {
        setHasChanges(!Objects.equals(variable.getValue(), originalValue));
    }

    private void setHasChanges(boolean hasChanges) {
        // Emit only on a real transition so subscribers see no repeats; a null flag counts as
        // false.
        if (Boolean.TRUE.equals(this.hasChanges.getValue()) == hasChanges) return;
        this.hasChanges.accept(hasChanges);
    }

    public void sync(T val) {
        // With unsaved edits, only the baseline moves and the edited value is kept. For example,
        // after an edit to 5 over baseline 3, sync(5) clears the flag.
        if (Boolean.TRUE.equals(this.hasChanges.getValue())) {
            originalValue = val;
            updateHasChanges();
        } else if (!Objects.equals(val, variable.getValue())) {
            originalValue = val;
            variable.accept(val);
            updateHasChanges();
        }
    }

    public Observable<T>asObservable() { return variable.asObservable(); }

    public void dispose() {
        disposeBag.dispose();
    }
}
