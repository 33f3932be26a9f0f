/*
 * Chooses the play an inbound update targets: the payload's guid for full updates or when no
 * current play is cached, otherwise the cached play.
 */
package com.beltaza.rck.services;

import java.util.UUID;

public final class InboundPlayGuidResolver {
    private InboundPlayGuidResolver() {}

    public static UUID resolveTargetGuid(UUID payloadPlayGuid, boolean includeAllKeys, UUID cachedCurrentPlayGuid) {
        if (includeAllKeys || cachedCurrentPlayGuid == null) {
            return payloadPlayGuid;
        }

        return cachedCurrentPlayGuid;
    }
}
