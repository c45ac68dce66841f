package configproto;

/**
 * The registration config message: its field numbers.
 */
public final class ConfigMessage {
    public static final int CONFIG_NAME_FIELD_NUMBER = 1;

    private ConfigMessage() {}
}
