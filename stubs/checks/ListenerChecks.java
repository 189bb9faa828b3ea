// Replaces Kotlin's null-check intrinsic.
package checks;

import java.util.Objects;

public class ListenerChecks {
    public static void check(Object value) {
        Objects.requireNonNull(value);
    }
}
