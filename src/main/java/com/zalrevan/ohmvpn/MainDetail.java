/*
 * Native string getters from the api-ohmvpn library; a() supplies fetchServers' URL.
 */
package com.zalrevan.ohmvpn;

import androidx.annotation.Keep;

@Keep
public class MainDetail {

    static {
        System.loadLibrary("api-ohmvpn");
    }

    public static native String a();

    public static native String b();
}
