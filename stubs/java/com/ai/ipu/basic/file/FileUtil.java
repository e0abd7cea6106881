/*
 * Stand-in for FileUtil of the maker's basic library, which is not served here.
 * Written from its callers in this project: only the members that they call.
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    /** Writes content to the file at path, replacing what it held. */
    public static void writeFile(String content, String path) throws IOException {
        writeFile(content, path, false);
    }

    /** Writes content to the file at path, after what it holds when append is true; missing folders are made. */
    public static void writeFile(String content, String path, boolean append) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, append)) {
            writer.write(content);
        }
    }

    public static String connectFilePath(String[] paths) {
        return String.join(File.separator, paths);
    }
}
