/*
 * Robolectric tests of helper classes: IntRange equality, hashing, printing and iteration; a
 * stream cipher set wrapped through Registry, which must encrypt with the primary and read streams
 * written by any member; and refusal of a set without a primary. They also cover
 * DisplayMetricsConfig reading Material theme attributes, with defaults for a plain theme, and the
 * crash handler set up by SoldaLiaApplication.onCreate, which appends a report to a log file and
 * then hands the exception on. AesGcmStream supplies real AES-GCM stream ciphers for the wrapper
 * tests.
 */
package com.soldalia.kiosk

import android.view.ContextThemeWrapper
import crypto.streaming.PrimitiveRegistry
import crypto.streaming.StreamingPrimitiveWrapper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import primitives.PrimitiveEntry
import primitives.Registry
import primitives.StreamCipher
import primitiveset.PrimitiveSet
import ui.metrics.DisplayMetricsConfig
import util.range.IntRange
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    /** An AES-GCM stream cipher, as a caller hands one in: a random nonce, then the sealed data. */
    private class AesGcmStream(private val key: ByteArray) : StreamCipher {
        /**
         * A 128-bit tag; the associated data is fed in before any payload, as GCM requires.
         */
        private fun cipher(mode: Int, nonce: ByteArray, aad: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)); updateAAD(aad)
        }

        override fun newEncryptingStream(fos: FileOutputStream, associatedData: ByteArray): OutputStream {
            // A fresh 12-byte nonce per stream, written in the clear ahead of the ciphertext.
            val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
            fos.write(nonce)
            return CipherOutputStream(fos, cipher(Cipher.ENCRYPT_MODE, nonce, associatedData))
        }

        override fun newDecryptingStream(inputStream: InputStream, associatedData: ByteArray): InputStream =
            CipherInputStream(inputStream, cipher(Cipher.DECRYPT_MODE, inputStream.readNBytes(12), associatedData))
    }

    private fun encrypt(cipher: StreamCipher, plaintext: ByteArray, aad: ByteArray): File {
        val file = File.createTempFile("stream", ".bin")
        // Closing the cipher stream before the file writes the final block and the tag into the
        // file.
        FileOutputStream(file).use { fos -> cipher.newEncryptingStream(fos, aad).use { it.write(plaintext) } }
        return file
    }

    @Test
    fun intRangesCompareHashPrintAndIterate() {
        // Both ranges are empty, so they compare equal despite different bounds; an empty range
        // hashes to -1.
        assertEquals(IntRange(1, 0), IntRange(7, 3))
        assertEquals(-1, IntRange(7, 3).hashCode())
        assertNotEquals(IntRange(2, 5), IntRange(2, 6))
        // A non-empty range hashes as first × 31 + last: 2 × 31 + 5 = 67.
        assertEquals(2 * 31 + 5, IntRange(2, 5).hashCode())
        assertEquals("2..5", IntRange(2, 5).toString())
        assertEquals(listOf(2, 3, 4, 5), IntRange(2, 5).toList())
        assertEquals(emptyList<Int>(), IntRange.EMPTY.toList())
    }

    @Test
    fun wrappedSetEncryptsWithPrimaryAndDecryptsStreamsOfAnyMember() {
        // Must precede Registry.wrap, which throws when no wrapper is registered for StreamCipher.
        PrimitiveRegistry.register()
        assertTrue(Registry.isRegistered(10) && Registry.isRegistered(11))
        val old = PrimitiveEntry(AesGcmStream(ByteArray(16) { 1 }))
        val current = PrimitiveEntry(AesGcmStream(ByteArray(16) { 2 }))
        // current is the primary and is also listed in the entries, beside old.
        val wrapped = Registry.wrap(PrimitiveSet(current, listOf(current, old)), StreamCipher::class.java) as StreamCipher
        val aad = "site-1".toByteArray()

        val written = encrypt(wrapped, "clock in 09:00".toByteArray(), aad)
        // current alone decrypts what the wrapper wrote, so the primary did the encryption.
        assertArrayEquals("clock in 09:00".toByteArray(), (current.primitive as StreamCipher).newDecryptingStream(written.inputStream(), aad).readBytes())
        val byOldKey = encrypt(old.primitive as StreamCipher, "clock out 17:00".toByteArray(), aad)
        // A stream written by the non-primary old key is still readable through the wrapper.
        assertArrayEquals("clock out 17:00".toByteArray(), wrapped.newDecryptingStream(byOldKey.inputStream(), aad).readBytes())

        val stranger = encrypt(AesGcmStream(ByteArray(16) { 3 }), "x".toByteArray(), aad)
        // The read sits inside the lambda because the failure may surface at the first read rather
        // than when the stream is made.
        assertThrows(IOException::class.java) { wrapped.newDecryptingStream(stranger.inputStream(), aad).read() }
    }

    @Test
    fun setWithoutPrimaryIsRefused() {
        val entry = PrimitiveEntry(AesGcmStream(ByteArray(16)))
        // The wrapper's constructor rejects a null primary with this message.
        val e = assertThrows(GeneralSecurityException::class.java) { StreamingPrimitiveWrapper(PrimitiveSet(null, listOf(entry))) }
        assertEquals("Missing primary primitive.", e.message)
    }

    @Test
    fun displayMetricsReadTheMaterialThemeAttributes() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SoldaLia)
        val config = DisplayMetricsConfig(context)
        // The same four attributes read straight from the theme, as the expected values.
        val theme = context.obtainStyledAttributes(intArrayOf(MaterialR.attr.elevationOverlayEnabled, MaterialR.attr.elevationOverlayColor,
            MaterialR.attr.elevationOverlayAccentColor, MaterialR.attr.colorSurface))
        assertEquals(theme.getBoolean(0, true), config.elevationOverlayEnabled)
        assertEquals(theme.getColor(1, 0), config.elevationOverlayColor)
        assertEquals(theme.getColor(2, 0), config.elevationOverlayAccentColor)
        assertEquals(theme.getColor(3, 0), config.colorSurface)
        // Recycled once read, as TypedArray requires.
        theme.recycle()
        assertEquals(context.resources.displayMetrics.density, config.density)
        assertNotEquals(0, config.colorSurface)

        // a theme without the Material attributes gives the defaults
        val plain = DisplayMetricsConfig(ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault))
        assertFalse(plain.elevationOverlayEnabled)
        // The three colors are expected to sum to 0, their default.
        assertEquals(0, plain.elevationOverlayColor + plain.elevationOverlayAccentColor + plain.colorSurface)
    }

    @Test
    fun uncaughtExceptionAppendsCrashReportThenReachesPreviousHandler() {
        val app = RuntimeEnvironment.getApplication() as SoldaLiaApplication
        // The JVM-wide handler is saved and restored in finally, so the handlers installed here do
        // not outlive the test.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        try {
            // Installed before onCreate, so the app's handler takes this recorder as the previous
            // handler it passes exceptions to.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
            app.onCreate()
            val crash = IllegalStateException("scanner jammed")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("kiosk-worker"), crash)
            // A second report must be appended, not overwrite the first, so the header appears
            // twice.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("kiosk-worker"), crash)
            val log = File(app.getExternalFilesDir(null), "soldalia_crash.log").readText()
            assertEquals(2, Regex("=== CRASH REPORT ===").findAll(log).count())
            assertTrue(log.contains("Thread: kiosk-worker") && log.contains("Exception: IllegalStateException") && log.contains("Message: scanner jammed"))
            // The stack trace includes this test, since the exception was created here.
            assertTrue(log.contains("at com.soldalia.kiosk.LibraryPartsTest"))
            // Each crash reached the previous handler, in order.
            assertEquals(listOf<Throwable>(crash, crash), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
