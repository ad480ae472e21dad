/*
 * An Ant-specific wizard page with three radio buttons that choose how the generated build file
 * refers to the installation directory: the current launcher path, or one of two environment
 * variables. The choice is written to the wizard context as an AntInstallDirRefType on both next()
 * and back(), under the key AntToolConfigProvider reads. Because buildGUI restores the selection
 * from that same key, a newly built page shows the earlier choice. next() always moves on to the
 * summary panel.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.ant;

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

public class AntWizardPanel extends WizardPanel {

	/**
	 * The buttons map to CURRENT, INTEGRATION_TESTER_HOME and INTEGRATION_TESTER_AGENT_HOME, and
	 * the shared group keeps only one of them selected.
	 */
	private final JRadioButton useInstallDirectory = new JRadioButton(StringUtils.wrapToHtml(GHMessages.AntWizardPanel_useCurrent));
	private final JRadioButton useIntegrationTesterEnvironmentVariable = new JRadioButton(StringUtils.wrapToHtml(GHMessages.AntWizardPanel_referRIT));
	private final JRadioButton useIntegrationTesterAgentEnvironmentVariable = new JRadioButton(StringUtils.wrapToHtml(GHMessages.AntWizardPanel_referRITA));
	private final ButtonGroup group = new ButtonGroup();

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		// buildGUI reads the stored choice through getWizardContext, so the page is built only
		// once the context is available.
		buildGUI();
	}

	
	public boolean hasNext() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#validateNext()
	 */
	@Override
	public boolean validateNext(List<String> list) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#next()
	 */
	@Override
	public WizardPanel next() {
		// Saving before the summary is created lets generateContents find the chosen reference
		// type.
		storeStateInContext();
		return getWizardContext().getWizardPanelProvider().createNewPanel(ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL.name());
	}

	/* (non-Javadoc)
	 * @see com.talnoro.wizard.WizardPanel#back()
	 */
	@Override
	public void back() {
		// Saving on the way back as well means a page built later restores this choice in
		// buildGUI.
		storeStateInContext();
		super.back();
	}

	/**
	 * Any state other than the two environment-variable buttons, including no selection, is stored
	 * as CURRENT.
	 */
	private void storeStateInContext() {
		WizardContext context = getWizardContext();
		if (useIntegrationTesterEnvironmentVariable.isSelected()) {
			context.setAttribute(AntConstants.INSTALL_DIR_REF_TYPE_PROPERTY, AntInstallDirRefType.INTEGRATION_TESTER_HOME);
		} else if (useIntegrationTesterAgentEnvironmentVariable.isSelected()) {
			context.setAttribute(AntConstants.INSTALL_DIR_REF_TYPE_PROPERTY, AntInstallDirRefType.INTEGRATION_TESTER_AGENT_HOME);
		} else {
			context.setAttribute(AntConstants.INSTALL_DIR_REF_TYPE_PROPERTY, AntInstallDirRefType.CURRENT);
		}
	}

	private void buildGUI() {
		// Row 0 holds the instruction, and the buttons sit in rows 2, 4 and 6, separated by gap
		// rows of 10, 5 and 5 pixels.
		TableLayout layout = new TableLayout(new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
			});
		JPanel main = new JPanel(layout);
		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(new JLabel(StringUtils.wrapToHtml(GHMessages.AntWizardPanel_instruction)), "0,0"); //$NON-NLS-1$

		group.add(useInstallDirectory);
		main.add(useInstallDirectory, "0,2");
		group.add(useIntegrationTesterEnvironmentVariable);
		main.add(useIntegrationTesterEnvironmentVariable, "0,4");
		group.add(useIntegrationTesterAgentEnvironmentVariable);
		main.add(useIntegrationTesterAgentEnvironmentVariable, "0,6");

		// A missing attribute (null) or CURRENT selects the install-directory button, so exactly
		// one button starts selected.
		AntInstallDirRefType existing = (AntInstallDirRefType)getWizardContext().getAttribute(AntConstants.INSTALL_DIR_REF_TYPE_PROPERTY);
		if (existing == AntInstallDirRefType.INTEGRATION_TESTER_HOME) {
			useIntegrationTesterEnvironmentVariable.setSelected(true);
		} else if (existing == AntInstallDirRefType.INTEGRATION_TESTER_AGENT_HOME) {
			useIntegrationTesterAgentEnvironmentVariable.setSelected(true);
		} else {
			useInstallDirectory.setSelected(true);
		}

		setLayout(new BorderLayout());

		BannerPanel.BannerBuilder bannerBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
		bannerBuilder.title(GHMessages.AntWizardPanel_title).text(GHMessages.AntWizardPanel_description); 

		add(bannerBuilder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	/**
	 * Each button is registered under a fixed name that matches its field name.
	 */
	public void registerGuideAccessibles(RegistrationContext context) {
		context.register("useInstallDirectory", new GuideAccessible(useInstallDirectory));
		context.register("useIntegrationTesterEnvironmentVariable", new GuideAccessible(useIntegrationTesterEnvironmentVariable));
		context.register("useIntegrationTesterAgentEnvironmentVariable", new GuideAccessible(useIntegrationTesterAgentEnvironmentVariable));
	}

}
