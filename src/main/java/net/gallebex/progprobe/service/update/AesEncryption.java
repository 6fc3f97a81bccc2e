/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Each direction has an overload taking an explicit key and one using the class's
 * built-in key, and text encrypted with one key only decrypts with that same key. On any exception
 * the exception text is printed and null is returned.
 */
package net.gallebex.progprobe.service.update;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryption {
    /**
     * Key used by the single-argument encrypt and decrypt overloads; its 16 bytes select AES-128.
     */
    private static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};

    public static String encrypt(byte[] key, String strToEncrypt) {
        String encryptedString = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes long; any other length makes init throw, so the
            // method returns null.
            Key secretKey = new SecretKeySpec(key, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] plainText = strToEncrypt.getBytes();
            // Base64.DEFAULT wraps the output with line breaks and ends it with a newline, so the
            // returned string is never a single bare token.
            byte[] encrypted = Base64.encode(cipher.doFinal(plainText), Base64.DEFAULT);
            encryptedString = new String(encrypted, "ISO-8859-1");
        } catch (Exception e) {
            System.out.print(e.toString());
        }

        return encryptedString;
    }

    public static String encrypt(String strToEncrypt) {
        return encrypt(key, strToEncrypt);
    }

    public static String decrypt(String strToDecrypt) {
        return decrypt(key, strToDecrypt);
    }

    public static String decrypt(byte[] key, String strToDecrypt) {
        String decryptedString = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            Key secretKey = new SecretKeySpec(key, "AES");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encryptedStringBytes = Base64.decode(strToDecrypt.getBytes("ISO-8859-1"),
                    Base64.DEFAULT);

            byte[] decrypted = cipher.doFinal(encryptedStringBytes);
            // Plaintext bytes are decoded with the platform default charset, the same one
            // getBytes() uses in encrypt.
            decryptedString = new String(decrypted);

        } catch (Exception e) {
            System.out.print(e.toString());
        }

        return decryptedString;
    }
}
