/*
 * Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: only what this app
 * calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all is true when every permission asked for is held. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when only the system settings can grant them. */
    void onDenied(List<String> permissions, boolean never);
}
