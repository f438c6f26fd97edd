/*
 * Plain string constants. The value, not the field name, is the id that is reported; for example,
 * registerFinish reports "register_finish".
 */
package com.ez08.tools;

/**
 * Event ids reported to the analytics SDK.
 */
public class AnalysisPonit {
    public static final String login = "login";
    public static final String register = "register";
    public static final String registerFinish = "register_finish";
    public static final String forget = "forget";
    public static final String forgetFinish = "forget_finish";
}
