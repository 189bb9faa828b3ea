// Stand-in for the ads SDK's background executors.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Ie {
    public static final Executor a = Executors.newCachedThreadPool();
    public static final Executor b = a;
}
