/*
 * Adapts a PrimitiveSet into a single StreamCipher. Encrypting streams always come from the set's
 * primary entry. Decrypting streams receive the whole set through DecryptingInputStream, which is
 * left to choose among the entries.
 */
package crypto.streaming;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import primitives.PrimitiveEntry;
import primitives.StreamCipher;

import primitiveset.PrimitiveSet;

public final class StreamingPrimitiveWrapper implements StreamCipher {
    public final PrimitiveSet primitives;

    public StreamingPrimitiveWrapper(PrimitiveSet primitives) throws GeneralSecurityException {
        // A set without a primary is refused here, so newEncryptingStream always has a primary
        // entry to use.
        if ((PrimitiveEntry) primitives.primary == null) {
            throw new GeneralSecurityException("Missing primary primitive.");
        }
        this.primitives = primitives;
    }

    @Override
    public InputStream newDecryptingStream(InputStream inputStream, byte[] associatedData) {
        // Passes the full primitive set and the associated data on; no decryption work happens at
        // this call.
        return new DecryptingInputStream(primitives, inputStream, associatedData);
    }

    // Encryption always uses the primary primitive.
    @Override
    public OutputStream newEncryptingStream(FileOutputStream fos, byte[] associatedData) throws IOException, GeneralSecurityException {
        return ((StreamCipher) ((PrimitiveEntry) primitives.primary).primitive).newEncryptingStream(fos, associatedData);
    }
}
