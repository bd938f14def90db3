/*
 * Contract for encrypting raw bytes or a string into a byte array, with a factory that supplies
 * the implementation.
 */
package com.moloco.sdk.internal.services.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jetbrains.annotations.NotNull;

public interface Encryptor {
   @NotNull
   EncryptorFactory factory = EncryptorFactory.INSTANCE;

   final class EncryptorFactory {
      public static final EncryptorFactory INSTANCE = new EncryptorFactory();

      /**
       * Each call returns a new EncryptorImpl rather than a shared instance.
       */
      @NotNull
      public final Encryptor create() {
         return new EncryptorImpl();
      }
   }

   @NotNull
   byte[] encryptBytes(@NotNull byte[] pString) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

   /**
    * Declares InvalidKeySpecException but not InvalidAlgorithmParameterException, the reverse of
    * encryptBytes. Callers that switch between the two must handle a different set of checked
    * exceptions.
    */
   @NotNull
   byte[] encryptString(@NotNull String pString) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
