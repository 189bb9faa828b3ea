// Stand-in for the ads SDK's flag store; every flag is off.
package adsclient;

import com.google.android.gms.internal.ads.b8;

import java.util.HashMap;
import java.util.Map;

public class FlagStore {
    public static final FlagStore instance = new FlagStore();

    public final Map<Object, Object> values = new HashMap<>();

    {
        values.put(b8.J9, Boolean.FALSE);
    }
}
