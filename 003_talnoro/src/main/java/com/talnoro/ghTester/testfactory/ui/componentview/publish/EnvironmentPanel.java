/*
 * Lets the user choose the environment that stubs are published against. Initialisation takes
 * "project" and "cloud.files.publish.params" from the wizard context, drops environments a stub
 * cannot be published to, sorts the rest by readable name and preselects the project's current
 * environment. panelCompleted stores the chosen environment and a PortHelper built from it in the
 * parameters. next reads that helper, so it depends on panelCompleted having run. It goes to the
 * exposing-ports panel when the helper reports problem transports, and otherwise to Kubernetes
 * resource generation or the Dockerfile template panel according to "publish.type".
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.StubPhysicalTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.PortHelper;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EnvironmentPanel extends WizardPanel {
	
	/**
	 * Pairs an environment with its readable name, which drives sorting, the combo box text and
	 * equality.
	 */
	private static class SelectableEnvironment implements Comparable<SelectableEnvironment>{
		
		private final Environment env;
		private final String name;
		
		private SelectableEnvironment(final Environment env){
			this.env = env;
			this.name = EnvironmentUtils.getReadableName(env);
		}

		@Override
		public int compareTo(final SelectableEnvironment se) {
			return  name.compareTo(se.name);
		}
		
		@Override
		public String toString() {
			return name;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hash and equality use only the name, so two environments with the same readable name
			// are treated as equal, for example by the combo box when preselecting.
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final SelectableEnvironment other = (SelectableEnvironment) obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}
	}
	
	private final List<SelectableEnvironment> environments = new ArrayList<SelectableEnvironment>();
	
	private JComboBox<SelectableEnvironment> environmentSelector;
	private PortHelper portHelper;
	private Project project;
	private CloudFilesPublishParametersImpl params;

	public void initialiseFromWizardContext(final WizardContext context) {
		
		project = (Project) getWizardContext().getAttribute("project");
		
		// params must be set before getFilteredEnvironments runs, because the filter loop reads
		// its stubs.
		params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		SelectableEnvironment currentSE = null;
		final EnvironmentRegistry envReg = project.getEnvironmentRegistry();
		final String currentId =  envReg.getEnvironmentID();
		final Set<Environment> envs = getFilteredEnvironments(envReg);
		for(final Environment env : envs){
			final SelectableEnvironment se = new SelectableEnvironment(env);
			environments.add(se);
			
			// Remembers the wrapper of the project's current environment so it can be selected
			// once the combo box exists.
			if (env.getId().equals(currentId)){
				currentSE = se;
			}
		}
		Collections.sort(environments);
		
		buildGUI();
		
		if (currentSE != null){
			environmentSelector.setSelectedItem(currentSE);
		}
	}
	
	private Set<Environment> getFilteredEnvironments(final EnvironmentRegistry envReg) {
		Set<Environment> envs = 
				envReg.getVisibleEnvironmentIDs().stream().map(envReg::getEnvironment)
               .collect(Collectors.toCollection(HashSet::new));
		
		// Iterates over a copy because environments are removed from the set inside the loop. An
		// environment is removed as soon as any stub fails its filter, and parameters with no
		// stubs keep every environment.
		for (final Environment environment : new HashSet<Environment>(envs)){
			final DetailedPublishStubFilter filter = createFilterForDestination(environment);
			for (final StubDefinition stub : params.getStubs()){
				final boolean valid = filter.testFilter(project.getApplicationModel().getItem(stub.getID()), null);
				if (!valid){
					envs.remove(environment);
				}
			}
		}
		return envs;
	}
	
	/**
	 * Ignores the environment and returns the filter from createMatchAll for every destination.
	 */
	private DetailedPublishStubFilter createFilterForDestination(@SuppressWarnings("unused")final Environment environment) {
		return StubPhysicalTransportPublishFilter.createMatchAll();
	}

	private void buildGUI(){
		
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		environmentSelector = new JComboBox<SelectableEnvironment>(environments.toArray(new SelectableEnvironment[0]));
		main.add(new JLabel(GHMessages.EnvironmentPanel_chosenEnv), "0,0,2,0");
		main.add(new JLabel(GHMessages.EnvironmentPanel_environment), "0,2");
		main.add(environmentSelector, "2,2");
		// Shows the explanation only when filtering removed at least one visible environment, for
		// example when 3 of 5 are left.
		if (environments.size() < project.getEnvironmentRegistry().getVisibleEnvironmentIDs().size()) {
		
			main.add(new JLabel("<html>Some environments are unavailable to select as they contain bindings to transports that cannot be published to the selected destination.</html>"), "0,4,2,4");
		}
		
		setLayout(new BorderLayout());

	    BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
	    builder.title(GHMessages.EnvironmentPanel_title).text(GHMessages.EnvironmentPanel_description);
        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
	}

	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean validateFinish(final List<String> errors) {
		return validate(errors);
	}

	@Override
	public boolean hasNext() {
		return true;
	}
	
	@Override
	public boolean validateNext(final List<String> errors) {
		return validate(errors);
	}

	private boolean validate(final List<String> errors) {
		// Returns false if the list already held errors on entry, since the result is based on the
		// whole list and not only on this check.
		if (environmentSelector.getSelectedItem() == null){
			errors.add("An environment must be selected");
		}
		
		return errors.isEmpty();
	}
	
	@Override
	public WizardPanel next() {
		
		// The exposing-ports panel receives the helper through "port.helper" and is shown before
		// any destination-specific panel.
		if (!portHelper.getProblemTransports().isEmpty()){
			wizardContext.setAttribute("port.helper", portHelper);
			return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.EXPOSING_PORTS_PANEL.name());
		}
		else if (DestinationPanel.DESTINATION_PREF_VAL_K8S.equals(getDestination()))
			return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.K8S_GENERATE_RESOURCES_PANEL.name());
		else
			return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.DOCKERFILE_TEMPLATE_PANEL.name());
	}
	
	private String getDestination() {
		return (String) getWizardContext().getAttribute("publish.type");
	}

	@Override
	protected void panelCompleted() {
		// The unwrapped Environment is stored first. The helper then works out ports from the
		// stored environment and stubs, and becomes the parameters' networking info provider.
		params.setEnvironment(((SelectableEnvironment)environmentSelector.getSelectedItem()).env);
		portHelper = new PortHelper(project, params.getEnvironment(), params.getStubs());
		params.setNetworkingInfoProvider(portHelper);
	}

}
