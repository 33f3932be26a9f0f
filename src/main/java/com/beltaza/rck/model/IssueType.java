/*
 * Lists the network and host problems the device can report, and toString turns each one into a
 * message a user can act on.
 */
package com.beltaza.rck.model;

public enum IssueType {
    NOT_CONNECTED_TO_BELTAZA_NETWORK,
    MORE_THAN_ONE_HOST_ON_NETWORK,
    HOST_VISIBLE_BUT_CANT_CONNECT,
    NO_HOSTS_ON_NETWORK,
    INTERMITTENT_CONNECTION,
    CANT_AUTHENTICATE_HOST;

    @Override
    public String toString() {
        // Each of the six constants has a case here, so toString returns a full message for every
        // existing value.
        switch (this) {
            case INTERMITTENT_CONNECTION:
                return "The connection to the host keeps dropping. Check the network cables and the Wi-Fi signal.";
            case HOST_VISIBLE_BUT_CANT_CONNECT:
                return "A host was found on the network, but this device cannot connect to it. Check that the host software is running.";
            case NO_HOSTS_ON_NETWORK:
                return "No host was found on the network. Check that the host is turned on and connected to this network.";
            case NOT_CONNECTED_TO_BELTAZA_NETWORK:
                return "This device is not connected to the host's network. Check the network cable or the Wi-Fi settings.";
            case MORE_THAN_ONE_HOST_ON_NETWORK:
                return "More than one host was found on the network. Leave only one host running.";
            case CANT_AUTHENTICATE_HOST:
                return "The host appears to be connected to the network, but this device cannot authenticate to it. Verify that the host and this device are logged in with the same account.";
        }

        // Java requires a return after a switch statement, even when every enum constant has a
        // case; only a constant with no case would reach the empty string.
        return "";
    }
}
