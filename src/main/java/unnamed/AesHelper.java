package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesHelper {
    /**
     * AES/CBC/PKCS5Padding with a zero IV, keyed by the SHA-256 of the password; text that is not
     * Base64 fails as a GeneralSecurityException too.
     */
    public static String decrypt(String password, String base64) throws GeneralSecurityException {
        byte[] encrypted;
        try {
            encrypted = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the password's length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // A wrong key or damaged text usually fails here as BadPaddingException, which is a
        // GeneralSecurityException.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
