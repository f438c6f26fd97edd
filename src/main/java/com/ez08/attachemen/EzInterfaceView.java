package com.ez08.attachemen;

/**
 * A view that shows data of type T.
 */
public interface EzInterfaceView<T> {
    void setContentData(T data);
}
