/*
 * Shows a modal dialog with a text and one button for each choice, and records the text of the
 * button that closed it. The create method blocks until a button's listener stores its choice and
 * disposes the dialog. After that, getAnswer returns the stored choice.
 */
package com.branerix.install.utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog with one button a choice. It closes only through a button; getAnswer is that
 * button's text.
 */
public class ChoiceDialog {

    /**
     * Stays "" until a button is pressed.
     */
    private String m_answer = "";

    public void create(String title, String text, Vector<String> choices) {
        final JDialog dialog = new JDialog((Frame) null, title, true);
        // Closing the window does nothing, so the dialog can only end through a button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(text);
        label.setBorder(new EmptyBorder(10, 10, 10, 10));
        JPanel buttons = new JPanel();
        for (final String choice : choices) {
            JButton button = new JButton(choice);
            button.addActionListener(e -> {
                m_answer = choice;
                dialog.dispose();
            });
            buttons.add(button);
        }
        dialog.getContentPane().add(label, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // On a modal dialog this call blocks until dispose, so m_answer is already set when create
        // returns.
        dialog.setVisible(true);
    }

    public String getAnswer() {
        return m_answer;
    }
}
