/*
 * Declares one back-press callback that returns a boolean.
 */
package com.zs.app.view;

public interface HandleBackInterface {

    boolean onBackPressed();
}
