/*
 * Reads, writes and checks files by name in the app's private files folder using UTF-8, and
 * computes a file's MD5 as lowercase hex. Errors become return values: read gives null, write
 * gives false and getMD5 gives an empty string.
 */
package pe.com.talrolor.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text files in the app's private files folder.
 */
public class Filer {

    public static boolean exists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public static String read(Context context, String name) {
        try {
            return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file lands here as well, so callers can't tell a missing file from a read
            // error.
            return null;
        }
    }

    public static boolean write(Context context, String name, String text) {
        try {
            // Files.write with no options creates the file or truncates an existing one, so each
            // write replaces the whole content.
            Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. With a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) md.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros, so byte 0x0a gives "0a" and byte -1 gives "ff". The
            // 16-byte digest becomes 32 hex characters.
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
