package com.beltaza.rck.services;

import com.beltaza.rck.model.sharedRecording.SharedRecordingSocketMessage;

import java.util.UUID;

/**
 * Decides whether an inbound shared-recording socket message should be ignored.
 *
 * Any message whose sender matches the local app ID is treated as an echo of
 * the local device's own message.
 */
public final class PeerMessageFilter {

    private PeerMessageFilter() {
    }

    /**
     * @return {@code true} when the supplied message was originated by the
     * local device and should therefore be ignored.
     */
    public static boolean isOwnEcho(SharedRecordingSocketMessage message, UUID localAppId) {
        // A null message or ID counts as not an echo, so the message is not ignored.
        if (message == null || localAppId == null) {
            return false;
        }

        UUID sender = message.getSenderGuid();
        // A message with no sender is never treated as the local device's own.
        return sender != null && sender.equals(localAppId);
    }
}
