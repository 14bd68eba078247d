/*
 * Checks that SystemUtils.decryptString reverses encryption done as shown here, and returns one
 * fixed decoded string for input it can't decrypt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    @Test
    public void decryptStringReadsTextEncryptedUnderTheAppsKeyAndFallsBackOtherwise() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The key is the SHA-256 of the package name: 32 bytes, so AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC with PKCS5 padding and an IV of sixteen zero bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String encrypted = Base64.encodeToString(cipher.doFinal("hidden text".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("hidden text", SystemUtils.decryptString(encrypted, context));
        String fallback = StringDecoder.decode(-126037802815592L);
        // Twenty bytes are not a whole number of 16-byte AES blocks, so decryption fails and the
        // fallback comes back.
        assertEquals(fallback, SystemUtils.decryptString(Base64.encodeToString(new byte[20], Base64.DEFAULT), context));
        // Text that isn't valid Base64 also gets the fallback.
        assertEquals(fallback, SystemUtils.decryptString("not base64 !", context));
    }
}
