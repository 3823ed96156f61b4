/*
 * Installs a web application as a Tomcat adapter unit under the install directory and takes over
 * from a registered Webtop unit. preInstall copies the Webtop directory into a Backups folder,
 * deletes the original, and leaves the backup path and the Webtop unit in fields. postInstall
 * later reads those fields through createWebuiProperties and getConfigDir, so the new
 * configuration points into the backed-up Webtop config. Both generated XML files are built from
 * .tpl templates in the same config folder, an earlier copy of each is kept with its modification
 * time appended, and postInstall deletes the templates. Admin and help shortcut files are created
 * on install and removed on uninstall.
 */
package com.branerix.install.lnui;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.tomcat.BaseAdapterAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Overrides the BaseAdapterAction hooks; m_iu, m_support, m_DestinationDirectory, m_BackupDir,
 * m_InstalledFiles and the other m_ fields not declared here are inherited.
 */
public class InstallLNUIAction extends BaseAdapterAction {

    /**
     * Set by preInstall when an existing Webtop IU with installed files is backed up. It stays
     * empty otherwise, which getConfigDir takes to mean there is no Webtop backup to read.
     */
    private String m_BackupWebtopDir = "";
    /**
     * The Webtop unit found by preInstall, or null. getConfigDir reads its key, version, build and
     * name only when m_BackupWebtopDir is non-empty, and that is set only after this field is
     * non-null.
     */
    private InstallableUnit m_WebtopIU = null;
    
    /**
     * Builds <servdir>/<key>/config/<name>.xml from the .tpl template beside it and returns the
     * XML path. For example, under D with key and name LNUI, D/LNUI/config/lnui.tpl becomes
     * D/LNUI/config/lnui.xml, each Context docBase becomes D/LNUI plus a separator plus web, and
     * the ConfigPath parameter gets D/LNUI/config.
     */
    protected String getXMLConfigFileContent() throws Exception { // create the xml file for the installed product
        // docbase = SERVDIR/KEY/web
        // config path = SERVDIR/KEY/config

        String sServDir = m_support.substitute("BI_USER_INSTALL_DIR");
        String docbase = GeneralUtils.fixFileName(sServDir + "/" + m_iu.getKey());
        String configFilePath = GeneralUtils.fixFileName(docbase + "/config");
        String xmlPath = GeneralUtils.fixFileName(configFilePath + "/" + getXMLConfigFileName().toLowerCase() + ".xml");
        String tplPath = GeneralUtils.fixFileName(configFilePath + "/" + getXMLConfigFileName().toLowerCase() + ".tpl");

        LogFile.Log("Configuring " + xmlPath, 0);
        File xmlFile = new File(xmlPath);
        File stubFile = new File(tplPath);
        // File.lastModified is 0 when the template is missing, and the check at the end then skips
        // stamping the output.
        long keepDate = stubFile.lastModified();
        try { // Read the template and write the configured xml file
            InstallerXML xml = new InstallerXML();
            Document doc = xml.readDocument(tplPath);
            doc.getDocumentElement().normalize();
            // Every Context element is edited, not just the first, and the Parameter search is
            // limited to the descendants of that Context.
            NodeList ctxList = doc.getElementsByTagName("Context");

            Node node = null;
            for (int i = 0; i < ctxList.getLength(); i++) {
                node = ctxList.item(i);
                Element ele = (Element) node;
                NamedNodeMap attrs = node.getAttributes();
                // node is reused for the docBase attribute; a Context without one is still
                // searched for its ConfigPath parameter.
                node = attrs.getNamedItem("docBase");
                if (node != null) {
                    node.setTextContent(docbase + File.separator + "web");
                }
                NodeList params = ele.getElementsByTagName("Parameter");
                for (int j = 0; j < params.getLength(); j++) {
                    ele = (Element) params.item(j);
                    attrs = ele.getAttributes();
                    node = attrs.getNamedItem("name");
                    // Only the value attribute of the parameter named ConfigPath is replaced;
                    // other parameters are written back as read.
                    if (node != null && node.getNodeValue().equals("ConfigPath")) {
                        attrs.getNamedItem("value").setTextContent(configFilePath);
                    }
                }
            }

            // An existing output file is copied to <path>_<its mtime in milliseconds> before it is
            // overwritten, so each run adds one more copy.
            if (xmlFile.exists()) {
                String time = Long.toString(xmlFile.lastModified());
                GeneralUtils.copyFile(xmlPath, xmlPath + "_" + time, true);
            }
            // Serialises through the same InstallerXML instance that read the template.
            xml.writeXMLtoFile(xmlPath, xml.createXMLString(4, 65));

            // The path is recorded in m_InstalledFiles, which onError passes to
            // InstallerUtils.rollback; addToVectorIfNotExists keeps repeated runs from listing it
            // twice.
            GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, xmlPath);
            LogFile.Log(xmlPath + " created", 0);
        } catch (Exception e) {
            // The error is logged at level 20 and rethrown, so the template timestamp is not
            // applied.
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
        // The stamp is set after the write, because writing the file would otherwise set its time
        // to now.
        if (keepDate != 0) {
            xmlFile.setLastModified(keepDate);
        }
        return xmlPath;
    }
    
    /**
     * Does nothing unless a Webtop unit is registered. The backup folder is
     * <destination>/Backups/Webtop_<webtopVersion>_<webtopBuild>_<productVersion>_<productBuild>,
     * which getConfigDir rebuilds the same way.
     */
    protected void preInstall() throws Exception {// back up and remove an existing Webtop installation
        String sWebtopKey = "Webtop";
        String sWebtopInstallDir = m_DestinationDirectory + File.separator + sWebtopKey;
        Vector installedFiles = new Vector();
        
        m_WebtopIU = FindExistingIUs.getExistingIU(m_support, sWebtopKey);
        if (m_WebtopIU == null) return;
        //Get the original webtop files and their target directory
        m_BackupWebtopDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + sWebtopKey + "_"
        + m_WebtopIU.getVersion() + "_" + m_WebtopIU.getBuild() + "_" + m_support.substitute("BI_PRODUCT_VERSION_NUMBER")
        + "_" + m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
        // The InstalledFiles list in the Webtop directory decides whether there is anything to
        // back up.
        InstallerUtils
                .readInstalledFiles(m_DestinationDirectory + File.separator + sWebtopKey + File.separator + "InstalledFiles", installedFiles);
        // With an empty list, the Webtop directory is left in place and the backup path is
        // cleared, so getConfigDir later returns an empty path.
        if (installedFiles.size() == 0 || m_BackupWebtopDir.equals("")) {//no installed files to back up
            m_BackupWebtopDir = "";
            return;
        }
 
        // A backup with the same name from an earlier run is deleted first, so the copy starts in
        // an empty folder.
        File tmp = new File(m_BackupWebtopDir);
        if (tmp.exists()) {
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"));
            LogFile.Log("Remove backup in " + m_BackupWebtopDir, 0);
            GeneralUtils.removeAllFilesAndFolders(m_BackupWebtopDir, false);
        }
        tmp.mkdirs();

        String sLabel = InstallerUtils.getLabel1(m_support, "L_CREATE_BACKUP_WEBUI", m_WebtopIU.getExtendedDesc());
        m_support.setProgressStatusText(sLabel);
        LogFile.Log("Create backup in " + m_BackupWebtopDir, 0);

        // getConfigDir later reads <name>.xml from the config folder of this copy.
        InstallerUtils.copyAllFilesAndFolders(m_support, sWebtopInstallDir, m_BackupWebtopDir, true); // create backup
        createBackupXMLForTomcat(m_WebtopIU, m_BackupWebtopDir);     

        sLabel = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_WebtopIU.getExtendedDesc());
        m_support.setProgressStatusText(sLabel);
        // The live Webtop directory is deleted only after the copy and its Tomcat backup XML
        // exist.
        sWebtopInstallDir = GeneralUtils.fixFileName(sWebtopInstallDir);
        GeneralUtils.removeAllFilesAndFolders(sWebtopInstallDir, false);
        m_support.setProgressStatusText("");
   }
    
    /**
     * The lowercased unit name is also the context path in the shortcut URLs that postInstall
     * builds.
     */
    protected String getRedirection(){ // we return the servlet name
        String servletName = m_iu.getName().toLowerCase();
        LogFile.Log("Redirection: " + servletName, 0);
        return servletName;
    }
    
    
    protected void postInstall() throws Exception {
        // First create the properties file if this is a first install
        InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
        // The properties file is generated only when no unit with this key is registered.
        // createWebuiProperties catches its own errors, so this catch does not stop the install.
        if (existingIU == null) { // First install, do not change the upgrade
            try {
                createWebuiProperties();
            } catch (Exception e) {
                LogFile.Log("lnuiProperties.xml not updated " + e.getMessage(), 20, e.getStackTrace());
            }
        }
        // Must run after createWebuiProperties, which reads webuiProperties.tpl.
        removeTplFiles();
        // Older shortcuts for this unit, and the fixed WebUI and Webtop names, are removed before
        // the new ones are written.
        removeShortcuts();
        
        String iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/webapps/ROOT/favicon.ico");       
        
        String shortcutFile = m_ShortcutDir + File.separator + m_iu.getName() + "Admin" + " (on port " + m_HTTP_PortNo + ")";
        String servlet = "http://localhost:" + m_HTTP_PortNo + "/" + m_iu.getName().toLowerCase() + "/servlet/admin";
        LogFile.Log("Create shortcut: " + shortcutFile + "URL: " + servlet + "Icon file: " + iconFile, 0);
        GeneralUtils.CreateInternetShortcut(shortcutFile, servlet, iconFile);

        shortcutFile = m_ShortcutDir + File.separator + m_iu.getName() + "Help" +" (on port " + m_HTTP_PortNo + ")";
        servlet = "http://localhost:" + m_HTTP_PortNo + "/" + m_iu.getName().toLowerCase() + "/servlet/webhelp";
        LogFile.Log("Create shortcut: " + shortcutFile + "URL: " + servlet + "Icon file: " + iconFile, 0);
        GeneralUtils.CreateInternetShortcut(shortcutFile, servlet, iconFile);

        //Copy the help and web applets translations back from the backup
        copyHelpDirFromBackup("/web/help");
        // These copies read from m_BackupDir and swallow their errors, so a missing backup folder
        // does not fail the install.
        copyDirFromBackup("/web/applets/com/ssaglobal/homepages/client/language");
        copyDirFromBackup("/web/images/ssa/header");
    }
    
    protected void postUninstall() throws Exception {
        removeShortcuts();
    }
        
    /**
     * Acts only while this unit is registered. Each unit name is tried both bare and with the
     * current port suffix, and the fixed WebUI and Webtop names are tried as well.
     */
    private void removeShortcuts() {
        InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
        
        if (existingIU != null) {
            String iuName = existingIU.getName() + "Admin";
            removelnuiShortcut(iuName);
            removelnuiShortcut(iuName + " (on port " + m_HTTP_PortNo + ")");

            iuName = existingIU.getName() + "Help";
            removelnuiShortcut(iuName);
            removelnuiShortcut(iuName + " (on port " + m_HTTP_PortNo + ")");

            removelnuiShortcut("WebUI (on port " + m_HTTP_PortNo + ")");
            removelnuiShortcut("WebUIAdmin (on port " + m_HTTP_PortNo + ")");
            removelnuiShortcut("WebUIHelp (on port " + m_HTTP_PortNo + ")");
            removelnuiShortcut("WebUI");
            removelnuiShortcut("WebUIAdmin");
            removelnuiShortcut("WebUIHelp");
            removelnuiShortcut("Webtop");
            removelnuiShortcut("WebtopAdmin");
            removelnuiShortcut("WebtopHelp");
        }
    }
    
    /**
     * The shortcut file is <name>.url on Windows and <name>.lnk elsewhere. A missing file is
     * ignored, and a failed delete is only logged.
     */
    private void removelnuiShortcut(String shortcutName)   {
        String shortcutFile = "";
    
        if (GeneralUtils.isWindows())
            shortcutFile = m_ShortcutDir + File.separator + shortcutName + ".url";
        else shortcutFile = m_ShortcutDir + File.separator + shortcutName + ".lnk";
          
        File shortcut = new File(shortcutFile);
        if (shortcut.exists()) {
                if (shortcut.delete())  LogFile.Log(shortcutFile + " deleted", 0);
                else LogFile.Log(shortcutFile + " not deleted", 0);
        }
    }
    
    /**
     * Fills the adminpassword and webtopconfig children of <general> in webuiProperties.tpl and
     * writes webuiProperties.xml beside it. Every failure, including the corrupt-template
     * exception below, is caught at the end and only logged, so callers never receive an
     * exception.
     */
    private void createWebuiProperties() throws Exception { // creates the 'webuiProperties.xml' file
        try {
            String sServDir = m_support.substitute("BI_USER_INSTALL_DIR");
            String docbase = GeneralUtils.fixFileName(sServDir + "/" + m_iu.getKey());
            // Empty when preInstall made no Webtop backup, so webtopconfig then gets empty text.
            String configPath = getConfigDir(sServDir);

            String propsPath = GeneralUtils.fixFileName(docbase + "/config/webuiProperties.xml");
            String stubPath = GeneralUtils.fixFileName(docbase + "/config/webuiProperties.tpl");

            LogFile.Log("Modifying " + stubPath, 0);
            //Save the lastModified of the template to apply it to the generated file
            File stubFile = new File(stubPath);
            long stubTime = stubFile.lastModified();
            
            Node node = null;
            InstallerXML xml = new InstallerXML();
            Document doc = xml.readDocument(stubPath);
            NodeList nodeList = doc.getElementsByTagName("general");
            boolean foundAdminPassword = false;
            boolean foundConfigPath = false;

            // Only the direct children of each <general> element are checked; if several children
            // match, each gets the same value.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node parentNode = nodeList.item(i);
                NodeList children = parentNode.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    node = children.item(j);
                    String nodeName = node.getNodeName();
                    if (nodeName.equals("adminpassword")) {
                        // The plain password stored by PasswordPanel is written only in encrypted
                        // form.
                        node.setTextContent(getEncryptedPassword());
                        LogFile.Log("Changed adminPassword", 0);
                        foundAdminPassword = true;
                    } else if (nodeName.equals("webtopconfig")) {
                        node.setTextContent(configPath);
                        foundConfigPath = true;
                    }
                }
            }
            
            // Both elements must appear under some <general> element, otherwise the template
            // counts as corrupt and no properties file is written.
            if (!foundAdminPassword || !foundConfigPath) {
                String ms = "Corrupt file: " + stubPath;
                Exception e = new Exception(ms);
                 LogFile.Log(ms, 20);
                throw e;
            }

            File propertiesFile = new File(propsPath);
            // Keeps the previous file as <path>_<mtime in milliseconds>, the same scheme as the
            // Tomcat XML.
            if (propertiesFile.exists()) { //backup the original version
                String time = Long.toString(propertiesFile.lastModified());
                GeneralUtils.copyFile(propsPath, propsPath + "_" + time, true);
            }
            xml.writeXMLtoFile(propsPath, xml.createXMLString(4, 65));
            // Uses the template time read at the start, before removeTplFiles deletes the template
            // in postInstall.
            propertiesFile.setLastModified(stubTime);

            GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, propsPath);
            LogFile.Log("lnuiProperties.xml modified successfully" + GeneralUtils.endLine(), 0);
        } catch (Exception exp) {
            LogFile.Log("createWebuiProperties generated an error." + GeneralUtils.endLine(), 20, exp.getStackTrace());
        }
    }
    
    /**
     * Returns "" unless preInstall backed up Webtop. Otherwise it reads the Webtop XML in the
     * backup's config folder and takes the value of the Parameter named WebtopConfigPath; if there
     * are several, the last one wins.
     */
    protected String getConfigDir(String sServDir) throws Exception {
        String configPath = "";
        
        if (m_BackupWebtopDir != "") {
            // Rebuilds the backup folder name made by preInstall, using the unit's key in place of
            // the literal Webtop.
            String sKey = m_WebtopIU.getKey() + "_" + m_WebtopIU.getVersion() + "_" + m_WebtopIU.getBuild() + "_"
            + m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" + m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
            String f = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + "Backups" + "/" + sKey + "/config/"
                    + m_WebtopIU.getName().toLowerCase() + ".xml");
            InstallerXML xml = new InstallerXML();
            Document doc = xml.readDocument(f);
            doc.getDocumentElement().normalize();
            NodeList paramList = doc.getElementsByTagName("Parameter");
            Node node = null;
            for (int i = 0; i < paramList.getLength(); i++) {
                node = paramList.item(i);
                NamedNodeMap attrs = node.getAttributes();
                node = attrs.getNamedItem("name");
                if (node.getTextContent().equals("WebtopConfigPath")) {
                    configPath = attrs.getNamedItem("value").getTextContent();
                    // With destination D, the value D/Webtop/config becomes
                    // D/Backups/Webtop_<v>_<b>_<pv>_<pb>/config; a path outside the old Webtop
                    // directory is kept as read.
                    String oldWebtopInstallation =  m_DestinationDirectory + File.separator + m_WebtopIU.getKey();
                    String newWebtopInstallation = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + "Backups" + "/" + sKey);
                    // Point the config path into the backup of the old installation
                    if (configPath.startsWith(oldWebtopInstallation)) {
                       configPath = configPath.replace(oldWebtopInstallation, newWebtopInstallation);
                    }
                }
            }
        }
        return configPath;
    }
    
    /**
     * Returns null when no unit with this key is registered. Otherwise it returns eight relative
     * header and background image paths, each passed through fixFileName and mapped to "1".
     */
    protected Hashtable<String, String> getIgnoreTable() throws Exception {
        Hashtable<String, String> ignoreTable = null;
        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
        // only ignore files when this IU is already installed
        if ((existingIUs != null)&&(existingIUs.containsValue("Key", m_iu.getKey()) != null)) {
            LogFile.Log("creating hashtable...", 0);
            ignoreTable = new Hashtable<String, String>();

            ignoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\companylogo.gif"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\corporate\\header\\companylogo.gif"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ms\\header\\companylogo.gif"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\purple\\header\\companylogo.gif"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\erphomebackground.jpg"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\purple\\webback.jpg"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\corporate\\webback.jpg"), "1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ms\\webback.jpg"), "1");
            LogFile.Log("The following files are ignored: ", 0);
            // Logs each ignored path after the header line.
            Enumeration<String> keys = ignoreTable.keys();
            while (keys.hasMoreElements()) {
                LogFile.Log(keys.nextElement(), 0);
            }
        }
        return ignoreTable;
    }
 
    /**
     * Encrypts the plain password variable set by PasswordPanel. A failure is logged with its
     * stack trace and rethrown, and createWebuiProperties then catches it.
     */
    private String getEncryptedPassword() throws Exception {
        String passwordRead = m_support.substitute(LNUIProperties.U_PASSWORD);
        String password = "";
        try {
            password = PasswordEncryption.getEncryptionPassword(passwordRead);
        } catch (Exception exP) {
            LogFile.Log(exP.getMessage(), 20, exP.getStackTrace());
            throw exP;
        }
        return password;
    }
    
    /**
     * s starts with a slash and is appended both to m_BackupDir and to <destination>/<key>; copy
     * errors are ignored.
     */
    private void copyDirFromBackup(String s) {
        String source = m_BackupDir + s;
        String dest = m_DestinationDirectory + File.separator + m_iu.getKey() + s;
        try {
            InstallerUtils.copyAllFilesAndFolders(m_support, source, dest, true);
        } catch (Exception exp) {
        }
    }

    /**
     * Copies each entry of the backup folder on its own so that the entry named webtop can be
     * skipped. If the source is not a directory, listFiles gives null, and the loop's exception is
     * swallowed like any copy error.
     */
    private void copyHelpDirFromBackup(String s) {
        String source = m_BackupDir + s;
        String dest = m_DestinationDirectory + File.separator + m_iu.getKey() + s;
        File tmp = new File(source);
        File[] files = tmp.listFiles();
        try {
            for (File file : files) {
                 String sName = file.getName();
                 //exclude "webtop"
                 if (!sName.equals("webtop")) InstallerUtils.copyAllFilesAndFolders(m_support, file.getCanonicalPath(), dest + File.separator + sName, true);
            }
        } catch (Exception exp) {
        }
    }
    
    /**
     * Deletes both templates after the XML files have been generated; a template that is absent is
     * skipped.
     */
    private void removeTplFiles() {
        // Remove the lnui.tpl file
        String sServDir = m_support.substitute("BI_USER_INSTALL_DIR");
        String docbase = GeneralUtils.fixFileName(sServDir + "/" + m_iu.getKey());
        String configFilePath = GeneralUtils.fixFileName(docbase + "/config");
        File tplFile = new File(GeneralUtils.fixFileName(configFilePath + "/" + getXMLConfigFileName().toLowerCase() + ".tpl"));
        if (tplFile.exists()) tplFile.delete();
        // Remove the webuiProperties.tpl
        tplFile = new File(GeneralUtils.fixFileName(docbase + "/config/webuiProperties.tpl")); 
        if (tplFile.exists()) tplFile.delete();
    }
    
    /**
     * The install directory is rolled back only when m_rollback is set; the localised error text
     * naming the unit key is returned either way.
     */
    protected String onError() throws Exception {
        if (m_rollback) {
            String webuiDir = m_DestinationDirectory + File.separator + m_iu.getKey(); // e.g. SERVDIR/webui
            InstallerUtils.rollback(webuiDir, m_BackupDir, m_InstalledFiles);
        }
        return InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", m_iu.getKey());
    }
    
    protected void preUninstall() throws Exception {
        return;
    }

    @Deprecated
    protected void preRollback() throws Exception {
        return;
    }

    @Deprecated
    protected void postRollback() throws Exception {
        return;
    }
    
    /**
     * Base name of the Tomcat config file and its template; callers lowercase it.
     */
    protected String getXMLConfigFileName() {
        return m_iu.getName();
    }
}
