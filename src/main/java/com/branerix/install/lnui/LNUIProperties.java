/*
 * Holds the variable names for the admin password and its confirmation, plus an empty properties
 * map.
 */
package com.branerix.install.lnui;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

public class LNUIProperties extends BaseProperties {
        
    public Properties getPropertiesMap() {
        return( definePropertiesMap() );
    }
        
    static public Properties definePropertiesMap() {
        Properties propertiesMap = new Properties();
        
        return( propertiesMap );
    }

    /**
     * Written by PasswordPanel.okToContinue and read by InstallLNUIAction.getEncryptedPassword.
     */
    public static final String U_PASSWORD          = "LN_U_PASSWORD";
    public static final String U_PASSWORD_VERIFY = "LN_U_PASSWORD_VERIFY";
}
