package com.talratia.inzboiehjo.zihghtz.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/** File helpers (static). */
public class FileUtils {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The file name with its extension. */
    public static String getFileNameType(String path) {
        return new File(path).getName();
    }

    /** The file size as text: B, KB or MB with two decimals. */
    public static String getFileSizeToS(File file) {
        long size = file.length();
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
    }

    /** The file's extension in upper case (e.g. JPG), or "" when it has none. */
    public static String getFileType(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase(Locale.US);
    }
}
