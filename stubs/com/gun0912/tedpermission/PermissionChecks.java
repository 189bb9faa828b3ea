// Stand-in for TedPermission's empty-array check.
package com.gun0912.tedpermission;

public class PermissionChecks {
    public static boolean isEmpty(String[] permissions) {
        return permissions == null || permissions.length == 0;
    }
}
