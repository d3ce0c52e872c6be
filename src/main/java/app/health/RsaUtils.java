/*
 * Static RSA helpers that generate 2048-bit key pairs, rebuild a public key from Base64 X.509
 * text, and encrypt bytes with RSA/ECB/PKCS1Padding as raw bytes or Base64 text. encrypt wraps
 * encryptToBytes, and parsePublicKey yields the key both of them take.
 */
package app.health;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaUtils {

    public static String encrypt(byte[] content, PublicKey publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] output = encryptToBytes(content, publicKey);

        // Base64.DEFAULT breaks the output into lines of 76 characters, each ending in a newline,
        // so the returned text carries those line breaks.
        return Base64.encodeToString(output, Base64.DEFAULT);
    }

    /**
     * The cipher text of encrypt, before its Base64 step.
     */
    public static byte[] encryptToBytes(byte[] content, PublicKey publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example 256 −
        // 11 = 245 bytes for a 2048-bit key; longer content makes doFinal throw
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(content);
    }

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static PublicKey parsePublicKey(String keyString) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] publicKeyBytes = Base64.decode(keyString.getBytes(), Base64.DEFAULT);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);

        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

}
