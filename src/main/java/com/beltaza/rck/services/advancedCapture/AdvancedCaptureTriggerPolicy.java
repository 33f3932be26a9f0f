package com.beltaza.rck.services.advancedCapture;

public final class AdvancedCaptureTriggerPolicy {
    private AdvancedCaptureTriggerPolicy() {
    }

    /**
     * Returns shouldShow unchanged for either value of stopped.
     */
    public static boolean shouldShowAfterStop(boolean shouldShow, boolean stopped) {
        return shouldShow;
    }
}
