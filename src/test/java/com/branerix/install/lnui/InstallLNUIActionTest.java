/*
 * Tests that drive InstallLNUIAction's install and uninstall against a fresh temporary destination
 * folder and a fake installation media folder, then check the files on disk and the installed-unit
 * record read back through FindExistingIUs. setUp builds the media from the project's real
 * templates plus a few marker files, and newSupport supplies the installer variables the action
 * reads. An empty string from install is treated as success; a failed install returns an error
 * label instead. The static helpers newSupport, installWebtop, write and read are also reused by
 * PasswordPanelTest.
 */
package com.branerix.install.lnui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.InstallerUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of InstallLNUIAction run through BaseAdapterAction on real files: a first install
 * over Webtop, an upgrade, a failed install and an uninstall.
 */
public class InstallLNUIActionTest {

    /**
     * A new folder is made for each test and deleted after it, so no install state carries from
     * one test to the next.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private File m_dest;
    private File m_media;
    private InstallerSupport m_support;

    @Before
    public void setUp() throws Exception {
        m_dest = m_tmp.newFolder("dest");
        m_media = m_tmp.newFolder("media");
        for (String tpl : new String[] { "lnui.tpl", "webuiProperties.tpl" }) {
            // The templates are read through a relative path, so the tests must run with the
            // project root as the working directory.
            write(new File(m_media, "webui/config/" + tpl), read(new File("media/webui/config/" + tpl)));
        }
        // Each media file holds "new" so that later assertions can tell a freshly copied file from
        // one a test marked "custom".
        write(new File(m_media, "webui/web/index.html"), "new");
        write(new File(m_media, "webui/web/images/ms/webback.jpg"), "new");
        write(new File(m_media, "webui/web/help/en/index.html"), "new");
        write(new File(m_media, "webui/web/help/webtop/index.html"), "new");
        // This icon is what the shortcut's IconFile entry is expected to point at in
        // firstInstallOverWebtop.
        write(new File(m_dest, "tomcat/webapps/ROOT/favicon.ico"), "icon");
        m_support = newSupport(m_dest, "10.4");
        m_support.setVariable("BI_SOURCE_DIR", m_media.getPath(), true);
        m_support.setVariable(LNUIProperties.U_PASSWORD, "secret7", false);
    }

    @Test
    public void firstInstallOverWebtop() throws Exception {
        // The registered Webtop unit is version 10.1 build 5, so with the new unit at 10.4 build 2
        // the backup folder is expected as Webtop_10.1_5_10.4_2.
        installWebtop(m_dest, "webtoppw");
        write(new File(m_dest, "tomcat/conf/Catalina/localhost/webtop.xml"), "<Context/>");

        assertEquals("", new InstallLNUIAction().install(m_support));

        String dest = m_dest.getPath();
        File backup = new File(m_dest, "Backups/Webtop_10.1_5_10.4_2");
        assertTrue(new File(backup, "config/webtop.xml").exists());
        assertTrue(new File(backup, "webtop.xml").exists());
        assertFalse(new File(m_dest, "Webtop").exists());
        assertFalse(new File(m_dest, "tomcat/conf/Catalina/localhost/webtop.xml").exists());

        assertEquals("new", read(new File(m_dest, "webui/web/index.html")));
        String lnui = read(new File(m_dest, "webui/config/lnui.xml"));
        // Both paths in the generated context file are absolute and built from the destination
        // folder.
        assertTrue(lnui.contains("docBase=\"" + dest + "/webui/web\""));
        assertTrue(lnui.contains("value=\"" + dest + "/webui/config\""));
        // The context file under webui/config and the one deployed to Tomcat must be byte-for-byte
        // identical.
        assertEquals(lnui, read(new File(m_dest, "tomcat/conf/Catalina/localhost/lnui.xml")));

        String props = read(new File(m_dest, "webui/config/webuiProperties.xml"));
        // The password is expected only in its encrypted form, never as plain text.
        assertTrue(props.contains(PasswordEncryption.getEncryptionPassword("secret7")));
        assertFalse(props.contains("secret7"));
        // The Webtop config path is expected to point into the backup, since the Webtop folder
        // itself is removed.
        assertTrue(props.contains("<webtopconfig>" + backup.getPath() + "/config</webtopconfig>"));
        assertFalse(new File(m_dest, "webui/config/lnui.tpl").exists());
        assertFalse(new File(m_dest, "webui/config/webuiProperties.tpl").exists());

        String admin = read(new File(m_dest, "shortcuts/LNUIAdmin (on port 8080).lnk"));
        assertTrue(admin.contains("URL=http://localhost:8080/lnui/servlet/admin"));
        assertTrue(admin.contains("IconFile=" + dest + "/tomcat/webapps/ROOT/favicon.ico"));
        String help = read(new File(m_dest, "shortcuts/LNUIHelp (on port 8080).lnk"));
        assertTrue(help.contains("URL=http://localhost:8080/lnui/servlet/webhelp"));

        // InstalledFiles lists absolute paths of what was installed, which uninstall depends on.
        assertTrue(read(new File(m_dest, "webui/InstalledFiles")).contains(dest + "/webui/web/index.html"));
        assertEquals("LNUI 10.4", FindExistingIUs.getExistingIU(m_support, "webui").getExtendedDesc());
    }

    @Test
    public void firstInstallOverWebtopWithoutInstalledFiles() throws Exception {
        installWebtop(m_dest, "webtoppw");
        // Without Webtop's InstalledFiles, its folder is expected to stay in place and
        // webtopconfig to be written empty.
        new File(m_dest, "Webtop/InstalledFiles").delete();

        assertEquals("", new InstallLNUIAction().install(m_support));

        assertTrue(new File(m_dest, "Webtop/config/webtop.xml").exists());
        String props = read(new File(m_dest, "webui/config/webuiProperties.xml"));
        assertTrue(props.contains("<webtopconfig/>"));
    }

    @Test
    public void upgradeKeepsCustomisationsAndBacksUp() throws Exception {
        // The first install is at 10.4; the second support object is at 10.5, so the backup is
        // named webui_10.4_2_10.5_2.
        assertEquals("", new InstallLNUIAction().install(m_support));
        write(new File(m_dest, "webui/web/images/ms/webback.jpg"), "custom");
        write(new File(m_dest, "webui/web/help/en/index.html"), "custom");
        write(new File(m_dest, "webui/web/help/webtop/index.html"), "custom");
        write(new File(m_dest, "webui/config/webuiProperties.xml"), "custom");
        write(new File(m_dest, "shortcuts/WebUIAdmin.lnk"), "");
        write(new File(m_dest, "shortcuts/Webtop.lnk"), "");
        InstallerSupport support = newSupport(m_dest, "10.5");
        support.setVariable("BI_SOURCE_DIR", m_media.getPath(), true);

        assertEquals("", new InstallLNUIAction().install(support));

        File backup = new File(m_dest, "Backups/webui_10.4_2_10.5_2");
        assertEquals("custom", read(new File(backup, "web/help/en/index.html")));
        assertTrue(new File(backup, "lnui.xml").exists());
        // The image, the English help and the properties file keep their custom content, while the
        // Webtop help page is replaced with the media copy.
        assertEquals("custom", read(new File(m_dest, "webui/web/images/ms/webback.jpg")));
        assertEquals("custom", read(new File(m_dest, "webui/web/help/en/index.html")));
        assertEquals("new", read(new File(m_dest, "webui/web/help/webtop/index.html")));
        assertEquals("custom", read(new File(m_dest, "webui/config/webuiProperties.xml")));
        // The old WebUIAdmin and Webtop shortcuts must be removed in favour of the LNUIAdmin one.
        assertFalse(new File(m_dest, "shortcuts/WebUIAdmin.lnk").exists());
        assertFalse(new File(m_dest, "shortcuts/Webtop.lnk").exists());
        assertTrue(new File(m_dest, "shortcuts/LNUIAdmin (on port 8080).lnk").exists());
        String ius = read(new File(m_dest, "InstallableUnits.xml"));
        // Equal first and last positions mean the webui entry is not duplicated by the upgrade;
        // the next line checks that it carries the new version.
        assertEquals(ius.indexOf("Key=\"webui\""), ius.lastIndexOf("Key=\"webui\""));
        assertTrue(ius.contains("Version=\"10.5\""));
    }

    @Test
    public void failedUpgradeRollsBack() throws Exception {
        assertEquals("", new InstallLNUIAction().install(m_support));
        write(new File(m_dest, "webui/web/index.html"), "custom");
        // The media gains a new file and loses a template, so this second install copies
        // added.html before failing on the missing template.
        write(new File(m_media, "webui/web/added.html"), "new");
        new File(m_media, "webui/config/lnui.tpl").delete();

        String result = new InstallLNUIAction().install(m_support);

        // The expected result is the install-error label filled in with the unit key webui.
        assertEquals(InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", "webui"), result);
        // The rollback must remove newly copied files and restore the customised one.
        assertFalse(new File(m_dest, "webui/web/added.html").exists());
        assertEquals("custom", read(new File(m_dest, "webui/web/index.html")));
    }

    @Test
    public void uninstallRemovesEverythingItInstalled() throws Exception {
        assertEquals("", new InstallLNUIAction().install(m_support));

        new InstallLNUIAction().uninstall(m_support);

        assertFalse(new File(m_dest, "webui").exists());
        assertFalse(new File(m_dest, "tomcat/conf/Catalina/localhost/lnui.xml").exists());
        assertFalse(new File(m_dest, "shortcuts/LNUIAdmin (on port 8080).lnk").exists());
        assertFalse(new File(m_dest, "shortcuts/LNUIHelp (on port 8080).lnk").exists());
        // Uninstall must also drop the webui entry from the installed-unit record.
        assertNull(FindExistingIUs.getExistingIU(m_support, "webui"));
    }

    /**
     * Builds support for the unit key webui, named LNUI, build 2, with extended description "LNUI
     * " plus the version; "tomcat" as the Tomcat version is the folder name the assertions expect
     * under dest.
     */
    static InstallerSupport newSupport(File dest, String productVersion) {
        InstallerSupport support = new InstallerSupport(new InstallableUnit("webui", "LNUI", productVersion, "2",
                "LNUI " + productVersion));
        support.setVariable("BI_USER_INSTALL_DIR", dest.getPath(), true);
        support.setVariable("BI_PRODUCT_VERSION_NUMBER", productVersion, true);
        support.setVariable("BI_PRODUCT_BUILD_NUMBER", "2", true);
        support.setVariable("BI_TOMCAT_VERSION", "tomcat", true);
        support.setVariable("BI_HTTP_PORT_NO", "8080", true);
        support.setVariable("BI_SHORTCUT_DIR", new File(dest, "shortcuts").getPath(), true);
        return support;
    }

    /**
     * An installed Webtop 10.1 build 5 in dest, with its admin password and its config path.
     */
    static void installWebtop(File dest, String password) throws Exception {
        // The config file holds the config path and admin password, and InstalledFiles lists that
        // config file so an install over Webtop can find and back it up.
        File config = new File(dest, "Webtop/config/webtop.xml");
        write(new File(dest, "InstallableUnits.xml"), "<InstallableUnits><InstallableUnit Key=\"Webtop\" Name=\"Webtop\""
                + " Version=\"10.1\" Build=\"5\" ExtendedDesc=\"Webtop 10.1\"/></InstallableUnits>");
        write(config, "<Context>\n<Parameter name=\"WebtopConfigPath\" value=\"" + dest.getPath() + "/Webtop/config\"/>\n"
                + "<Parameter name=\"WebtopAdminPassword\" value=\"" + password + "\"/>\n</Context>\n");
        write(new File(dest, "Webtop/InstalledFiles"), config.getPath() + "\n");
    }

    static void write(File file, String text) throws Exception {
        // Creates any missing parent folders, so tests can write deep paths without preparing
        // them.
        file.getParentFile().mkdirs();
        // Overwrites an existing file completely, which the tests use to mark files as customised.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
