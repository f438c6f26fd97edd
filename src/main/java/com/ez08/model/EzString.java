package com.ez08.model;

import java.io.Serializable;

/**
 * A field value posted under the bare field name (field=value).
 */
public class EzString implements Serializable {
    public String value;
}
