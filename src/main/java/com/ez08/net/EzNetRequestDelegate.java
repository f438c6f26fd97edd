package com.ez08.net;

/**
 * Callbacks of one request: a non-final reply, failure (or timeout/cancel), the final reply,
 * and notices such as the server's confirm.
 */
public interface EzNetRequestDelegate {
    void ezReceived(EzNetHelper helper, EzRequest request);

    void ezFailed(EzNetHelper helper, EzRequest request);

    void ezFinished(EzNetHelper helper, EzRequest request);

    void ezNotify(EzNetHelper helper, EzNetNotify notify);
}
