/*
 * Holds two static tables: wrapper factories keyed by the primitive class they produce, and key
 * type numbers with their newKeyAllowed flag. Every read and write of these tables holds the
 * Registry class lock.
 */
package primitives;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import primitiveset.PrimitiveSet;

import registrations.Registration;

/**
 * Keeps the registered wrappers, by the primitive class they make, and the registered key types.
 */
public final class Registry {
    private static final Map<Class, PrimitiveWrapperFactory> wrappers = new HashMap<>();
    private static final Map<Integer, Boolean> keyTypes = new HashMap<>();

    private Registry() {}

    public static synchronized void registerWrapper(PrimitiveWrapperFactory factory) {
        // A second factory for the same primitive class replaces the first.
        wrappers.put(factory.primitiveClass(), factory);
    }

    public static synchronized void register(Registration registration, boolean newKeyAllowed) {
        keyTypes.put(registration.keyType, newKeyAllowed);
    }

    public static synchronized boolean isRegistered(int keyType) {
        // True for a registered key type whatever its newKeyAllowed flag.
        return keyTypes.containsKey(keyType);
    }

    /** Wraps a set with the wrapper registered for the primitive class. */
    public static Object wrap(PrimitiveSet primitives, Class primitiveClass) throws GeneralSecurityException {
        PrimitiveWrapperFactory factory;
        // Only the lookup holds the lock; factory.wrap runs after it is released.
        synchronized (Registry.class) {
            factory = wrappers.get(primitiveClass);
        }
        if (factory == null) {
            throw new GeneralSecurityException("No wrapper registered for " + primitiveClass.getName());
        }
        return factory.wrap(primitives);
    }
}
