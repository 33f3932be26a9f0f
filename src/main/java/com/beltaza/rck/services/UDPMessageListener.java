/*
 * Callback that receives the text of each UDP datagram, called on UDPServer's thread.
 */
package com.beltaza.rck.services;

public interface UDPMessageListener {
    void messageReceived(String message);
}
