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
        switch (this) {
            case CANT_AUTHENTICATE_HOST:
            case INTERMITTENT_CONNECTION:
            case HOST_VISIBLE_BUT_CANT_CONNECT:
            case NO_HOSTS_ON_NETWORK:
            case NOT_CONNECTED_TO_BELTAZA_NETWORK:
            case MORE_THAN_ONE_HOST_ON_NETWORK:
                return "The host appears to be connected to the network, but this device cannot authenticate to it. Verify that the host and this device are logged in with the same account.";
        }

        // Reached only by a constant with no case above, which then displays as an empty string.
        return "";
    }
}
