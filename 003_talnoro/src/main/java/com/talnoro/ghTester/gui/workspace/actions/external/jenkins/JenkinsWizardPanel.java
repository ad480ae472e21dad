/*
 * Wizard page with two radio choices: put the current installation directory into the generated
 * Jenkins config.xml, or leave it blank. buildGUI picks the selected choice from the wizard
 * context. storeStateInContext records the choice as a JenkinsInstallDirRefType on both next and
 * back, and JenkinsToolConfigProvider reads that attribute when it fills the template. Next always
 * leads to the summary page, and both buttons are registered for interactive guides.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.jenkins;

import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardPanelProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel shown when generating a config.xml for Jenkins to ask the user if
 * they want to use the current integration tester installation directory or
 * leave it blank.
 */
public class JenkinsWizardPanel extends WizardPanel {
    private final JRadioButton useInstallDirectory;
    private final JRadioButton leaveBlank;
    /**
     * Makes the two buttons mutually exclusive once buildGUI has added both.
     */
    private final ButtonGroup group;

    public JenkinsWizardPanel() {
        super();
        useInstallDirectory = new JRadioButton(StringUtils.wrapToHtml(GHMessages.JenkinsWizardPanel_useCurrent));
        leaveBlank = new JRadioButton(StringUtils.wrapToHtml(GHMessages.JenkinsWizardPanel_leaveBlank));
        group = new ButtonGroup();
    }

    public void initialiseFromWizardContext(WizardContext wizardContext) {
        buildGUI();
    }

    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext(List<String> invalidityReason) {
        return true; // nothing to validate.
    }

    @Override
    public WizardPanel next() {
        // Recording the choice before the summary panel is created makes it available to the
        // provider when the file is generated.
        storeStateInContext();
        return getWizardContext()
                .getWizardPanelProvider()
                .createNewPanel(
                        ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL
                                .name());
    }

    @Override
    public void back() {
        // Storing on back as well means the choice is restored if the user comes back to this
        // page.
        storeStateInContext();
        super.back();
    }

    private void storeStateInContext() {
        WizardContext wizardContext = getWizardContext();
        // Any state other than leave-blank being selected, including neither button selected, is
        // stored as CURRENT.
        if (leaveBlank.isSelected()){
            wizardContext.setAttribute(JenkinsConstants.INSTALL_DIR_REF_TYPE_PROPERTY, JenkinsInstallDirRefType.BLANK);
        } else {
            wizardContext.setAttribute(JenkinsConstants.INSTALL_DIR_REF_TYPE_PROPERTY, JenkinsInstallDirRefType.CURRENT);
        }
    }

    private void buildGUI() {
        // One column fills the width. Rows 0, 2 and 4 hold the instruction and the two buttons,
        // separated by gaps of 10 and 5 pixels.
        double[][] sizes = {
                {
                        // position 0 is the label
                        TableLayout.FILL },
                { TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        JPanel checkBoxPanel = new JPanel(new TableLayout(sizes));
        checkBoxPanel.setBorder(GeneralGUIUtils.emptyBorder());

        checkBoxPanel.add(new JLabel(StringUtils.wrapToHtml(GHMessages.JenkinsWizardPanel_instruction)), "0,0");

        group.add(useInstallDirectory);
        checkBoxPanel.add(useInstallDirectory, "0,2");
        group.add(leaveBlank);
        checkBoxPanel.add(leaveBlank, "0,4");

        JenkinsInstallDirRefType selectedOption = (JenkinsInstallDirRefType) getWizardContext().getAttribute(JenkinsConstants.INSTALL_DIR_REF_TYPE_PROPERTY);
        // Only a stored BLANK selects leave-blank; CURRENT or no stored value selects the
        // installation directory, so the page opens on that choice by default.
        if (selectedOption == JenkinsInstallDirRefType.BLANK){
            leaveBlank.setSelected(true);
        } else {
            useInstallDirectory.setSelected(true);
        }

        setLayout(new BorderLayout());

        BannerPanel.BannerBuilder topBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
        topBuilder.title(GHMessages.JenkinsWizardPanel_title).text(
                GHMessages.JenkinsWizardPanel_description);

        add(topBuilder.build(), BorderLayout.NORTH);
        add(checkBoxPanel, BorderLayout.CENTER);
    }

    public void registerGuideAccessibles(RegistrationContext context) {
        // Interactive guides find the buttons by these keys; the second key is bound to the
        // leave-blank button.
        context.register("useInstallDirectory", new GuideAccessible(useInstallDirectory));
        context.register("useIntegrationTesterEnvironmentVariable", new GuideAccessible(leaveBlank));
    }

}
