package primitives;

import java.security.GeneralSecurityException;

import primitiveset.PrimitiveSet;

/**
 * Turns a set of primitives of inputClass() into one primitive of primitiveClass().
 */
public interface PrimitiveWrapperFactory {
    Class primitiveClass();

    Object wrap(PrimitiveSet primitives) throws GeneralSecurityException;

    Class inputClass();
}
