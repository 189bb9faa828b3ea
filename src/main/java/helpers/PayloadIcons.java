/*
 * Maps a payload name to its icon. Only the exact, case-sensitive name HTTP CONNECT has one; null
 * and every other name yield 0.
 */
package helpers;

import com.zalrevan.ohmvpn.R;

/**
 * Icons of the payload names the app knows.
 */
public final class PayloadIcons {
    /** The drawable of a known payload name, 0 otherwise. */
    public static int getIconResource(String name) {
        return "HTTP CONNECT".equals(name) ? R.drawable.ic_payload_http : 0;
    }
}
