/*
 * Rebuilds the public key from the given text on every call and encrypts the whole text as one RSA
 * block, so the text must fit in one block. With a 2048-bit key and PKCS#1 padding that is at most
 * 256 − 11 = 245 UTF-8 bytes; longer text throws and gives null.
 */
package payment;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the public key that the key page hands out (Base64 of its X.509 form):
 * RSA/ECB/PKCS1Padding, the result in Base64. Any failure gives null.
 */
public class Crypto {
    public static String encrypt(String plainText, String key) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key.trim(), Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
