/*
 * Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: only what this app
 * calls.
 */
package com.hjq.permissions;

public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
