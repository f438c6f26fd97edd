/*
 * Re-exports ZsApplication.WX_APP_ID under the name APP_ID.
 */
package com.zs.app;

public class Constants {
    public static final String APP_ID = ZsApplication.WX_APP_ID;

}
