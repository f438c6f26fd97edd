package com.ez08.net;

/**
 * Connection events of an EzNetHelper.
 */
public interface EzNetHelperDelegate {
    void connectSuccess(EzNetHelper helper);

    void connectFail(EzNetHelper helper);

    void connectLost(EzNetHelper helper);

    void getNewAddressSuccess();
}
