/*
 * Tests PasswordPanel's skip, setupUI and okToContinue against an InstallerSupport from
 * InstallLNUIActionTest.newSupport in a temporary folder. okToContinue can open a modal dialog and
 * block, so answer runs it on a background thread, waits for a showing JDialog, checks that one of
 * its labels has the expected text, presses a button on the Swing event thread and returns
 * okToContinue's result. find walks a component tree recursively to reach the panel's text fields
 * and the dialog's labels and buttons.
 */
package com.branerix.install.lnui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.install.utils.InstallerSupport;
import com.branerix.install.utils.InstallerUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The password page's rules, answered through its real dialogs (run under Xvfb).
 */
public class PasswordPanelTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private File m_dest;
    private InstallerSupport m_support;
    private PasswordPanel m_panel = new PasswordPanel();

    @Before
    public void setUp() throws Exception {
        m_dest = m_tmp.newFolder("dest");
        m_support = InstallLNUIActionTest.newSupport(m_dest, "10.4");
        // The support must be set before skip or setupUI, since both read from it.
        m_panel.setSupport(m_support);
    }

    @Test
    public void passwordRules() throws Exception {
        assertFalse(m_panel.skip());
        m_panel.setupUI();
        // Fields come back in tree order, parent before children; the tests treat index 0 as the
        // password and index 1 as its confirmation.
        List<JTextField> fields = find(m_panel, JTextField.class);

        // A five-character password is expected to be rejected with E_PASSWORD_1; a null button
        // presses the dialog's first button and okToContinue returns false.
        fields.get(0).setText("short");
        fields.get(1).setText("short");
        assertFalse(answer(InstallerUtils.getLabel(m_support, "E_PASSWORD_1"), null));
        fields.get(0).setText("secret7");
        fields.get(1).setText("secret8");
        assertFalse(answer(InstallerUtils.getLabel(m_support, "E_PASSWORD_2"), null));
        // The confirmation differs only by surrounding spaces, yet it is accepted with no dialog
        // and the stored value is "secret7" without spaces.
        fields.get(1).setText(" secret7 ");
        assertTrue(m_panel.okToContinue());
        assertEquals("secret7", m_support.substitute(LNUIProperties.U_PASSWORD));
        // okToContinue also records the password in silent.properties in the destination, without
        // any verification key.
        String silent = InstallLNUIActionTest.read(new File(m_dest, "silent.properties"));
        assertTrue(silent.contains("LN_U_PASSWORD=secret7"));
        assertFalse(silent.contains("VERIFY"));
    }

    @Test
    public void upgradeFromWebtopAsksFirst() throws Exception {
        InstallLNUIActionTest.installWebtop(m_dest, "webtoppw");
        assertFalse(m_panel.skip());
        m_panel.setupUI();
        // With Webtop installed, the confirmation field is expected to be filled in with Webtop's
        // password.
        assertEquals("webtoppw", find(m_panel, JTextField.class).get(1).getText());
        String question = InstallerUtils.getLabeln(m_support, "M_UPGRADE_FROM_WEBTOP",
                new String[] { "Webtop 10.1", "LNUI 10.4" });

        // Answering "No" refuses to continue and leaves the password empty; answering "Yes"
        // continues and takes over Webtop's password.
        assertFalse(answer(question, "No"));
        assertEquals("", m_support.substitute(LNUIProperties.U_PASSWORD));
        assertTrue(answer(question, "Yes"));
        assertEquals("webtoppw", m_support.substitute(LNUIProperties.U_PASSWORD));
    }

    @Test
    public void skippedOnceInstalled() throws Exception {
        // Any registered unit with key webui makes the page skip.
        InstallLNUIActionTest.write(new File(m_dest, "InstallableUnits.xml"),
                "<InstallableUnits><InstallableUnit Key=\"webui\"/></InstallableUnits>");
        assertTrue(m_panel.skip());
    }

    /**
     * Runs okToContinue, checks that the dialog it opens shows text, presses the button (the
     * first when null) and returns what okToContinue returned.
     */
    private boolean answer(String text, String button) throws Exception {
        // A FutureTask hands okToContinue's result, or its exception, back to this thread through
        // get.
        FutureTask<Boolean> task = new FutureTask<Boolean>(m_panel::okToContinue);
        new Thread(task).start();
        JDialog dialog = null;
        // Polls up to 100 times at 100 ms, about 10 seconds; if no dialog shows, dialog stays null
        // and find throws.
        for (int i = 0; dialog == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                // If several dialogs are showing, the last one in the list is used.
                if (window instanceof JDialog && window.isShowing()) dialog = (JDialog) window;
            }
        }
        List<String> texts = new ArrayList<String>();
        for (JLabel label : find(dialog, JLabel.class)) {
            texts.add(label.getText());
        }
        // The message lists every label text so a failure shows what the dialog said.
        assertTrue(texts.toString(), texts.contains(text));
        for (JButton b : find(dialog, JButton.class)) {
            if (button == null || b.getText().equals(button)) {
                // The click runs on the event thread; if no button matches, nothing is pressed and
                // get below fails after 10 seconds.
                SwingUtilities.invokeAndWait(b::doClick);
                break;
            }
        }
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * Collects matches depth first, each parent before its children.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }
}
