package com.branerix.install.base;

import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.InstallerUtils;

import javax.swing.JPanel;

/**
 * A wizard page. The installer engine hands it the InstallerSupport before it shows the page.
 */
public class BaseTextPanel extends JPanel {

    static final long serialVersionUID = 1L;

    protected InstallerSupport m_support;

    public void setSupport(InstallerSupport support) {
        m_support = support;
    }

    public static String getDefaultFontColor() {
        return "#000000";
    }

    /**
     * The label of labelKey as HTML, in that colour and font size.
     */
    protected String getLabelHtml(String labelKey, String colour, int size) {
        return "<html><font color=\"" + colour + "\" size=\"" + size + "\">"
                + InstallerUtils.getLabel(m_support, labelKey) + "</font></html>";
    }

    /**
     * As getLabelHtml, in bold.
     */
    protected String getHeaderHtml(String labelKey, String colour, int size) {
        return "<html><font color=\"" + colour + "\" size=\"" + size + "\"><b>"
                + InstallerUtils.getLabel(m_support, labelKey) + "</b></font></html>";
    }
}
