package com.beltaza.rck.util;

public final class Constants {
    /** The UDP port on which hosts announce themselves (HostRecord JSON datagrams). */
    public static final int UDP_LISTEN_PORT = 1306;

    private Constants() {}
}
