/*
 * Streams a file through an MD5 digest in 8 KB chunks and renders the 16-byte result as 32
 * lower-case hex characters; a missing or unreadable file, or a platform without MD5, yields an
 * empty string instead of an exception.
 */
package app.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A file's MD5 as lower-case hex. */
public final class FileChecksum {
    private FileChecksum() {
    }

    /** Returns the MD5 hex of the file, or "" when it cannot be read. */
    public static String computeChecksum(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and formats a negative byte by its unsigned
                // value, so -1 gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
