// Stand-in for an ads SDK flag; both flags are off.
package com.google.android.gms.internal.ads;

public class B8 {
    public static final B8 a = new B8();
    public static final B8 b = new B8();

    public Object k() {
        return Boolean.FALSE;
    }
}
