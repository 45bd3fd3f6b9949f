/*
 * Stand-in for trinea-android-common's FileUtils, which no registry serves: only the members this
 * app calls.
 */
package cn.trinea.android.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileUtils {

    /** The file's text, or null when there is no such file or it can't be read. */
    public static StringBuilder readFile(String filePath, String charsetName) {
        try {
            // Read errors give null here; trinea's FileUtils throws RuntimeException instead.
            return new StringBuilder(new String(Files.readAllBytes(new File(filePath).toPath()), charsetName));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes content as UTF-8, making missing folders; says whether it wrote. */
    public static boolean writeFile(String filePath, String content, boolean append) {
        File file = new File(filePath);
        try {
            if (file.getParentFile() != null) {
                Files.createDirectories(file.getParentFile().toPath());
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
