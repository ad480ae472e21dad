/*
 * Builds a scrollable stub settings panel that stacks sections for timing, interface, concurrency,
 * data model, version, pass-through, session and environment tasks in one column. The constructor
 * reads the definition's properties and data model reference and creates each section. It then
 * lays the sections out, fills them from the stored properties, and only then attaches listeners,
 * so the initial fill is not reported through those listeners. applyChanges copies the edited
 * values back into the shared StubProperties object, and dispose releases three of the sections.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface.InterfacePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.gui.PassThroughPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.session.ui.StubSessionPanel;
import com.talnoro.ghTester.stub.ui.ResponseTimesPanel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.ghTester.stub.ui.v1.DataModelSelectorComponent;
import com.talnoro.ghTester.stub.ui.v1.EnvironmentTasksPanel;
import com.talnoro.ghTester.stub.ui.v1.StubV1PropertiesComponentFactory;
import com.talnoro.ghTester.stub.ui.v1.WorkersAndStylePanel;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class StubPropertiesV2Panel extends JComponent {

	private final WorkersAndStylePanel workersAndStylePanel;
	private final InterfacePanel interfacePanel;
	private final ResponseTimesPanel timingPanel;
	/**
	 * Properties object owned by the definition. setState reads from it, and applyChanges
	 * overwrites it in place through restoreState, so the definition keeps the same instance.
	 */
	private final StubProperties properties;
	private final StubSessionPanel sessionPanel;
	private final DataModelSelectorComponent dataModelSelector = new DataModelSelectorComponent();

	private final StubVersionComponent stubVersionComponent = new StubVersionComponent();

	private final PassThroughPanel passThroughPanel;

	private final EnvironmentTasksPanel environmentTasksPanel;

	/**
	 * Data model reference of the definition. The selector listener renames it on every change,
	 * independently of applyChanges.
	 */
	private final DataModelRef ref;

	/**
	 * Same list instance is handed to passThroughPanel and later cleared and refilled by the
	 * resource listener, rather than being replaced.
	 */
	private final List<ActionDefinition> actions;

	private final Project project;

	/**
	 * @param def
	 *            the definition to draw the interface of
	 * @param operationModel
	 * @param viewer
	 *            the viewer that hosts this
	 */
	public StubPropertiesV2Panel( final StubDefinition def, final ResourceModel operationModel, final AbstractResourceViewer<? extends EditableResource> viewer) {
		this.properties = def.getProperties();
		this.ref = def.getDataModelRef();
		this.project = def.getProject();

		// The factory builds the timing panel here and is reused in addListeners to register edit
		// notifiers.
		final StubV1PropertiesComponentFactory factory = new StubV1PropertiesComponentFactory();

		this.timingPanel = factory.getTimingsPanel(def.getTagDataStore(), operationModel, properties.getResponseTimesDataModel(), def.getProject());
		this.interfacePanel = new InterfacePanel( true, viewer.getResource().getTagDataStore() );

		this.workersAndStylePanel = new WorkersAndStylePanel( def.getTagDataStore() );
		this.sessionPanel = new StubSessionPanel( def, def.getSessionProperties());
		this.environmentTasksPanel = new EnvironmentTasksPanel( def.getProject() );

		this.actions = def.getActionDefinitionsOfType( "message_switch_action", true );
		this.passThroughPanel = new PassThroughPanel( this.actions, this.project );

		// Order matters: layout first, then values, then listeners, so the values pushed in by
		// setState do not fire the dirty notification added afterwards.
		build();
		setState();

		addListeners( viewer, def, factory );
	}

	private void addListeners(final AbstractResourceViewer<? extends EditableResource> viewer, final StubDefinition def, final StubV1PropertiesComponentFactory factory) {
		viewer.addResourceViewerListener( new ResourceViewerListener(){
			@Override
			public void resourceChanged(final ResourceViewerEvent e) {
				// On every resource change the action list is rebuilt from the definition in the
				// same list object and pushed to the pass-through panel again.
				actions.clear();
				actions.addAll( def.getActionDefinitionsOfType( "message_switch_action", true ) );
				passThroughPanel.setActions( actions );
			}

			@Override
			public void viewerDisposed(final ResourceViewerEvent e) {

			}

		});

		// A data model choice is written to ref immediately and marks the viewer dirty, without
		// waiting for applyChanges.
		dataModelSelector.addPropertyChangeListener("defaultDataModelName", new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				ref.setName(dataModelSelector.getDefaultDataModelName());
				viewer.fireDirty();
			}
		});

		// Session, interface and environment task sections are registered as resource changers,
		// while the four sections below get edit notifiers through the factory;
		// environmentTasksPanel takes part in both.
		sessionPanel.registerResourceChanger( viewer );
		viewer.registerResourceChanger( "interfacePanelUpdated",  this.interfacePanel);
		this.environmentTasksPanel.registerResourceChanger( viewer );

		factory.registerEditNotifier( viewer, this.environmentTasksPanel );
		factory.registerEditNotifier( viewer, this.workersAndStylePanel );
		factory.registerEditNotifier( viewer, this.timingPanel );
		factory.registerEditNotifier( viewer, this.stubVersionComponent );
	}

	/**
	 * Pushes stored values into the sections: timing properties and optimise flag, workers text,
	 * style, data model name, both version numbers and environment task selections;
	 * passThroughPanel and sessionPanel get their data at construction instead.
	 */
	private void setState() {
		timingPanel.setProperties( properties.getResponseTimeProperties() );
		timingPanel.setOptimise( properties.isOptimise() );
		workersAndStylePanel.setWorkersText( properties.getWorkers() );
		workersAndStylePanel.setStyle( properties.getStyle() );
		dataModelSelector.setDefaultDataModelName(ref.getName());

		stubVersionComponent.setMajorVersion(properties.getMajorVersion());
		stubVersionComponent.setMinorVersion(properties.getMinorVersion());

		this.environmentTasksPanel.init(this.properties.getEnvironmentTaskSelectionProps());
	}

	/**
	 * Builds a fresh StubProperties holding only workers, style, response times, optimise flag and
	 * the two version numbers. It serialises that object into an XML config and restores the
	 * config into the existing properties, which updates the shared instance rather than replacing
	 * it. timingPanel.save is called before its values are read.
	 */
	public void applyChanges()
	{
		StubProperties newProperties = new StubProperties();
		newProperties.setWorkers(workersAndStylePanel.getWorkersText());
		newProperties.setStyle(workersAndStylePanel.getStyle());
		timingPanel.save();
		newProperties.setResponseTimeProperties( timingPanel.getProperties() );
		newProperties.setOptimise( timingPanel.isOptimise() );

		newProperties.setMajorVersion(stubVersionComponent.getMajorVersion());
		newProperties.setMinorVersion(stubVersionComponent.getMinorVersion());

		Config config = new SimpleXMLConfig();
		newProperties.saveState( config );
		properties.restoreState( config );

		// Runs after restoreState, so it works on the selection props that properties holds once
		// restored.
		this.environmentTasksPanel.applyChanges( this.properties.getEnvironmentTaskSelectionProps() );

		interfacePanel.applyChanges();
	}

	/**
	 * Only the interface, environment task and pass-through sections are disposed here.
	 */
	public void dispose()
	{
		this.interfacePanel.dispose();
		this.environmentTasksPanel.dispose();
		this.passThroughPanel.dispose();
	}

	private void build() {

		workersAndStylePanel.setBorder( SwingFactory.createTitledBorder( GHMessages.StubV1PropertiesComponentFactory_concurrency ) );
		sessionPanel.setBorder( SwingFactory.createTitledBorder( GHMessages.StubV1PropertiesComponentFactory_session ) );
		dataModelSelector.setBorder(SwingFactory.createTitledBorder(GHMessages.StubV2PropertiesComponentFactory_dataModel));
		stubVersionComponent.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		JPanel internalPanel = new JPanel();
		// Three columns (preferred, 5 px gap, fill) and fifteen rows: eight section rows at even
		// indices 0 to 14 with 5 px gaps between them. Only the last row is FILL, so
		// environmentTasksPanel takes any leftover height.
		final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, //columns
			{	TableLayout.PREFERRED, 5,	//		timingPanel
				TableLayout.PREFERRED, 5, 	//		interfacePanel
				TableLayout.PREFERRED, 5, 	//		workersAndStylePanel
				TableLayout.PREFERRED, 5, 	//		dataModelSelector
				TableLayout.PREFERRED, 5,	//		stubVersionComponent
				TableLayout.PREFERRED, 5, 	//		passThroughPanel
				TableLayout.PREFERRED, 5, 	//		sessionPanel
				TableLayout.FILL } }; //		environmentTasksPanel
		internalPanel.setLayout( new TableLayout( size ) );
		internalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// A constraint such as "0,0,2,0" spans columns 0 to 2 in row 0, so each section covers the
		// full width, including the gap column.
		internalPanel.add( timingPanel, "0,0,2,0" );
		internalPanel.add( interfacePanel, "0,2,2,2" );
		internalPanel.add( workersAndStylePanel, "0,4,2,4" );
		internalPanel.add( dataModelSelector, "0,6,2,6" );
		internalPanel.add( stubVersionComponent, "0,8,2,8" );
		internalPanel.add( passThroughPanel, "0,10,2,10" );
		internalPanel.add( sessionPanel, "0,12,2,12" );
		internalPanel.add( environmentTasksPanel, "0,14,2,14" );

		JScrollPane scrollPane = new JScrollPane(internalPanel);
		scrollPane.setBorder(null);
		// Each unit scroll step moves 20 pixels instead of the default small increment.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		//ensure the properties panel initialises at the top
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});

		// The scroll pane fills this component, so the whole stack scrolls as one.
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

}
