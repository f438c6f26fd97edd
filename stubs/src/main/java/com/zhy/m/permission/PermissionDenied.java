// Stand-in for MPermissions' @PermissionDenied (com.zhy:mpermission-api), which no registry serves here.
// Marks the method a generated $$PermissionProxy calls when the request code is denied.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int value();
}
