package com.branerix.install.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Reads an xml file into a Document, serialises that Document again and writes the result.
 */
public class InstallerXML {

    private Document m_document;

    /**
     * Parses the file and keeps the Document for createXMLString.
     */
    public Document readDocument(String path) throws Exception {
        m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        return m_document;
    }

    /**
     * Starts an empty Document with the root element rootName, kept for createXMLString.
     */
    public Document newDocument(String rootName) throws Exception {
        m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        m_document.appendChild(m_document.createElement(rootName));
        return m_document;
    }

    /**
     * The kept Document as xml text, indented by indent spaces and wrapped at lineWidth.
     */
    public String createXMLString(int indent, int lineWidth) throws IOException {
        OutputFormat format = new OutputFormat(m_document);
        format.setIndenting(true);
        format.setIndent(indent);
        format.setLineWidth(lineWidth);
        StringWriter out = new StringWriter();
        new XMLSerializer(out, format).serialize(m_document);
        return out.toString();
    }

    public void writeXMLtoFile(String path, String xml) throws IOException {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            out.write(xml);
        } finally {
            out.close();
        }
    }
}
