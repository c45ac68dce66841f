package primitives;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Encrypts what is written to a stream and decrypts what is read from one.
 */
public interface StreamCipher {
    InputStream newDecryptingStream(InputStream inputStream, byte[] associatedData) throws IOException, GeneralSecurityException;

    OutputStream newEncryptingStream(FileOutputStream fos, byte[] associatedData) throws IOException, GeneralSecurityException;
}
