/*
 * Stand-in for the tenant's server (not part of the app): reads back the user name and password
 * of a token request as the app's authentication.utils.EncryptPassword writes them: Base64 of
 * IV (16 bytes) + AES/CBC/PKCS5Padding cipher text, with the key = UTF-8 bytes of the first 32
 * lower-case hex characters of SHA-256(request "key") when "key" holds the IV, or the "key" field
 * itself when it already holds the derived key (ClassLink and SAML).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Credentials {

    private Credentials() {
    }

    /** The plain text of a value EncryptPassword encrypted; null if it does not decrypt with the request's key. */
    static String decrypt(String encrypted, String keyField) {
        if (encrypted == null || keyField == null || encrypted.isEmpty()) {
            return null;
        }
        String plain = decryptWith(encrypted, sha256Hex(keyField, 32));
        return plain != null ? plain : decryptWith(encrypted, keyField);
    }

    private static String decryptWith(String encrypted, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            if (k.length != 16 && k.length != 24 && k.length != 32) {
                return null;
            }
            byte[] all = Base64.getDecoder().decode(encrypted.trim());
            if (all.length <= 16) {
                return null;
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256Hex(String text, int length) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, Math.min(length, hex.length()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
