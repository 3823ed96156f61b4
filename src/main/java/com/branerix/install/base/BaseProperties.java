package com.branerix.install.base;

import java.util.Properties;

/**
 * The variable names of an IU.
 */
public abstract class BaseProperties {

    public abstract Properties getPropertiesMap();
}
