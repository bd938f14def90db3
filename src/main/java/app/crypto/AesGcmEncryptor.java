/*
 * Encrypts a UTF-8 string under AES-GCM with a fresh 12-byte IV on each call and returns a Pair of
 * the Base64 IV first and the Base64 ciphertext second. Both are needed to decrypt through
 * AesGcmDecryptor.
 */
package app.crypto;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class AesGcmEncryptor {
    public static Pair<String, String> encrypt(SecretKey secretKey, String textToEncrypt) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Twelve bytes is the 96-bit IV size GCM uses directly; a new one per call keeps a key
        // from repeating an IV.
        byte[] initializationVector = new SecureRandom().generateSeed(12);
        Cipher cipher = AesGcmDecryptor.createCipher(Cipher.ENCRYPT_MODE, initializationVector, secretKey);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);

        byte[] textBytes = textToEncrypt.getBytes("UTF-8");
        cipherOutputStream.write(textBytes);
        // Closing the cipher stream runs the final step, which writes the last bytes and the
        // 16-byte tag; reading outputStream before this would miss them.
        cipherOutputStream.close();

        byte[] encryptedBytes = outputStream.toByteArray();
        outputStream.close();

        String encryptedString = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        String ivString = Base64.encodeToString(initializationVector, Base64.DEFAULT);

        return new Pair(ivString, encryptedString);
    }
}
