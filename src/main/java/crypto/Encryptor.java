/*
 * Creates random AES keys and IVs, turns them into Base64 text and back, and encrypts UTF-8
 * strings with them. A caller first gets a key and an IV, by generating or decoding them, and then
 * passes both to encrypt; the class has no fields, so nothing is kept between calls.
 */
package crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. Keys, IVs and cipher texts travel as Base64 without line
 * breaks.
 */
public class Encryptor {

    public SecretKey generateKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 256-bit key is 32 bytes, which encodeKey turns into 44 Base64 characters.
        generator.init(256);
        return generator.generateKey();
    }

    public IvParameterSpec generateIv() {
        // The IV is 16 bytes because CBC needs an IV exactly one AES block long; with any other
        // length, init in encrypt throws InvalidAlgorithmParameterException.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return new IvParameterSpec(iv);
    }

    public String encodeKey(SecretKey key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    public String encodeIv(IvParameterSpec iv) {
        return Base64.encodeToString(iv.getIV(), Base64.NO_WRAP);
    }

    public SecretKey decodeKey(String base64Key) {
        // The number of decoded bytes sets the AES key size; a length other than 16, 24 or 32
        // makes cipher init throw InvalidKeyException.
        return new SecretKeySpec(Base64.decode(base64Key, Base64.NO_WRAP), "AES");
    }

    public IvParameterSpec decodeIv(String base64Iv) {
        return new IvParameterSpec(Base64.decode(base64Iv, Base64.NO_WRAP));
    }

    public String encrypt(String plainText, SecretKey key, IvParameterSpec iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // PKCS5 pads up to the next multiple of 16 bytes, so a 5-byte text gives 16 cipher bytes
        // and 24 Base64 characters, and an empty text still gives 16.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
