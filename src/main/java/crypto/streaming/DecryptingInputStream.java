package crypto.streaming;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.LinkedHashSet;
import java.util.Set;

import primitives.PrimitiveEntry;
import primitives.StreamCipher;

import primitiveset.PrimitiveSet;

/**
 * Reads plaintext from a stream written by any primitive of the set: at the first read the ciphertext is
 * tried with the primary, then with the other entries, and the first that decrypts it whole is used.
 */
public final class DecryptingInputStream extends InputStream {
    private final PrimitiveSet primitives;
    private final InputStream ciphertext;
    private final byte[] associatedData;
    private InputStream plaintext;

    public DecryptingInputStream(PrimitiveSet primitives, InputStream ciphertext, byte[] associatedData) {
        this.primitives = primitives;
        this.ciphertext = ciphertext;
        this.associatedData = associatedData;
    }

    private InputStream plaintext() throws IOException {
        if (plaintext == null) {
            byte[] bytes = ciphertext.readAllBytes();
            // the primary first, then the other entries, each once
            Set<PrimitiveEntry> candidates = new LinkedHashSet<>();
            candidates.add(primitives.primary);
            candidates.addAll(primitives.entries);
            for (PrimitiveEntry entry : candidates) {
                try (InputStream in = ((StreamCipher) entry.primitive).newDecryptingStream(new ByteArrayInputStream(bytes), associatedData)) {
                    plaintext = new ByteArrayInputStream(in.readAllBytes());
                    return plaintext;
                } catch (IOException | GeneralSecurityException e) {
                    // not written by this primitive: try the next one
                }
            }
            throw new IOException("No matching key found for the ciphertext in the stream.");
        }
        return plaintext;
    }

    @Override
    public int read() throws IOException {
        return plaintext().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return plaintext().read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        ciphertext.close();
    }
}
