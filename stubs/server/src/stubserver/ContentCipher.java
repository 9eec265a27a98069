/*
 * Stand-in for the tenant's server (not part of the app): encrypts product files with the
 * product's contentAesKey in the form the app's common.database.FileDecryptionManager reads:
 * a 16-byte IV, then AES/CBC/PKCS5Padding cipher text of the whole file, with the AES-256 key =
 * SHA-256 of the content key text (UTF-8). The IV is derived from the key and the file's path, so
 * a package is the same bytes every time it is built (a resumed download continues the same
 * file), and its first byte is never '<' or white space (the reader takes such a page as plain).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ContentCipher {

    private ContentCipher() {
    }

    /** Which files of a book package are encrypted: its pages (OPF, NCX, nav and SMIL stay plain). */
    static boolean isEncryptedInBook(String relativePath) {
        return (relativePath.endsWith(".xhtml") || relativePath.endsWith(".html")) && !relativePath.endsWith("nav.xhtml");
    }

    static byte[] encrypt(byte[] plain, String key, String path) {
        try {
            byte[] iv = Arrays.copyOf(sha256((key + "|" + path).getBytes(StandardCharsets.UTF_8)), 16);
            if (iv[0] == '<' || Character.isWhitespace(iv[0])) {
                iv[0] = (byte) 0xA5;
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
            byte[] body = c.doFinal(plain);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
