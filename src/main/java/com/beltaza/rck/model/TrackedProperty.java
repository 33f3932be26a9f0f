/*
 * Contract for a value that reports unsaved edits and can undo them.
 */
package com.beltaza.rck.model;

import com.jakewharton.rxrelay3.BehaviorRelay;

interface TrackedProperty {
    BehaviorRelay<Boolean> getHasChanges();
    void revertChanges();
}
