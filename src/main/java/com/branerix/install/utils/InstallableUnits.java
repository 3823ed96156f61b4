package com.branerix.install.utils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The IUs listed in one InstallableUnits.xml, one InstallableUnit element each, their attributes
 * Key, Name, Version, Build and ExtendedDesc.
 */
public class InstallableUnits {

    private InstallerXML m_xml = new InstallerXML();
    private Document m_document;

    /**
     * Reads the file, or starts an empty list when there is none.
     */
    public InstallableUnits(String path) throws Exception {
        if (new File(path).exists()) m_document = m_xml.readDocument(path);
        else m_document = m_xml.newDocument("InstallableUnits");
    }

    /**
     * The first IU whose attribute attr has the value, or null.
     */
    public InstallableUnit containsValue(String attr, String value) {
        Element element = findElement(attr, value);
        if (element == null) return null;
        return new InstallableUnit(element.getAttribute("Key"), element.getAttribute("Name"),
                element.getAttribute("Version"), element.getAttribute("Build"), element.getAttribute("ExtendedDesc"));
    }

    /**
     * Adds the IU, replacing an entry of the same Key.
     */
    public void put(InstallableUnit iu) {
        remove(iu.getKey());
        Element element = m_document.createElement("InstallableUnit");
        element.setAttribute("Key", iu.getKey());
        element.setAttribute("Name", iu.getName());
        element.setAttribute("Version", iu.getVersion());
        element.setAttribute("Build", iu.getBuild());
        element.setAttribute("ExtendedDesc", iu.getExtendedDesc());
        m_document.getDocumentElement().appendChild(element);
    }

    public void remove(String key) {
        Element element = findElement("Key", key);
        if (element != null) element.getParentNode().removeChild(element);
    }

    public void write(String path) throws Exception {
        m_xml.writeXMLtoFile(path, m_xml.createXMLString(4, 65));
    }

    private Element findElement(String attr, String value) {
        NodeList list = m_document.getElementsByTagName("InstallableUnit");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            if (element.getAttribute(attr).equals(value)) return element;
        }
        return null;
    }
}
