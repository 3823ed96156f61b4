/*
 * Provides a wizard panel that asks for the admin password twice; skip reports true once a unit
 * with the current key is registered. The fields start with the stored password variable or, when
 * that is empty, with the WebtopAdminPassword value read from an existing Webtop's webtop.xml.
 * okToContinue checks length and equality, then asks for confirmation when a Webtop unit exists.
 * Only when all three checks pass does it store both variables and write the password to the
 * silent properties, which InstallLNUIAction later encrypts.
 */
package com.branerix.install.lnui;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseEditPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PasswordPanel extends BaseEditPanel {

    static final long serialVersionUID = 60L;

    /**
     * True when a unit with the current IU's key is already registered, so the password is asked
     * only on a first install.
     */
    public boolean skip() {
        InstallableUnit thisIU = m_support.getCurrentIU();
        InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, thisIU.getKey());//skip when this IU is already installed

        if (existingIU != null) return true;
        return false;
    }
    
    @Override
    public boolean setupUI() throws Exception {
        super.setupUI();
        return true;
    }

     /**
      * Returns false after showing an error when the trimmed password is shorter than six
      * characters or differs from the trimmed confirmation.
      */
     public boolean okToContinue() {
         boolean ok = false;
         Hashtable<String, String> vars = new Hashtable<String, String>();
         String password = m_tf[0].getText().trim();
         String passwordVerify = m_tf[1].getText().trim();

         // Length is counted after trimming, so "  abc12 " trims to 5 characters and is rejected.
         if (password.length() < 6) {
             String title = InstallerUtils.getLabel(m_support, "L_ERROR");
             String text = InstallerUtils.getLabel(m_support, "E_PASSWORD_1");
             InstallerUtils.ShowMessage(m_support, title, text);
         } else if (!password.equals(passwordVerify)) {
             String title = InstallerUtils.getLabel(m_support, "L_ERROR");
             String text = InstallerUtils.getLabel(m_support, "E_PASSWORD_2");
             InstallerUtils.ShowMessage(m_support, title, text);
         } else if (checkForUpgrade()) {
             ok = true;
             m_support.setVariable(LNUIProperties.U_PASSWORD, password, false);
             m_support.setVariable(LNUIProperties.U_PASSWORD_VERIFY, passwordVerify, false);
             // Only the password, not its confirmation, goes into the silent properties.
             vars.put(LNUIProperties.U_PASSWORD, password);
             SilentAction.writeSilentProperties(m_support, vars);
         }
         return ok;
     }

    /**
     * Returns false only when a Webtop unit is registered and the chosen answer equals the
     * localised No label; without Webtop it returns true and shows no dialog.
     */
    private boolean checkForUpgrade() {
        InstallableUnit currentIU = m_support.getCurrentIU();
        // upgrade from webtop
        InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, "Webtop");
        if (existingIU != null) {
            ChoiceDialog jd = new ChoiceDialog();
            String title = InstallerUtils.getLabel(m_support, "L_INFO");
            String yes = InstallerUtils.getLabel(m_support, "L_YES");
            String no = InstallerUtils.getLabel(m_support, "L_NO");
            String text = InstallerUtils.getLabeln(m_support, "M_UPGRADE_FROM_WEBTOP", new String[] {existingIU.getExtendedDesc(), 
                    currentIU.getExtendedDesc() });
            Vector<String> choices = new Vector<String>();
            choices.addElement(yes);
            choices.addElement(no);
            jd.create(title, text, choices);
            if (jd.getAnswer().equals(no)) {
                return false;
            }
        }
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
        return InstallerUtils.getLabel(m_support, "L_PASSWORD_TITLE");
    }

    protected String[] getTexts() { // if no password is set yet, prefill both
                                    // fields with the one of an existing Webtop
        String[] texts = new String[2];
        String password = m_support.substitute(LNUIProperties.U_PASSWORD);
        String verifyPassword = m_support.substitute(LNUIProperties.U_PASSWORD_VERIFY);
        // Only an empty stored password triggers the Webtop lookup; otherwise the stored
        // confirmation is shown as it is.
        if (password.equals("")) {
            password = retrievePassword();
            verifyPassword = password;
        }
        texts[0] = password;
        texts[1] = verifyPassword;
        return texts;
    }
    
    protected String[] getLabels() {
        String[] labels = new String[2];
        labels[0] = getLabelHtml("L_PASSWORD", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
        labels[1] = getLabelHtml("L_PASSWORD_VERIFY", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
        return labels;
    }
    
    protected boolean isPasswordField(int n) { // all fields are password fields
        return true;
    }
    
    @Deprecated
    protected String getButtonText() {
        return "";
    }

    /**
     * Two null entries, one per field.
     */
    protected String[] getButtonTexts() {
        return new String[2];
    }

    protected String getDefaultText(int n) {
        return "";
    }
    
    protected String getTopPanelText() {
        return getHeaderHtml("L_PASSWORD_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);
    }
    
    protected String getBottomPanelText() {
        return "";
    }
    
    // Set focus at password text-field
    protected void setFocus() {
        // Focus moves to the first field only while that field is empty and not already focused.
        if (m_tf[0].getText().equals("")) {
            if (m_tf[0].hasFocus() == false) { // Set focus at password
                                               // text-field
                m_tf[0].requestFocus();
            }
        }
    }

    /**
     * Returns "" when no units are registered, when no Webtop unit exists, or when its webtop.xml
     * is missing under the install directory.
     */
    private String retrievePassword() {
        String p = "";
        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
        if (existingIUs == null) return p;
        InstallableUnit iu = existingIUs.containsValue("Key", "Webtop");
        if (iu != null) {
            String f = null;
            String sServDir = m_support.substitute("BI_USER_INSTALL_DIR");
            f = GeneralUtils.fixFileName(sServDir + "/" + iu.getKey() + "/config/webtop.xml");
            File configFile = new File(f);
            if (!configFile.exists()) return p;
            BufferedReader in = null;

            String line = null;
            try {
                in = new BufferedReader(new FileReader(f));
                line = in.readLine();
                while (line != null) {
                    // Each line containing WebtopAdminPassword overwrites p, so the last such line
                    // wins.
                    if (line.contains("WebtopAdminPassword")) {
                        // Adding 7 skips value= and the opening quote, so for value="xyz"/> the
                        // substring runs from x up to the closing quote and gives xyz.
                        int i = line.indexOf("value=") + 7;
                        p = line.substring(i, line.indexOf("\"", i));
                    }
                    line = in.readLine();
                }
            } catch (IOException ex) {
                // A read error is logged, and whatever was found up to that point is returned.
                LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
            } finally {
                try {
                    if ( in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    LogFile.Log("Cannot close " + f, 30);
                }
            }
        }
        return p;
    }
}
