/*
 * Lets a BehaviorRelay, which cannot carry null, hold a nullable current value by boxing each
 * value in a Wrapper. getValue unwraps the latest value, null included, while asObservable drops
 * null values, so subscribers see only non-null ones, starting with the current value when it is
 * set.
 */
package com.beltaza.rck.model;

import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.core.Observable;

import java.util.Optional;

public class NullableBehaviorRelay<T> {
    private final BehaviorRelay<Wrapper<T>> relay;

    private static class Wrapper<T> {
        final T value;

        Wrapper(T value) {
            this.value = value;
        }
    }

    private NullableBehaviorRelay(T defaultValue) {
        relay = BehaviorRelay.createDefault(new Wrapper<T>(defaultValue));
    }

    public static <T> NullableBehaviorRelay<T> create() {
        return new NullableBehaviorRelay<>(null);
    }

    public static <T> NullableBehaviorRelay<T> createDefault(T value) {
        return new NullableBehaviorRelay<>(value);
    }

    public void accept(T value) {
        relay.accept(new Wrapper<>(value));
    }

    /**
     * The constructor always seeds the relay with a wrapper, so the null check covers only the
     * relay itself having no value.
     */
    public T getValue() {
        Wrapper<T> value = relay.getValue();
        return (value != null) ? value.value : null;
    }

    public Observable<T> asObservable() {
        return relay
                .map(wrapper -> (wrapper.value == null) ? Optional.<T>empty() : Optional.of(wrapper.value))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }
}
