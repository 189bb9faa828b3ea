/*
 * Answer to the notification permission request; both outcomes do nothing.
 */
package ui;

import java.util.List;

/**
 * Answer to the notification permission request; the app needs nothing from it.
 */
public final class PermissionCallback {
    public void onPermissionGranted() {
    }

    public void onPermissionDenied(List<String> deniedPermissions) {
    }
}
