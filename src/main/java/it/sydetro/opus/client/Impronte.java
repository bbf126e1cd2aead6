package it.sydetro.opus.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * L'impronta di un file.
 *
 * È lo SHA-256 dei dati, in 64 cifre esadecimali (0-9 e a-f).
 * Serve a non rimandare un progetto che il server ha già.
 */
public final class Impronte {

    /** L'impronta di questi dati. */
    public static String di(byte[] dati) {
        try {
            // Uses a fresh digest instance per call, so concurrent calls share no state.
            return esadecimale(MessageDigest.getInstance("SHA-256").digest(dati));
        } catch (NoSuchAlgorithmException impossibile) {
            /* ogni JVM deve avere SHA-256 */
            throw new IllegalStateException("questa JVM non conosce SHA-256", impossibile);
        }
    }

    /** I byte in cifre esadecimali minuscole. */
    public static String esadecimale(byte[] byteImpronta) {
        // Two hex digits per byte, so a 32-byte SHA-256 digest yields exactly 64 characters.
        StringBuilder testo = new StringBuilder(byteImpronta.length * 2);
        for (byte b : byteImpronta) {
            // Masking with 0xF drops sign extension, so a negative byte like -1 prints as "ff".
            testo.append(Character.forDigit((b >> 4) & 0xF, 16));
            testo.append(Character.forDigit(b & 0xF, 16));
        }
        return testo.toString();
    }

    private Impronte() {}
}
