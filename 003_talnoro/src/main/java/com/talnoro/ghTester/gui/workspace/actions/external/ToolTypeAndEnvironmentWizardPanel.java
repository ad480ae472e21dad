/*
 * A wizard page where the user picks one of four external tool configuration providers and an
 * environment for the configuration to refer to. When the page is initialised, it reads the
 * Project from the wizard context, wraps each visible environment and sorts them by readable name,
 * builds the form, and preselects the registry's current environment. On next(), it stores the
 * chosen provider under "tool.provider" and the unwrapped Environment under "environment". It then
 * moves to the provider's own selection panel, or to the shared selection panel if the provider
 * has none. initialiseFromWizardContext must run first, because it fills the arrays that next()
 * and registerGuideAccessibles read.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.workspace.actions.external.ant.AntToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.hpqc.HPQCToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.jenkins.JenkinsToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.maven.MavenToolConfigProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ToolTypeAndEnvironmentWizardPanel extends WizardPanel {

	/**
	 * Parallel to choices: choices[i] is the radio button for providers[i], and both next() and
	 * registerGuideAccessibles depend on that index match.
	 */
	private ExternalToolConfigProvider[] providers;

	private JRadioButton[] choices;
	/**
	 * Pairs an Environment with its readable name, which the combo box shows through toString and
	 * which ordering and equality use.
	 */
	private static class SelectableEnvironment implements Comparable<SelectableEnvironment> {
		private final Environment env;
		private final String name;

		private SelectableEnvironment(Environment env) {
			this.env = env;
			this.name = EnvironmentUtils.getReadableName(env);
		}

		@Override
		public int compareTo(SelectableEnvironment se) {
			// Ordering ignores case by uppercasing both names: "apple" against "Banana" compares
			// "APPLE" with "BANANA", so apple sorts first, whereas a plain compareTo would put
			// "Banana" first ('B' is 66, 'a' is 97).
			return name.toUpperCase().compareTo(se.name.toUpperCase());
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Hash and equality use only the name, never the wrapped Environment, so two wrappers with
		 * the same readable name are equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SelectableEnvironment other = (SelectableEnvironment) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
	}
	/**
	 * Filled and sorted in initialiseFromWizardContext before buildGUI passes it to the combo box
	 * constructor.
	 */
	private final Vector<SelectableEnvironment> environments = new Vector<>();
	private JComboBox<SelectableEnvironment> environmentSelector;

	private final ButtonGroup group = new ButtonGroup();
	private Project project;

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		providers = new ExternalToolConfigProvider[] {
				new MavenToolConfigProvider(),
				new AntToolConfigProvider(),
				new JenkinsToolConfigProvider(),
				new HPQCToolConfigProvider()
		};
		// Sized to match providers; buildGUI creates the buttons and fills this array.
		choices = new JRadioButton[providers.length];

		// Expects the wizard context to hold the Project under the "project" key.
		project = (Project) context.getAttribute("project");

		EnvironmentRegistry envReg = project.getEnvironmentRegistry();

		// Remembers the wrapper for the registry's current environment ID so that it can be
		// preselected after sorting changes the order.
		SelectableEnvironment currentSE = null;
		String currentId = envReg.getEnvironmentID();
		Collection<String> eids = envReg.getVisibleEnvironmentIDs();
		for (String id : eids) {
			SelectableEnvironment se = new SelectableEnvironment(envReg.getEnvironment(id));
			environments.add(se);
			if (id.equals(currentId)) {
				currentSE = se;
			}
		}
		// Sorting has to happen before buildGUI, because the combo box is built from this list in
		// its order at that time.
		Collections.sort(environments);

		buildGUI();
		
		// Applied after buildGUI because environmentSelector exists only from then on; if the
		// current ID is not among the visible IDs, the combo box keeps its default selection.
		if (currentSE != null) {
			environmentSelector.setSelectedItem(currentSE);
		}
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
		// The button group allows at most one selection, and buildGUI selects the first button, so
		// one provider is found unless the user state changes that.
		ExternalToolConfigProvider provider = null;
		for (int i = 0; i < providers.length; ++i) {
			if (choices[i].isSelected()) {
				provider = providers[i];
				break;
			}
		}

		WizardContext context = getWizardContext();
		context.setAttribute("tool.provider", provider);
		context.setAttribute("environment", ((SelectableEnvironment)environmentSelector.getSelectedItem()).env);
		// A provider's own panel gets a guide-accessible container name made from its short id
		// plus "selection", for example "antselection" for the id "ant".
		WizardPanel wizardPanel = provider.getToolSpecificSelectionPanel();
		if (wizardPanel != null) {
			GuideAccessibles.setGuideAccessibleContainerName(wizardPanel, provider.getShortId() + "selection");
			return wizardPanel;
		}
		// With no provider-specific panel, the shared selection panel is created by its enum name
		// through the wizard's panel provider.
		ExternalToolConfigWizard.WizardPanels next = ExternalToolConfigWizard.WizardPanels.SELECTION_PANEL;
		return context.getWizardPanelProvider().createNewPanel(next.name());
	}

	/**
	 * Each radio button is registered under its provider's short id, such as "ant"; choices is
	 * only filled once buildGUI has run.
	 */
	public void registerGuideAccessibles(RegistrationContext context) {
		for (int i = 0; i < providers.length; ++i) {
			context.register(providers[i].getShortId(), new GuideAccessible(choices[i]));
		}
	}

	private void buildGUI() {
		// Starts with one fill column and a single row for the heading label; buildGUI appends
		// rows for each provider and for the environment panel.
		TableLayout layout = new TableLayout(new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED }
			});
		JPanel main = new JPanel(layout);
		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(new JLabel(GHMessages.ToolTypeAndEnvironmentWizardPanel_generate), "0,0");
		for (int i = 0; i < providers.length; ++i) {
			JRadioButton button = new JRadioButton(StringUtils.wrapToHtml(providers[i].getDescription()));
			choices[i] = button;
			group.add(button);
			// Each provider adds a 5-pixel gap row and then a preferred-height row, and its button
			// goes into that last row, so provider i lands in row 2i+2: rows 2, 4, 6 and 8 for
			// four providers.
			layout.insertRow(layout.getNumRow(), 5.0);
			layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
			int row = layout.getNumRow() - 1;
			main.add(button, "0," + row);

			// Selecting the first provider by default means next() finds a selected button even if
			// the user never clicks one.
			if (i == 0) {
				button.setSelected(true);
			}
		}

		environmentSelector = new JComboBox<>(environments);

		// Three columns: the label, a 5-pixel gap, then the selector.
		JPanel envPanel = new JPanel(new TableLayout(new double[][] {
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
			{ TableLayout.PREFERRED }
		}));
		envPanel.add(new JLabel("Refer to environment:"), "0,0");
		envPanel.add(environmentSelector, "2,0");

		// A 45-pixel gap row and then the environment row; with four providers these are rows 9
		// and 10.
		layout.insertRow(layout.getNumRow(), 45.0);
		layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
		int row = layout.getNumRow() - 1;
		main.add(envPanel, "0," + row);

		setLayout(new BorderLayout());

		BannerPanel.BannerBuilder bannerBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
		bannerBuilder
			.title(GHMessages.ToolTypeAndEnvironmentWizardPanel_title)
			.text(GHMessages.ToolTypeAndEnvironmentWizardPanel_description);

		add(bannerBuilder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}
}
