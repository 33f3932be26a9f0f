package com.beltaza.rck.services;

/**
 * Centralized network-gating policy.
 */
public final class NetworkRequirementsPolicy {

    private NetworkRequirementsPolicy() {
    }

    /**
     * @param connected    whether any network is currently available
     * @param onCellular   whether that network is a cellular connection
     * @param wifiOnlyPref whether the user requires Wi-Fi-only transfers
     * @return {@code true} when the transfer is allowed to proceed
     */
    public static boolean isNetworkRequirementMet(boolean connected,
                                                  boolean onCellular,
                                                  boolean wifiOnlyPref) {
        // Cellular blocks the transfer only when Wi-Fi-only is set; no connection always blocks.
        // Example: connected, cellular, preference off gives true.
        return connected && (!wifiOnlyPref || !onCellular);
    }
}
