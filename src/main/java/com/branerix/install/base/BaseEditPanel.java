package com.branerix.install.base;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A wizard page of text fields, each with its label, between a top and a bottom text.
 */
public abstract class BaseEditPanel extends BaseTextPanel {

    static final long serialVersionUID = 1L;

    protected JTextField[] m_tf;

    /**
     * Lays out the top text, one label and field for each of getLabels, filled from getTexts, and
     * the bottom text.
     */
    public boolean setupUI() throws Exception {
        removeAll();
        setLayout(new BorderLayout(10, 10));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        String[] labels = getLabels();
        String[] texts = getTexts();
        m_tf = new JTextField[labels.length];
        JPanel fields = new JPanel(new GridLayout(labels.length, 2, 5, 5));
        for (int n = 0; n < labels.length; n++) {
            m_tf[n] = isPasswordField(n) ? new JPasswordField(texts[n], 20) : new JTextField(texts[n], 20);
            JLabel label = new JLabel(labels[n]);
            label.setLabelFor(m_tf[n]);
            fields.add(label);
            fields.add(m_tf[n]);
        }
        JPanel center = new JPanel(new BorderLayout());
        center.add(fields, BorderLayout.NORTH);
        add(new JLabel(getTopPanelText()), BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(new JLabel(getBottomPanelText()), BorderLayout.SOUTH);
        return true;
    }

    /** True when the engine does not show this page. */
    public abstract boolean skip();

    protected abstract void setFocus();

    public abstract String getTitle();

    /** True when the engine may go on to the next page. */
    public abstract boolean okToContinue();

    public abstract boolean okToGoPrevious();

    protected abstract String[] getTexts();

    protected abstract String[] getLabels();

    protected abstract boolean isPasswordField(int n);

    protected abstract String getTopPanelText();

    protected abstract String getBottomPanelText();
}
