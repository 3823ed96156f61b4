package com.branerix.install.utils;

import java.util.Hashtable;

/**
 * What the installer engine hands to its actions and panels: the installer's variables and the
 * IU being installed.
 */
public class InstallerSupport {

    private Hashtable<String, String> m_variables = new Hashtable<String, String>();
    private InstallableUnit m_currentIU;

    public InstallerSupport(InstallableUnit currentIU) {
        m_currentIU = currentIU;
    }

    /**
     * The value of the variable, or "" when it is not set.
     */
    public String substitute(String name) {
        String value = m_variables.get(name);
        return (value == null) ? "" : value;
    }

    /**
     * Sets the variable. When log is false, as for a password, only the name is logged.
     */
    public void setVariable(String name, String value, boolean log) {
        m_variables.put(name, value);
        LogFile.Log("Set " + name + (log ? " = " + value : ""), 0);
    }

    public InstallableUnit getCurrentIU() {
        return m_currentIU;
    }

    public void setProgressStatusText(String text) {
        LogFile.Log(text, 0);
    }
}
