/*
 * Merges a table of variable names and values into silent.properties under BI_USER_INSTALL_DIR and
 * keeps the entries already there. The one static method loads the existing file if there is one,
 * lays the new values over it, makes the folder and writes the whole set back. An IOException only
 * ends in a log entry, so the caller never sees the failure.
 */
package com.branerix.install.actions;

import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Records the answers given on the pages in silent.properties, for a later silent install.
 */
public class SilentAction {

    /**
     * Merges vars into BI_USER_INSTALL_DIR/silent.properties. A failure is only logged.
     */
    public static void writeSilentProperties(InstallerSupport support, Hashtable<String, String> vars) {
        File file = new File(GeneralUtils.fixFileName(support.substitute("BI_USER_INSTALL_DIR") + "/silent.properties"));
        Properties properties = new Properties();
        try {
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
            // Loading first and then calling putAll means vars wins on a clash: a file with A=1
            // and vars with A=2 gives A=2, while names found only in the file stay.
            properties.putAll(vars);
            // The parent is taken from the absolute path, so a name with no folder part still
            // gives a folder to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogFile.Log("Cannot write " + file + ": " + e.getMessage(), 20, e.getStackTrace());
        }
    }
}
