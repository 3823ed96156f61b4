/*
 * A stand-in for the installer engine, which is not part of this project. It plays the engine's
 * part for this one IU and no more: it reads the variables file named on its command line (each
 * entry a variable; Key, Name, Version, Build and ExtendedDesc describe the current IU), then
 * for install shows the PasswordPanel with a Next button unless skip(), goes on when
 * okToContinue() is true and runs InstallLNUIAction.install; for uninstall it runs uninstall.
 */
import com.branerix.install.lnui.InstallLNUIAction;
import com.branerix.install.lnui.PasswordPanel;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerSupport;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class InstallerEngine {

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !(args[1].equals("install") || args[1].equals("uninstall"))) {
            System.err.println("usage: InstallerEngine VARIABLES_FILE install|uninstall");
            System.exit(2);
        }
        Properties vars = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            vars.load(in);
        }
        InstallerSupport support = new InstallerSupport(new InstallableUnit(vars.getProperty("Key"),
                vars.getProperty("Name"), vars.getProperty("Version"), vars.getProperty("Build"),
                vars.getProperty("ExtendedDesc")));
        for (String name : vars.stringPropertyNames()) {
            support.setVariable(name, vars.getProperty(name), true);
        }
        InstallLNUIAction action = new InstallLNUIAction();
        if (args[1].equals("uninstall")) {
            action.uninstall(support);
            System.out.println("Uninstalled");
            System.exit(0);
        }
        PasswordPanel panel = new PasswordPanel();
        panel.setSupport(support);
        if (!panel.skip()) {
            showPage(panel);
        }
        String result = action.install(support);
        System.out.println(result.equals("") ? "Installed" : result);
        System.exit(0);
    }

    /**
     * Shows the page in a window and returns once Next is pressed and the page lets it go on.
     */
    private static void showPage(PasswordPanel panel) throws Exception {
        panel.setupUI();
        CountDownLatch next = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(panel.getTitle());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JButton button = new JButton("Next");
            button.addActionListener(e -> {
                if (panel.okToContinue()) {
                    frame.dispose();
                    next.countDown();
                }
            });
            JPanel buttons = new JPanel();
            buttons.add(button);
            frame.add(panel, BorderLayout.CENTER);
            frame.add(buttons, BorderLayout.SOUTH);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
        next.await();
    }
}
