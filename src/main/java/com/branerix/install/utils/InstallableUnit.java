package com.branerix.install.utils;

/**
 * One installable unit: its Key (also the name of its folder), Name, Version, Build and
 * ExtendedDesc, the attributes of its element in InstallableUnits.xml.
 */
public class InstallableUnit {

    private String m_Key;
    private String m_Name;
    private String m_Version;
    private String m_Build;
    private String m_ExtendedDesc;

    public InstallableUnit(String key, String name, String version, String build, String extendedDesc) {
        m_Key = key;
        m_Name = name;
        m_Version = version;
        m_Build = build;
        m_ExtendedDesc = extendedDesc;
    }

    public String getKey() {
        return m_Key;
    }

    public String getName() {
        return m_Name;
    }

    public String getVersion() {
        return m_Version;
    }

    public String getBuild() {
        return m_Build;
    }

    public String getExtendedDesc() {
        return m_ExtendedDesc;
    }
}
