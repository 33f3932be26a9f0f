package com.beltaza.rck.services.advancedCapture;

public final class AdvancedCaptureTriggerPolicy {
    private AdvancedCaptureTriggerPolicy() {
    }

    /**
     * Returns shouldShow unchanged for either value of stoppedRemotely.
     */
    public static boolean shouldShowAfterStop(boolean shouldShow, boolean stoppedRemotely) {
        return shouldShow;
    }
}
