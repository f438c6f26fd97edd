package com.ez08.view.tag;

/**
 * A tag under a parent tag, with the parent's id and name.
 */
public class ChildTerm extends ParentTerm {
    public String parentID;
    public String parentName;
}
