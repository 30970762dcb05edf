/*
 * Stand-in for the vendor's repackaged runtime-permission library (com.herelink.permission, the
 * AndPermission 2.x call shape; not served by any registry): an action run with the permissions.
 */
package com.herelink.permission;

public interface PermissionAction<T> {
    void onAction(T data);
}
