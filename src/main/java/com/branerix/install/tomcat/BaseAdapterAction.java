package com.branerix.install.tomcat;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Installs and uninstalls an IU that is a web application of the Tomcat in the destination
 * folder. The IU's files come from BI_SOURCE_DIR/KEY and go to BI_USER_INSTALL_DIR/KEY; its
 * context file is deployed to Tomcat's conf/Catalina/localhost.
 */
public abstract class BaseAdapterAction {

    protected InstallerSupport m_support;
    protected InstallableUnit m_iu;
    protected String m_DestinationDirectory;
    /** The backup of the IU's folder on an upgrade, "" on a first install. */
    protected String m_BackupDir = "";
    protected String m_ShortcutDir;
    protected String m_TomcatVersion;
    protected String m_HTTP_PortNo;
    /** Set once the install starts to write files, so that onError knows to roll back. */
    protected boolean m_rollback = false;
    protected Vector<String> m_InstalledFiles = new Vector<String>();

    /**
     * Installs the current IU. Returns "" on success, else the text of onError.
     */
    public String install(InstallerSupport support) throws Exception {
        init(support);
        try {
            InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
            preInstall();
            String iuDir = m_DestinationDirectory + File.separator + m_iu.getKey();
            if (existingIU != null) { // upgrade: back the IU up first
                m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + m_iu.getKey() + "_"
                        + existingIU.getVersion() + "_" + existingIU.getBuild() + "_"
                        + m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_"
                        + m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
                LogFile.Log("Create backup in " + m_BackupDir, 0);
                GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
                InstallerUtils.copyAllFilesAndFolders(m_support, iuDir, m_BackupDir, true);
                createBackupXMLForTomcat(existingIU, m_BackupDir);
            }
            m_rollback = true;
            String source = GeneralUtils.fixFileName(m_support.substitute("BI_SOURCE_DIR") + "/" + m_iu.getKey());
            copyFiles(new File(source), iuDir, iuDir + File.separator + "web" + File.separator, getIgnoreTable());

            String configFile = getXMLConfigFileContent();
            String contextFile = getTomcatContextDir() + File.separator + getRedirection() + ".xml";
            GeneralUtils.copyFile(configFile, contextFile, true);
            GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, contextFile);

            postInstall();
            Writer out = new FileWriter(iuDir + File.separator + "InstalledFiles");
            try {
                for (String file : m_InstalledFiles) {
                    out.write(file + GeneralUtils.endLine());
                }
            } finally {
                out.close();
            }
            InstallableUnits ius = new InstallableUnits(getInstallableUnitsFile());
            ius.put(m_iu);
            ius.write(getInstallableUnitsFile());
            LogFile.Log(m_iu.getExtendedDesc() + " installed", 0);
            return "";
        } catch (Exception e) {
            LogFile.Log("Install of " + m_iu.getKey() + " failed: " + e, 20, e.getStackTrace());
            return onError();
        }
    }

    /**
     * Deletes the files that the install of the current IU wrote and its folder, then drops it
     * from InstallableUnits.xml.
     */
    public void uninstall(InstallerSupport support) throws Exception {
        init(support);
        preUninstall();
        String iuDir = m_DestinationDirectory + File.separator + m_iu.getKey();
        InstallerUtils.readInstalledFiles(iuDir + File.separator + "InstalledFiles", m_InstalledFiles);
        for (String file : m_InstalledFiles) {
            new File(file).delete();
        }
        GeneralUtils.removeAllFilesAndFolders(iuDir, false);
        postUninstall();
        InstallableUnits ius = new InstallableUnits(getInstallableUnitsFile());
        ius.remove(m_iu.getKey());
        ius.write(getInstallableUnitsFile());
        LogFile.Log(m_iu.getExtendedDesc() + " uninstalled", 0);
    }

    /**
     * Moves the deployed Tomcat context of iu, NAME.xml with the name lowercased, into backupDir.
     */
    protected void createBackupXMLForTomcat(InstallableUnit iu, String backupDir) throws IOException {
        File context = new File(getTomcatContextDir() + File.separator + iu.getName().toLowerCase() + ".xml");
        if (!context.exists()) return;
        Files.move(context.toPath(), new File(backupDir, context.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        LogFile.Log(context + " moved to " + backupDir, 0);
    }

    protected abstract void preInstall() throws Exception;

    /**
     * Paths relative to the IU's web folder of files that an upgrade keeps, or null.
     */
    protected abstract Hashtable<String, String> getIgnoreTable() throws Exception;

    /**
     * Writes the IU's context file and returns its path.
     */
    protected abstract String getXMLConfigFileContent() throws Exception;

    /**
     * The name of the deployed context file, without .xml.
     */
    protected abstract String getRedirection();

    protected abstract void postInstall() throws Exception;

    /**
     * Called when the install fails; returns the error text.
     */
    protected abstract String onError() throws Exception;

    protected abstract void preUninstall() throws Exception;

    protected abstract void postUninstall() throws Exception;

    private void init(InstallerSupport support) {
        m_support = support;
        m_iu = support.getCurrentIU();
        m_DestinationDirectory = support.substitute("BI_USER_INSTALL_DIR");
        m_ShortcutDir = support.substitute("BI_SHORTCUT_DIR");
        m_TomcatVersion = support.substitute("BI_TOMCAT_VERSION");
        m_HTTP_PortNo = support.substitute("BI_HTTP_PORT_NO");
    }

    /**
     * Copies the tree under source to destination, but keeps an existing file whose path below
     * webDir is in ignoreTable.
     */
    private void copyFiles(File source, String destination, String webDir, Hashtable<String, String> ignoreTable)
            throws IOException {
        File[] files = source.listFiles();
        if (files == null) return;
        for (File file : files) {
            String target = destination + File.separator + file.getName();
            if (file.isDirectory()) {
                copyFiles(file, target, webDir, ignoreTable);
            } else if (ignoreTable != null && target.startsWith(webDir) && new File(target).exists()
                    && ignoreTable.containsKey(target.substring(webDir.length()))) {
                LogFile.Log(target + " kept", 0);
            } else {
                GeneralUtils.copyFile(file.getPath(), target, true);
                GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, target);
            }
        }
    }

    private String getTomcatContextDir() {
        return GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/Catalina/localhost");
    }

    private String getInstallableUnitsFile() {
        return m_DestinationDirectory + File.separator + "InstallableUnits.xml";
    }
}
