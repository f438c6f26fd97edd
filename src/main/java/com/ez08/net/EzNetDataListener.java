package com.ez08.net;

/**
 * Receives data packets that answer no pending request (server pushes), for the actions it was
 * registered with.
 */
public interface EzNetDataListener {
    void ezReceived(EzNetHelper helper, EzResponseData data);
}
