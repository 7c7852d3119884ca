package io.renbeza.client.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import io.renbeza.client.RenbezaKey;
import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.RenbezaKeyTypes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three ways of giving login credentials: encrypted by the SDK, by the POS app, or on the POS
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    /** A password key backed by a fresh RSA key pair, as the Renbeza app hands one out. */
    private static final class PasswordKey implements RenbezaKey {

        final KeyPair pair;

        PasswordKey() throws GeneralSecurityException {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // RSA/ECB/PKCS1Padding with a 1024-bit key takes at most 117 bytes of plaintext (128
            // minus 11 of padding), ample for these passwords.
            generator.initialize(1024);
            pair = generator.generateKeyPair();
        }

        @Override
        public String getName() {
            return "key-1";
        }

        @Override
        public RenbezaKeyType getType() {
            return RenbezaKeyTypes.PASSWORD;
        }

        @Override
        public long getExpires() {
            return 0L;
        }

        /**
         * Each int holds one byte value and is narrowed by the cast, so 0xC3 and -61 both become
         * (byte) -61. The input is then zeroed so no plain copy outlives the call.
         */
        @Override
        public byte[] encrypt(int[] data) {
            byte[] bytes = new byte[data.length];
            for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
            Arrays.fill(data, 0);
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
                return cipher.doFinal(bytes);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the encrypted ints back as bytes the same way and decodes the plaintext as UTF-8.
         */
        String decrypt(int[] encrypted) throws GeneralSecurityException {
            byte[] bytes = new byte[encrypted.length];
            for (int i = 0; i < encrypted.length; i++) bytes[i] = (byte) encrypted[i];
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void posAppEncryptionEncryptsTheUtf8PasswordWithTheKey() throws Exception {
        PasswordKey key = new PasswordKey();
        char[] password = "pässwörd".toCharArray();

        UsernamePassword credentials = DomainUtil.usernamePasswordOf("user".toCharArray(), password, key, null);

        EncryptedPassword encrypted = (EncryptedPassword) credentials.getPassword();
        assertEquals("key-1", encrypted.getName());
        assertEquals("pässwörd", key.decrypt(encrypted.getPassword()));
        // With a key given, the password is encrypted at once and the caller's char array is left
        // as it was.
        assertArrayEquals("pässwörd".toCharArray(), password);
    }

    @Test
    public void sdkEncryptionWipesThePasswordAndEncryptsItLater() throws Exception {
        PasswordKey key = new PasswordKey();
        char[] password = "geheim".toCharArray();

        UsernamePassword credentials = DomainUtil.usernamePasswordOf("user".toCharArray(), password, null);

        // Without a key, the caller's array is wiped at once; the password waits in the
        // credentials until a key encrypts it.
        assertFalse(Arrays.equals("geheim".toCharArray(), password));
        EncryptedPassword encrypted = ((LateEncryptedPassword) credentials.getPassword()).encrypt(key);
        assertEquals("geheim", key.decrypt(encrypted.getPassword()));
    }

    @Test
    public void serverSideEncryptionNeedsTheBytesAndTheKeyName() {
        byte[] encrypted = {1, -2, 3};

        UsernamePassword credentials = DomainUtil.usernamePasswordOf("user".toCharArray(), encrypted.clone(), "key-7", null);
        assertEquals("key-7", ((EncryptedPassword) credentials.getPassword()).getName());
        // Bytes come back as signed ints: -2 stays -2, not 254.
        assertArrayEquals(new int[]{1, -2, 3}, credentials.getPassword().getPassword());

        try {
            // The cast picks the byte[] overload, which refuses a null password.
            DomainUtil.usernamePasswordOf("user".toCharArray(), (byte[]) null, "key-7", null);
            throw new AssertionError("accepted a missing password");
        } catch (IllegalArgumentException expected) {
            // no encrypted password, no credentials
        }
    }

    @Test
    public void unlockTokenIsAddedAndClobberingWipesEverySecret() {
        UsernamePassword credentials = DomainUtil.usernamePasswordOf("user".toCharArray(), "secret".toCharArray(), null);
        char[] token = "1234".toCharArray();

        UsernamePassword unlocking = (UsernamePassword) DomainUtil.plus(credentials, token);
        // plus shares the token array and the username instead of copying them, so clobbering
        // reaches the caller's token too.
        assertSame(token, unlocking.getUnlockToken());
        assertSame(credentials.getUsername(), unlocking.getUsername());

        // Copied first, so the comparison after clobbering still has the old values.
        int[] password = unlocking.getPassword().getPassword().clone();
        DomainUtil.clobber(unlocking);
        assertFalse(Arrays.equals("user".toCharArray(), unlocking.getUsername()));
        assertFalse(Arrays.equals("1234".toCharArray(), token));
        assertFalse(Arrays.equals(password, unlocking.getPassword().getPassword()));
    }
}
