/*
 * Small file helpers. readFileContent passes IOException on to its caller, while checkFilePath and
 * writeData catch it and only log the message through Logger.e.
 */
package com.landebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean isFolderExists(String path) {
        return new File(path).isDirectory();
    }

    public static String readFileContent(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            // The buffer is sized from File.length. The loop keeps reading until the buffer is
            // full or the stream ends, because a single read may return fewer bytes.
            byte[] bytes = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes actually read, so a file that shrank after its length was
            // taken gives a shorter string.
            return new String(bytes, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 确保目录(isDirectory)或文件存在
     */
    public static void checkFilePath(File file, boolean isDirectory) {
        try {
            if (isDirectory) {
                // mkdirs also creates any missing parents, and it changes nothing when the
                // directory already exists.
                file.mkdirs();
            } else if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.e("FileUtils", e.getMessage());
        }
    }

    public static void writeData(String path, String data) {
        try {
            // A FileOutputStream opened this way replaces any existing content of the file.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e("FileUtils", e.getMessage());
        }
    }
}
