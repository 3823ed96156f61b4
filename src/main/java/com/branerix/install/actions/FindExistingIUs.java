package com.branerix.install.actions;

import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.LogFile;

import java.io.File;

/**
 * Finds the IUs already installed in the destination folder, from its InstallableUnits.xml.
 */
public class FindExistingIUs {

    private static InstallableUnits m_existingIUs = null;

    /**
     * Reads the destination's InstallableUnits.xml and returns the IU with that Key, or null.
     */
    public static InstallableUnit getExistingIU(InstallerSupport support, String key) {
        String path = GeneralUtils.fixFileName(support.substitute("BI_USER_INSTALL_DIR") + "/InstallableUnits.xml");
        m_existingIUs = null;
        if (!new File(path).exists()) return null;
        try {
            m_existingIUs = new InstallableUnits(path);
        } catch (Exception e) {
            LogFile.Log("Cannot read " + path + ": " + e.getMessage(), 20, e.getStackTrace());
            return null;
        }
        return m_existingIUs.containsValue("Key", key);
    }

    /**
     * The IUs of the file that getExistingIU last read, or null when it found none.
     */
    public static InstallableUnits getExistingIUs() {
        return m_existingIUs;
    }
}
