/*
 * Shows the operations a scenario depends on in a dependency table, and lets the user map each one
 * to a stub, either by hand or by loading a scenario from RTCP. The create methods work out the
 * dependent operation IDs from the project's application model and pass them to the constructor.
 * The constructor builds the table and, when the UI model yields an RTCP URI, a scenario service
 * factory. setValue puts a clone of the given model into the table and relays table edits as
 * REFERENCES_EDITED_PROPERTY. The RTCP button runs loadRtcpScenario, which turns each stub
 * configuration in the chosen scenario into mappings on the table's model.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.scenarios.RtcpScenarioServiceFactory;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioDetails;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioServiceFactory;
import com.talnoro.ghTester.ant.vie.stubs.AgentSelection;
import com.talnoro.ghTester.ant.vie.stubs.DisableStubPerformanceOptimisationState;
import com.talnoro.ghTester.ant.vie.stubs.ResponseTimeConfiguration;
import com.talnoro.ghTester.ant.vie.stubs.StubConfiguration;
import com.talnoro.ghTester.ant.vie.stubs.WorkerThreadCount;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.SleepActionConstants;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributorFactory;
import com.talnoro.ghTester.run.ui.dependencies.DependencyTable;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Presents the operation references for a scenario and allows users to map them
 * to stubs.
 *
 */
@SuppressWarnings("serial")
public final class ScenarioReferencePanel extends JPanel {

	/**
	 * Pluggable strip shown above the table: its panel is placed in the layout, its button is
	 * wired to loadRtcpScenario, and it is told the current RTCP error, where null means RTCP can
	 * be used.
	 */
	public interface RtcpPanel {
		JPanel getPanel();
		JButton getButton();
		void setRtcpAvailable(ScenarioReferencePanelUiModel.RtcpError rtcpError);
	}

	/**
	 * Default strip: the load button and a status label side by side in a single TableLayout row.
	 */
	private static class DefaultRtcpPanel implements RtcpPanel {

		private final JButton loadRtcpScenarioButton = new JButton(GHMessages.ScenarioReferencePanel_loadScenarioFromRTCP);
		private final JPanel panel;
		private final JLabel statusLabel = new JLabel();

		public DefaultRtcpPanel() {

			// Three columns: the button at its preferred width, a 5 pixel gap, then the label
			// filling the rest, so the constraints "0,0" and "2,0" skip the gap column.
			double[][] layoutSize = new double[][]{
					/*cols*/{
						TableLayout.PREFERRED,
						5,
						TableLayout.FILL
					},
					/*rows*/{
						TableLayout.PREFERRED
					}
			};

			panel = new JPanel(new TableLayout(layoutSize));
			panel.add(loadRtcpScenarioButton, "0,0");
			statusLabel.setIconTextGap(2);

			panel.add(statusLabel, "2,0");
		}

		@Override
		public JPanel getPanel() {
			return panel;
		}

		@Override
		public JButton getButton() {
			return loadRtcpScenarioButton;
		}

		/**
		 * A null error enables the button and clears the label. A known error disables the button
		 * and shows the warning icon with its message. An unrecognised value is logged and clears
		 * the label, but the button still stays disabled.
		 */
		@Override
		public void setRtcpAvailable(ScenarioReferencePanelUiModel.RtcpError rtcpError) {

			if (rtcpError == null) {
				loadRtcpScenarioButton.setEnabled(true);
				statusLabel.setIcon(null);
				statusLabel.setText(null);
			} else {
				loadRtcpScenarioButton.setEnabled(false);

				String message = null;
				ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghtester/images/warning2_smaller.gif");

				switch (rtcpError) {
				case RTCP_UNAVAILABLE:
					message = GHMessages.ScenarioReferencePanel_connotConnectRTCP;
					break;
				case BAD_RTCP_URL:
					message = GHMessages.ScenarioReferencePanel_invalidRTCPUrl;
					break;
				default:
					Logger.getLogger(getClass().getName()).severe("Unrecognised error type: " + rtcpError );
					break;
				}

				// message stays null only through the default branch, so an unknown error never
				// shows the warning icon on its own.
				if (message == null) {
					statusLabel.setIcon(null);
					statusLabel.setText(null);
				} else {
					statusLabel.setIcon(icon);
					statusLabel.setText(message);
				}
			}
		}
	}

	/**
	 * Supplied through create and drawn by layoutGUI, which also wires its button.
	 */
	private final RtcpPanel m_rtcpPanel;

	/**
	 * Fired when the tables references are edited.
	 */
	public static final String REFERENCES_EDITED_PROPERTY = "referencesEdited";

	private final DependencyTable m_dependencyTable;
	private final Project m_project;
    /**
     * Insertion order is kept, so setValue creates the default mappings in the order
     * getDependentOperationIDs returned them.
     */
    private final Set<String> m_dependentOperationIDs = new LinkedHashSet<String>();
    /**
     * Shared with the dependency table and every cloned model; loadRtcpScenario also asks it which
     * operations a stub serves.
     */
    private final MultiOperationReferenceContributor m_morc;
	private final ScenarioReferencePanelUiModel m_uiModel;
	/**
	 * Null when the UI model gives no RTCP URI.
	 */
	private final ScenarioServiceFactory m_scenarioServiceFactory;

	/**
	 * Gathers the dependencies of every given operation into one ordered set through
	 * OperationDependencyUtils, then prunes entries that were not passed in.
	 */
	private static Set<String> getDependentOperationIDs(Project project, Set<String> operationIDs) {

		Set<String> tmpDependancySet = new LinkedHashSet<>();

		IApplicationModel model = project.getApplicationModel();
		EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();

		for(String operationID : operationIDs) {
			OperationDependencyUtils.addOperationDependencies(model, operationID, cache, tmpDependancySet);
		}

		// Non database type physical infrastructure references are dropped unless they were passed in
		for(Iterator<String> it = tmpDependancySet.iterator(); it.hasNext(); ) {
			String id = it.next();
			// IDs that were passed in are never removed. For any other ID: type
			// "database_connection_resource" is kept, any other non-null type is removed, and a
			// null type is kept.
			if( !operationIDs.contains( id ) ) {
				String type = cache.getProperty(id, "physicalInfrastructureType");
				if(type != null & !"database_connection_resource".equals(type)) {
					it.remove();
				}
			}
		}

		return tmpDependancySet;
	}

	/**
	 * The IAdaptable answers only ComponentTreeModel.class, with the unfiltered model, and returns
	 * null for every other adapter. Dependent IDs are computed before construction.
	 */
	public static ScenarioReferencePanel create(RtcpPanel rtcpPanel, final Project project, final ComponentTreeModel unfilteredModel, Set<String> operationIds) {
		return new ScenarioReferencePanel(rtcpPanel, project, new IAdaptable() {

			@Override
			@SuppressWarnings("unchecked")
			public Object getAdapter( final Class adapter ) {

				if (ComponentTreeModel.class.equals(adapter)) {
					return unfilteredModel;
				}

				return null;
			}

		},
		getDependentOperationIDs(project, operationIds));
	}

	/**
	 * Same as the other create, using the default RTCP strip.
	 */
	public static ScenarioReferencePanel create(final Project project, final ComponentTreeModel unfilteredModel, Set<String> operationIds) {
		return create(new DefaultRtcpPanel(), project, unfilteredModel, operationIds);
	}

	/**
	 * Constructor.
	 *
	 * @param dependentOperationIDs  the IDs of the operations that require
	 * mapping to scenario entities.
	 * @param input  the source of the component tree
	 */
	private ScenarioReferencePanel(RtcpPanel rtcpPanel, final Project project, final IAdaptable input, final Set<String> dependentOperationIDs) {

		// Order matters: m_morc must exist before the table, and layoutGUI runs last because it
		// uses the RTCP strip, the UI model and the table.
		m_rtcpPanel = rtcpPanel;
		m_project = project;
		m_morc = MultiOperationReferenceContributorFactory.getDefault(project);

		// Copied into this panel's own set, so later changes to the caller's set have no effect
		// here.
		m_dependentOperationIDs.addAll(dependentOperationIDs);
		m_dependencyTable = new DependencyTable(project, m_morc, input);
		m_uiModel = new ScenarioReferencePanelUiModel(m_project.getProjectDefinition().getGHServerURL());

		ScenarioServiceFactory scenarioServiceFactory = null;

		// The RTCP factory is built only when a URI could be derived, scoped to the project's
		// domain.
		final URI rtcpUri = m_uiModel.getRtcpUri();
		if (rtcpUri != null) {
			scenarioServiceFactory = new RtcpScenarioServiceFactory(rtcpUri, m_project.getProjectDefinition().getDomain());
		}

		m_scenarioServiceFactory = scenarioServiceFactory;

		layoutGUI();
	}

	/**
	 * @return  the dependency table
	 */
	public DependencyTable getDependencyTable() {
		return m_dependencyTable;
	}

	/**
	 * After setValue this returns the clone held by the table, not the model that was passed in.
	 */
	public DependencyModel getValue() {
		return m_dependencyTable.getDependencyModel();
	}

	/**
	 * Sets the dependency model for this panel
	 *
	 * @param dependencyModel  the dependency model
	 */
	public void setValue(DependencyModel dependencyModel) {

		// Clone the model so that if the user cancels the associated dialog
		// changes aren't propagated to the source.
		Config config = new SimpleXMLConfig();
		// A null model saves nothing into the config, so the clone is built from a config with
		// nothing saved into it.
		if (dependencyModel != null) {
			dependencyModel.saveState(config);
		}

		DependencyModel cloned = new DependencyModel(m_morc, config);
		List<DependencyMapping> defaultMappings = new ArrayList<>();

		// Start by adding all the ID's of the operations that we know depend on
		// other resources
		for (String id: m_dependentOperationIDs) {
			// One fresh mapping for each dependent operation, whether or not the source model
			// already held one for it.
			defaultMappings.add(DependencyMapping.create(id));
		}

		//  Now re-apply or add the mappings that we did manage to load up from
		//  the project file.
		if (dependencyModel != null) {
			// Only RTCP mappings are copied over here; the source's other resolutions reach the
			// clone through apply below.
			for (DependencyMapping dm : dependencyModel) {
				if( dm.isRtcpDependecnyMapping() ) {
					defaultMappings.add( dm );
				}
			}
		}

		// Because we hadn't captured the available RTCP mappings we now have
		// to set the mappings twice
		cloned.setMappings( defaultMappings );

		// However the next statement is all we need to resolve the origional stubs
		if (dependencyModel != null)
			cloned.apply(dependencyModel.getMappings());

		// Each call to setValue adds both listeners to the table's current model.
		m_dependencyTable.setDependencyModel(cloned);
		// Copies the table model's RTCP exception into the UI model, whose rtcpError listener in
		// layoutGUI then updates the RTCP strip.
		m_dependencyTable.getModel().addPropertyChangeListener("rtcpError", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				m_uiModel.setRtcpException(m_dependencyTable.getModel().getRtcpException());

			}
		});
		m_dependencyTable.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				// The old and new values differ so the event is actually delivered, since
				// PropertyChangeSupport skips events whose non-null old and new values are equal.
				firePropertyChange(REFERENCES_EDITED_PROPERTY, true, false);
			}
		});
	}

	private void layoutGUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Columns are 0 margin, preferred, 5 gap, fill, 0 margin; rows are 0, preferred (RTCP
		// strip), 0, fill (table), 0. So "1,1,3,1" spans columns 1 to 3 of row 1.
		double[][] referenceTableSize = {
				{0, TableLayout.PREFERRED,                 // column widths.
					5,                              // <-- gap
					TableLayout.FILL, 0 },
					{0, TableLayout.PREFERRED,                 // row heights.
						0, TableLayout.FILL, 0 }};
		JPanel referencesPanel = new JPanel(new TableLayout(referenceTableSize));

		// The button starts disabled and is turned on only through setRtcpAvailable.
		m_rtcpPanel.getButton().setEnabled(false);


		m_rtcpPanel.getButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadRtcpScenario();
			}
		});

		referencesPanel.add(m_rtcpPanel.getPanel(), "1,1,3,1");

		// Keeps the RTCP strip in step with the UI model's rtcpError property.
		m_uiModel.addAndFirePropertyChangeListener("rtcpError", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				m_rtcpPanel.setRtcpAvailable(m_uiModel.getRtcpError());
			}
		});

		// add the reference components.
		referencesPanel.add(new JScrollPane(m_dependencyTable), "1,3,3,3");

		add(referencesPanel, BorderLayout.CENTER);
	}

	/**
	 * Opens the RTCP scenario dialog and, unless it was cancelled, replaces the RTCP mappings and
	 * applies the scenario's stubs to the table's model.
	 */
	private void loadRtcpScenario() {
		Dialog dialog = GeneralGUIUtils.getDialogForComponent(this);

	    // A token is passed to the scenario service only when the project has a security token
	    // with a non-null value; otherwise null is passed.
	    VieHttpClient.SecurityToken token = null;

	    ObjectCommunicatorImpl.SecurityToken securityToken = m_project.getSecurityToken();
	    if (securityToken != null && securityToken.securityToken != null) {
	        token = new VieHttpClient.SecurityToken(securityToken.securityToken);
	    }

		LoadRtcpScenarioDialog loadRtcpScenarioDialog = new LoadRtcpScenarioDialog(dialog, m_scenarioServiceFactory.getScenarioService(token));
		loadRtcpScenarioDialog.setVisible(true);

		// A cancelled dialog leaves the model and its mappings unchanged.
		if (!loadRtcpScenarioDialog.wasCancelled()) {
			// Clean out all the RTCP stub references.
			getDependencyTable().getDependencyModel().removeAllRtcpScenarioMappings();

			LoadRtcpScenarioDialog.UnsatisfiedOperationSetting unsatisfiedOperationSetting = loadRtcpScenarioDialog.getUnsatisfiedOperationSetting();
			// CLEAR_SELECTION gives every mapping a resolution with a null stub, and LIVE_SYSTEM
			// uses the stub ID "LIVE_SYSTEM". Any other setting keeps the existing resolutions,
			// which the scenario mappings may still override.
			switch (unsatisfiedOperationSetting) {
			case CLEAR_SELECTION:
				setAllResolutions(null, null);
				break;
			case LIVE_SYSTEM:
				setAllResolutions("LIVE_SYSTEM", null);
				break;
			default:
				break;
			}

			ScenarioDetails scenarioDetails = loadRtcpScenarioDialog.getScenarioDetails();

			// Apply the stubs
			List<DependencyMapping> scenarioMappings = new LinkedList<DependencyMapping>();
			for (StubConfiguration configuration : scenarioDetails.stubConfigurations) {
				String stubId = configuration.stubDefinition.getId();
				String stubName = configuration.stubDefinition.getName();

				// Copied into a new set so that adding the ancestor leaves the contributor's
				// collection alone and repeated IDs collapse.
				Set<String> operationsForStub = new HashSet<String>(m_morc.getOperationsForStub(stubId));
				String ancestorOperationID = OperationDependencyUtils.getAncestorOperationID(m_project.getApplicationModel(), stubId);

				if( ancestorOperationID != null ) {
					operationsForStub.add(ancestorOperationID);
				}

				// Create a single (snapshot) mapping for each operation id
				boolean handled = false;
				for( String operationId : operationsForStub ) {

					DependencyMapping newMapping = DependencyMapping.create(operationId);

					// Converted again for each operation, so every mapping gets its own resolution
					// object.
					SleepActionProperties sleepSettings = convertResponseTime(configuration.responseTimeConfiguration);
					Boolean disablePerformanceOptimisations = convertDisablePerformanceOptimisationsState(configuration.disablePerformanceOptimisations);
					String workerThreadCount = convertWorkerThreadCount(configuration.workerThreadCount);

					DependencyResolution newResolution = new DependencyResolution(stubId, stubName, sleepSettings, null,
					                                                              configuration.stubDefinition.getVersion(), convertAgents(configuration.agents), configuration.engine);
					newResolution.setDisablePerformanceOptmisationsState(disablePerformanceOptimisations);
					newResolution.setWorkerThreadCount(workerThreadCount);
					newMapping.setResolution(newResolution);
					scenarioMappings.add(newMapping);

					for( DependencyMapping dm : m_dependencyTable.getDependencyModel() ) {
						if( dm.getOperationID().equals(operationId) ) {
							handled = true;
							break;
						}
					}
				}

				// Reached by stubs none of whose operations are in the table, including stubs with
				// no operations at all. They become RTCP scenario mappings only when the dialog's
				// non-referenced option is set.
				if (!handled  && loadRtcpScenarioDialog.isIncludeNonReferencedStubs() ) {

					SleepActionProperties sleepSettings = convertResponseTime(configuration.responseTimeConfiguration);

					Boolean disableOptimisations = convertDisablePerformanceOptimisationsState(configuration.disablePerformanceOptimisations);
					String workerThreadCount = convertWorkerThreadCount(configuration.workerThreadCount);
					DependencyResolution resolution = new DependencyResolution(stubId, stubName, sleepSettings, null,
					        configuration.stubDefinition.getVersion(), convertAgents(configuration.agents), configuration.engine);
					resolution.setDisablePerformanceOptmisationsState(disableOptimisations);
					resolution.setWorkerThreadCount(workerThreadCount);
					m_dependencyTable.getDependencyModel().addRtcpScenarioMapping(scenarioDetails, resolution);
				}
			}

			// Applied after the reset above, so scenario stubs replace any cleared or LIVE_SYSTEM
			// resolutions for their operations.
			m_dependencyTable.getDependencyModel().apply(scenarioMappings);

			firePropertyChange(REFERENCES_EDITED_PROPERTY, false, true);
		}
	}

	/**
	 * Builds a run-side AgentSelection from the count and attributes of each stub-side entry,
	 * keeping the order; the output list is sized to the input.
	 */
	private List<com.talnoro.ghTester.run.dependencies.AgentSelection> convertAgents(List<AgentSelection> in) {
		List<com.talnoro.ghTester.run.dependencies.AgentSelection> out = new ArrayList<com.talnoro.ghTester.run.dependencies.AgentSelection>(in.size());
		for (AgentSelection agentSelection : in) {
			out.add(new com.talnoro.ghTester.run.dependencies.AgentSelection(agentSelection.agentCount, agentSelection.agentAttributes));
		}
		return out;
	}

	/**
	 * Gives every mapping in the table's model a new resolution with the given stub ID and name
	 * and no sleep or other settings.
	 */
	private void setAllResolutions( String stubId, String stubName ) {

		DependencyModel dependencyModel = m_dependencyTable.getDependencyModel();
		List<DependencyMapping> mappings = dependencyModel.getMappings();

		for ( DependencyMapping dependencyMapping : mappings ) {
			dependencyMapping.setResolution(new DependencyResolution( stubId, stubName, null, null));
		}
	}

	/**
	 * Converts the stub response time into something that resembles a sleep
	 * action in use by the probe component.
	 */
	private SleepActionProperties convertResponseTime(
			ResponseTimeConfiguration responseTimeConfiguration) {

		// A null configuration yields null, so the resolution gets no sleep settings.
		SleepActionProperties responseTime = null;

		if (responseTimeConfiguration != null) {
			responseTime = new SleepActionProperties();

			// Each distribution maps to its edit-time type; any other distribution leaves the
			// default type. Min and max are stored as text, so min 100 becomes "100".
			switch (responseTimeConfiguration.distribution) {
			case FIXED:
				responseTime.setDistType(SleepActionConstants.EDIT_TIME_FIXED);
				break;
			case UNIFORM:
				responseTime.setDistType(SleepActionConstants.EDIT_TIME_UNIFORM);
				break;
			case GAUSSIAN:
				responseTime.setDistType(SleepActionConstants.EDIT_TIME_GAUSSIAN);
				break;
			default:
				break;
			}

			responseTime.setMin(String.valueOf(responseTimeConfiguration.min));
			responseTime.setMax(String.valueOf(responseTimeConfiguration.max));
		}

		return responseTime;
	}

	/**
	 * Null stays null; otherwise the result is whether optimisations are disabled.
	 */
	private Boolean convertDisablePerformanceOptimisationsState(DisableStubPerformanceOptimisationState disablePerformanceOptimisations) {

		if( disablePerformanceOptimisations == null ) {
			return null;
		}

		return disablePerformanceOptimisations.areOptimisationsDisabled();
	}

	/**
	 * Null stays null; otherwise the configuration's count string.
	 */
	private String convertWorkerThreadCount( WorkerThreadCount workerThreadCount ) {

		if( workerThreadCount == null ) {
			return null;
		}

		return workerThreadCount.getCount();
	}

}
