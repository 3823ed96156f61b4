package com.branerix.install.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * File and platform helpers of the installer.
 */
public class GeneralUtils {

    /**
     * Turns either slash into the platform's separator.
     */
    public static String fixFileName(String fileName) {
        return fileName.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * Copies one file, making the destination's folders as needed. An existing destination is
     * replaced only when overwrite is true.
     */
    public static void copyFile(String source, String destination, boolean overwrite) throws IOException {
        File dst = new File(destination);
        if (dst.exists() && !overwrite) return;
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        Files.copy(new File(source).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static <T> void addToVectorIfNotExists(Vector<T> vector, T element) {
        if (!vector.contains(element)) vector.addElement(element);
    }

    /**
     * Deletes everything under dir, and dir itself unless keepFolder is true.
     */
    public static void removeAllFilesAndFolders(String dir, boolean keepFolder) {
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                removeAllFilesAndFolders(file.getPath(), false);
            }
        }
        if (!keepFolder && folder.exists() && !folder.delete()) {
            LogFile.Log("Cannot delete " + dir, 30);
        }
    }

    /**
     * Writes an internet shortcut to url with the icon, as file.url on Windows and file.lnk
     * elsewhere.
     */
    public static void CreateInternetShortcut(String file, String url, String icon) throws IOException {
        String shortcutFile = file + (isWindows() ? ".url" : ".lnk");
        new File(shortcutFile).getAbsoluteFile().getParentFile().mkdirs();
        Writer out = new FileWriter(shortcutFile);
        try {
            out.write("[InternetShortcut]" + endLine() + "URL=" + url + endLine() + "IconFile=" + icon + endLine());
        } finally {
            out.close();
        }
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static String endLine() {
        return System.getProperty("line.separator");
    }
}
