/*
 * Sets up the streaming cipher support once, while the class initialises. It always registers the
 * wrapper factory, and it registers the two Registration entries only when restricted mode is off.
 */
package crypto.streaming;

import configproto.ConfigMessage;

import java.security.GeneralSecurityException;

import policy.RestrictedMode;

import primitives.Registry;

import registrations.Registration;

public abstract class PrimitiveRegistry {

    static {
        new Registration(10);
        new Registration(11);
        int configNameField = ConfigMessage.CONFIG_NAME_FIELD_NUMBER;

        // The checked exception is wrapped in ExceptionInInitializerError, so a registration
        // failure makes class initialisation fail.
        try {
            register();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The wrapper factory is registered before the restricted-mode check, so it is present in both
     * modes.
     */
    public static void register() throws GeneralSecurityException {
        Registry.registerWrapper(StreamingPrimitiveWrapperFactory.INSTANCE);
        // In restricted mode only the wrapper is registered.
        if (RestrictedMode.isEnabled()) {
            return;
        }
        Registry.register(new Registration(10), true);
        Registry.register(new Registration(11), true);
    }
}
