package com.beltaza.rck.services.advancedCapture;

import java.util.Objects;
import java.util.UUID;

/**
 * Decides whether a remote capture request fires: only when the gate is enabled, a target profile
 * is configured, and the saved active profile differs from the target profile.
 */
public final class AcTriggerGate {

    private AcTriggerGate() {}

    public static boolean shouldFire(boolean enabled, UUID savedActiveProfileUuid, UUID targetProfileUuid) {
        if (!enabled || targetProfileUuid == null) return false;
        // Fires when no active profile is saved (null) but a target is set, and stays quiet when
        // the two already match.
        return !Objects.equals(savedActiveProfileUuid, targetProfileUuid);
    }
}
