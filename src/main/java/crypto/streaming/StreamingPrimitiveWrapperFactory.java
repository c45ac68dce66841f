/*
 * Single shared factory that turns a PrimitiveSet of StreamCipher primitives into one
 * StreamingPrimitiveWrapper; PrimitiveRegistry registers it.
 */
package crypto.streaming;

import java.security.GeneralSecurityException;

import primitives.PrimitiveWrapperFactory;
import primitives.StreamCipher;

import primitiveset.PrimitiveSet;

public final class StreamingPrimitiveWrapperFactory implements PrimitiveWrapperFactory {
    
    public static final StreamingPrimitiveWrapperFactory INSTANCE = new StreamingPrimitiveWrapperFactory();

    /**
     * The input and output classes are both StreamCipher, because the wrapper implements the same
     * interface it wraps.
     */
    @Override
    public Class primitiveClass() {
        return StreamCipher.class;
    }

    /**
     * Lets the wrapper constructor's GeneralSecurityException reach the caller when the set has no
     * primary.
     */
    @Override
    public Object wrap(PrimitiveSet primitives) throws GeneralSecurityException {
        return new StreamingPrimitiveWrapper(primitives);
    }

    @Override
    public Class inputClass() {
        return StreamCipher.class;
    }
}
