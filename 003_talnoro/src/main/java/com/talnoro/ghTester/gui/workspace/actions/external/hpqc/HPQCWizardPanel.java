/*
 * Wizard page that collects the path of the run-tests launcher and whether failing tests should
 * raise defects, then passes both to HPQCToolConfigProvider through the wizard context. buildGUI
 * fills the controls from attributes already in the context and falls back to the installed
 * launcher path. storeStateInContext writes the values back on both next and back, so they survive
 * moving between pages. Next always leads to the summary page.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.hpqc;

import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardPanelProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel shown when generating HPQC scripts to get the absolute path of the
 * run tests launcher that will be used as part of executing.
 *
 */
public class HPQCWizardPanel extends WizardPanel {
    /**
     * Holds the executor path; its text is trimmed before it is stored.
     */
    private final JTextField testExecutor;
    private final JCheckBox raiseDefects;

    public HPQCWizardPanel() {
        super();
        testExecutor = new JTextField();
        raiseDefects = new JCheckBox(GHMessages.HPQCWizardPanel_raiseDefects);
    }

    public void initialiseFromWizardContext(WizardContext wizardContext) {
        buildGUI();
    }

    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext(List<String> invalidityReason) {
        // An empty path is accepted here; the next time buildGUI runs, it replaces an empty or
        // blank value with the default launcher path.
        return true; // nothing to validate.
    }

    @Override
    public WizardPanel next() {
        // Saving before the summary panel is created lets later steps read the executor path and
        // the flag.
        storeStateInContext();
        return getWizardContext()
                .getWizardPanelProvider()
                .createNewPanel(
                        ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL
                                .name());
    }

    @Override
    public void back() {
        // Saving on back as well means returning to this page restores what the user entered.
        storeStateInContext();
        super.back();
    }

    /**
     * Registers no components for interactive guides.
     */
    public void registerGuideAccessibles(RegistrationContext context) {
    }

    private void storeStateInContext() {
        WizardContext wizardContext = getWizardContext();
        wizardContext.setAttribute(HPQCConstants.TEST_EXECUTOR_PROPERTY,
                testExecutor.getText().trim());
        // Stored as an Integer 1 or 0, not a Boolean; buildGUI casts it back to Integer, and
        // generateContents writes the number as it is.
        wizardContext.setAttribute(HPQCConstants.RAISE_DEFECTS_PROPERTY,
                raiseDefects.isSelected() ? 1 : 0);
    }

    private void buildGUI() {
        // Columns are label, 5-pixel gap, and a field that fills the rest. Rows are the executor
        // line, a 5-pixel gap and the checkbox line, so the checkbox at "2,2" sits directly under
        // the text field.
        double[][] sizes = {
                {
                        // position 0 is the label, position 1 is a spacer, position
                        // 2 is the input.
                        TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        JPanel checkBoxPanel = new JPanel(new TableLayout(sizes));
        checkBoxPanel.setBorder(GeneralGUIUtils.emptyBorder());

        checkBoxPanel.add(new JLabel(GHMessages.HPQCWizardPanel_testExecutor), "0,0");

        String te = (String) getWizardContext().getAttribute(
                HPQCConstants.TEST_EXECUTOR_PROPERTY);
        // A missing or blank stored value falls back to the launcher executable from
        // InstallLocation. The canonical path is preferred, and any exception while resolving it
        // falls back to the absolute path.
        if (te == null || te.trim().isEmpty()) {
            try {
                te = InstallLocation.getRunTestsLauncherExecutable()
                        .getCanonicalPath();
            } catch (Exception ex) {
                te = InstallLocation.getRunTestsLauncherExecutable().getAbsolutePath();
            }
        }
        testExecutor.setText(te);

        Integer rd = (Integer) getWizardContext().getAttribute(
                HPQCConstants.RAISE_DEFECTS_PROPERTY);
        // Only the value 1 ticks the box; null, 0 or any other number leaves it unticked.
        if (rd != null && rd.intValue() == 1) {
            raiseDefects.setSelected(true);
        }

        checkBoxPanel.add(testExecutor, "2,0");
        checkBoxPanel.add(raiseDefects, "2,2");

        setLayout(new BorderLayout());

        BannerPanel.BannerBuilder topBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
        topBuilder.title(GHMessages.HPQCWizardPanel_title).text(
                GHMessages.HPQCWizardPanel_description);

        add(topBuilder.build(), BorderLayout.NORTH);
        add(checkBoxPanel, BorderLayout.CENTER);
    }

}
