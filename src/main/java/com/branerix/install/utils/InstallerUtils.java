package com.branerix.install.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Labels, messages and the file operations that install, back up and roll back an IU.
 */
public class InstallerUtils {

    /** HTML font sizes of the panels' texts. */
    public static final int NORMAL = 3;
    public static final int LARGE = 5;

    private static final ResourceBundle m_labels = ResourceBundle.getBundle("com.branerix.install.utils.labels");

    public static String getLabel(InstallerSupport support, String key) {
        return m_labels.getString(key);
    }

    /**
     * The label with arg in place of {0}.
     */
    public static String getLabel1(InstallerSupport support, String key, String arg) {
        return getLabeln(support, key, new String[] { arg });
    }

    /**
     * The label with args in place of {0}, {1} and so on.
     */
    public static String getLabeln(InstallerSupport support, String key, String[] args) {
        return MessageFormat.format(m_labels.getString(key), (Object[]) args);
    }

    /**
     * Shows the text in a modal message dialog and returns when it is closed.
     */
    public static void ShowMessage(InstallerSupport support, String title, String text) {
        JOptionPane.showMessageDialog(null, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Adds each line of the InstalledFiles file to files. A missing file adds nothing.
     */
    public static void readInstalledFiles(String path, Vector<String> files) throws IOException {
        if (!new File(path).exists()) return;
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.length() > 0) files.addElement(line);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies a file, or a whole folder tree, to destination, making folders as needed.
     */
    public static void copyAllFilesAndFolders(InstallerSupport support, String source, String destination,
            boolean overwrite) throws IOException {
        File src = new File(source);
        if (!src.exists()) throw new FileNotFoundException(source);
        if (src.isFile()) {
            GeneralUtils.copyFile(source, destination, overwrite);
            return;
        }
        new File(destination).mkdirs();
        for (File file : src.listFiles()) {
            copyAllFilesAndFolders(support, file.getPath(), destination + File.separator + file.getName(), overwrite);
        }
    }

    /**
     * Deletes the installed files, then copies the backup, when there is one, back into dir.
     */
    public static void rollback(String dir, String backupDir, Vector<String> installedFiles) throws IOException {
        LogFile.Log("Rollback of " + dir, 0);
        for (String file : installedFiles) {
            if (new File(file).delete()) LogFile.Log(file + " deleted", 0);
        }
        if (!backupDir.equals("") && new File(backupDir).exists()) {
            copyAllFilesAndFolders(null, backupDir, dir, true);
        }
    }
}
