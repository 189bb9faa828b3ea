// Stand-in for TedPermission's empty-array check.
package com.google.android.gms.internal.ads;

public class MK {
    public static boolean g(String[] a) {
        return a == null || a.length == 0;
    }
}
