package policy;

/**
 * Restricted mode allows only the wrappers, not the key types; it is on when the system property
 * "crypto.restricted" is "true".
 */
public final class RestrictedMode {
    private RestrictedMode() {}

    public static boolean isEnabled() {
        return Boolean.getBoolean("crypto.restricted");
    }
}
