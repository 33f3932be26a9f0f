package com.beltaza.rck;

import com.beltaza.rck.services.HostListenerService;
import com.beltaza.rck.util.Constants;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {}

    /** Sends one datagram to the app's UDP port on this machine. */
    public static void announce(String message) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), Constants.UDP_LISTEN_PORT));
        }
    }

    /** Frees the UDP port that a HostListenerService holds, so the next test's app can listen. */
    public static void closeUdp(HostListenerService service) throws Exception {
        if (service == null) return;
        Object server = field(service, "udpServer");
        if (server != null) ((DatagramSocket) field(server, "socket")).close();
    }

    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
    }
}
