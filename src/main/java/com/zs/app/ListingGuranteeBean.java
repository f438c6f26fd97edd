/*
 * Holds four strings set once in the constructor, with no accessors or setters.
 */
package com.zs.app;

public class ListingGuranteeBean {
    private String mobile;
    private String name;
    private String zm;
    private String xl;
    public ListingGuranteeBean(String mobile, String name, String zm, String xl) {
        this.mobile = mobile;
        this.name = name;
        this.zm = zm;
        this.xl = xl;

    }
}
