/*
 * Decrypts Base64 text with an AES-GCM cipher that createCipher builds, the same factory
 * AesGcmEncryptor uses for encryption. To decrypt, callers first build a DECRYPT_MODE cipher from
 * the key and the IV returned by the encryptor, then pass it to decrypt with the Base64
 * ciphertext.
 */
package app.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class AesGcmDecryptor {
    public static String decrypt(Cipher cipher, String encrypted) throws IOException {
        byte[] sourceBytes = Base64.decode(encrypted, Base64.DEFAULT);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(sourceBytes);
        CipherInputStream cipherStream = new CipherInputStream(inputStream, cipher);
        int nextByte;
        ArrayList<Byte> converted = new ArrayList<>();
        // read() gives each plaintext byte as 0 to 255 and -1 at the end; the cast keeps the bit
        // pattern, so 200 is stored as -56.
        while ((nextByte = cipherStream.read()) != -1) {
            converted.add((byte) nextByte);
        }
        // Copies the boxed list into a primitive array of exactly the decrypted length, so a
        // five-letter ASCII word gives five bytes.
        byte[] decodedBytes = new byte[converted.size()];
        for(int i = 0; i < converted.size(); i++) {
            decodedBytes[i] = converted.get(i);
        }

        return new String(decodedBytes, "UTF-8");
    }

    public static Cipher createCipher(int mode, byte[] iv, SecretKey secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 16*8 = 128 is the authentication tag length in bits; encrypt and decrypt must agree on
        // it, the IV and the key.
        GCMParameterSpec paramSpec = new GCMParameterSpec(16*8, iv);
        cipher.init(mode, secretKey, paramSpec);
        return cipher;
    }
}
