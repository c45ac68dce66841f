package registrations;

/**
 * A key type to register, by its number.
 */
public final class Registration {
    public final int keyType;

    public Registration(int keyType) {
        this.keyType = keyType;
    }
}
