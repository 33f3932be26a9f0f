/*
 * Listens on a fixed UDP port on its own minimum-priority thread and hands each datagram's text to
 * one listener, stopping after the text "end".
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.util.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPServer extends Thread{
    //attributes
    private DatagramSocket socket;
    /**
     * receive cuts datagrams longer than 256 bytes to this size.
     */
    private byte[] buf = new byte[256];
    private UDPMessageListener listener;
    public UDPServer(UDPMessageListener listener) throws SocketException {
        super();
        this.listener = listener;
        // Binding happens in the constructor, so a port already in use fails here with
        // SocketException before the thread starts.
        socket = new DatagramSocket(Constants.UDP_LISTEN_PORT);
        setPriority(MIN_PRIORITY);
    }
    @Override
    public void run() {
        boolean running = true;
        while (running) {
            DatagramPacket packet
                    = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (Exception e) {
                XLog.e("UDPServer:run");
                XLog.st(5).e(e.getMessage());
            }
            String received
                    = new String(packet.getData(), 0, packet.getLength());
            if(listener != null){
                // The listener is told before the stop check, so it also receives "end".
                listener.messageReceived(received);
            }
            if (received.equals("end")) {
                running = false;
                continue;
            }

        }
        socket.close();
    }
}
