// Stand-in for the consent SDK's context provider; the stand-in needs no context.
package consent;

import android.content.Context;

public class ContextProvider {
    public ContextProvider(Context context, int kind) {
    }
}
