package com.ez08.view.tag;

import java.io.Serializable;

/**
 * A top-level tag: its term id and name, and whether the user has it picked.
 */
public class ParentTerm implements Serializable {
    public String viewID;
    public String viewName;
    public boolean isPressed;
}
