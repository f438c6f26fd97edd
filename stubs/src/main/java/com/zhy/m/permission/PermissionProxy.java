// Stand-in for MPermissions' PermissionProxy (com.zhy:mpermission-api), which no registry serves here.
// Implemented by the generated <Activity>$$PermissionProxy classes in the app.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
