package com.ez08.view;

/**
 * A view that shows the data it is given (a MapItem, an entity, a String ...).
 */
public interface EzCustomView {
    void setContentData(Object data);
}
