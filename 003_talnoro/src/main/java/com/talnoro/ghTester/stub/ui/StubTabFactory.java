/*
 * Builds the stub editor's Behaviour, Properties, Performance and Session tabs from a
 * StubDefinition and keeps them in step with it. The constructor creates every sub-component,
 * loads the current stub properties into them with setState, then wires listeners so that edits
 * mark the viewer dirty. applyChanges copies widget values back into the definition's
 * StubProperties object. dispose disposes four of the panels. addTabs lays out the same component
 * instances the constructor created.
 */
package com.talnoro.ghTester.stub.ui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.stub.ui.v1.DataModelSelectorComponent;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface.InterfacePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.gui.PassThroughPanel;
import com.talnoro.ghTester.stub.session.ui.StubSessionPanel;
import com.talnoro.ghTester.stub.ui.behaviour.BehaviourView;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceModel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Holds each widget as a field so that setState, applyChanges and the build methods all work on
 * the same instances.
 */
public class StubTabFactory {
	private final ScrollingTagAwareTextField workers;
	private final InterfacePanel interfacePanel;
	private final ResponseTimesEditor timingPanel;
	private final StubSessionPanel sessionPanel;
	private final EnvironmentTasksPanel environmentTasksPanel;
	private final DataModelSelectorComponent dataModelSelector = new DataModelSelectorComponent();
	/**
	 * The definition's data model reference. The selector listener writes the chosen name straight
	 * into it rather than through applyChanges.
	 */
	private final DataModelRef ref;
	private final StubVersionComponent stubVersionComponent = new StubVersionComponent() ;
	private final PassThroughPanel passThroughPanel;
	/**
	 * Inverted view of the optimise flag: checked means isOptimise is false, both when loading in
	 * setState and when saving in applyChanges.
	 */
	private final JCheckBox disableOptimisations = new JCheckBox( GHMessages.ResponseTimesPanel_disableOptimisations );
	/**
	 * Shared list: the same instance is handed to PassThroughPanel and refilled in place when the
	 * resource changes.
	 */
	private final List<ActionDefinition> actions;
	private final StubProperties properties;
	private final BehaviourView behaviourView;
	
	public StubTabFactory(StubDefinition def, ResourceModel model, AbstractResourceViewer<? extends EditableResource> viewer )
	{
		properties = def.getProperties();
		this.ref = def.getDataModelRef();
	
		StubV1PropertiesComponentFactory factory = new StubV1PropertiesComponentFactory();
		// The factory links the timing editor's data model to the resource model before building
		// it. The same factory is kept for registering edit notifiers in addListeners.
		this.timingPanel = factory.getTimingsPanel( def.getTagDataStore(), model, properties.getResponseTimesDataModel(), def.getProject() );
		this.interfacePanel = new InterfacePanel(true, viewer.getResource().getTagDataStore());
		this.workers = new ScrollingTagAwareTextField( def.getTagDataStore() );
		
		this.sessionPanel = new StubSessionPanel(def, def.getSessionProperties());
		this.environmentTasksPanel = new EnvironmentTasksPanel(def.getProject());
		this.actions = def.getActionDefinitionsOfType("message_switch_action", true);
		this.passThroughPanel = new PassThroughPanel(actions, def.getProject());
		this.behaviourView = new BehaviourView( def.getBehaviours(), viewer);
		// setState runs after every field is assigned because it writes into those widgets. It
		// also runs before addListeners, so the loaded values are in place before any listener or
		// edit notifier is attached.
		setState();
		
		addListeners(  viewer,  def,  factory );
		
	}


	private void addListeners(
			final AbstractResourceViewer<? extends EditableResource> viewer,
			final StubDefinition def, StubV1PropertiesComponentFactory factory) {
		viewer.addResourceViewerListener(new ResourceViewerListener() {
			
			@Override
			public void viewerDisposed(ResourceViewerEvent event) {
			}
			
			@Override
			public void resourceChanged(ResourceViewerEvent event) {
				// On each resource change the shared actions list is cleared and refilled from the
				// definition, then passed again to the pass-through panel.
				actions.clear();
				actions.addAll(def.getActionDefinitionsOfType("message_switch_action", true));
				passThroughPanel.setActions(actions);
			}
		});
		// Only changes to the defaultDataModelName property are handled. The new name goes into
		// the reference immediately and the viewer is marked dirty.
		dataModelSelector.addPropertyChangeListener("defaultDataModelName", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ref.setName(dataModelSelector.getDefaultDataModelName());
				viewer.fireDirty();
			}
		});
		sessionPanel.registerResourceChanger(viewer);
		viewer.registerResourceChanger("interfacePanelUpdated", interfacePanel);
		environmentTasksPanel.registerResourceChanger(viewer);
		
		// Each of these components gets an edit notifier whose handler calls viewer.fireDirty, so
		// editing any of them flags unsaved changes.
		factory.registerEditNotifier(viewer, environmentTasksPanel);
		factory.registerEditNotifier(viewer, workers);
		factory.registerEditNotifier(viewer, disableOptimisations);
		factory.registerEditNotifier(viewer, timingPanel.getEditorComponent());
		factory.registerEditNotifier(viewer, stubVersionComponent);
		
		
	}


	private void setState() {		
		// The checkbox is the negation of isOptimise. The data model name comes from the
		// reference, and environment tasks come from their own selection properties rather than
		// from fields set in applyChanges.
		disableOptimisations.setSelected( !properties.isOptimise() );
	workers.setText( properties.getWorkers() );
	sessionPanel.setWorkerBoundToConnection( properties.isWorkerBoundToConnection() );
	dataModelSelector.setDefaultDataModelName( ref.getName() );
	
	stubVersionComponent.setMajorVersion(properties.getMajorVersion());
	stubVersionComponent.setMinorVersion(properties.getMinorVersion());

	stubVersionComponent.setSendErrorResponseOption(properties.isSendErrorResponseOption());
	stubVersionComponent.setIncludeContractValidationOption(properties.isIncludeContractValidationOption());
	
	environmentTasksPanel.init(properties.getEnvironmentTaskSelectionProps());
	}
	
	public void applyChanges(){
		// Builds a fresh StubProperties holding the edited fields and saves it to an XML config.
		// The existing properties object is then restored from that config, so the object the
		// definition holds is updated in place rather than replaced.
		StubProperties value = new StubProperties();
			value.setWorkers(workers.getText());
			value.setWorkerBoundToConnection(sessionPanel.isWorkerBoundToConnection());
			value.setOptimise( !disableOptimisations.isSelected() );
			
			value.setMajorVersion( stubVersionComponent.getMajorVersion() );
			value.setMinorVersion( stubVersionComponent.getMinorVersion() );
			value.setSendErrorResponseOption( stubVersionComponent.getSendErrorResponseOption() );
			value.setIncludeContractValidationOption( stubVersionComponent.getIncludeContractValidationOption() );
		
			Config config = new SimpleXMLConfig();
			value.saveState(config);
			properties.restoreState(config);
			
			// Environment-task selections and the interface panel are applied separately after the
			// restore, using the selection props that properties returns at that point.
			environmentTasksPanel.applyChanges(properties.getEnvironmentTaskSelectionProps());
			
			interfacePanel.applyChanges();		

	}
	
	public void dispose()
	{
		interfacePanel.dispose();
		environmentTasksPanel.dispose();
		passThroughPanel.dispose();
		behaviourView.dispose();
	}

	private JComponent buildPropertiesPanel()
	{
		// A 10-pixel left inset indents the version component inside the properties tab.
		this.stubVersionComponent.setBorder( BorderFactory.createEmptyBorder( 0, 10, 0, 0) );
		JComponent panel = new JPanel();
		
		// Two columns, preferred then fill, so each component spans both. Rows alternate 5-pixel
		// gaps with sections, and values between 0 and 1 are fractions of the leftover height.
		// This gives the pass-through, environment-tasks and interface sections 0.2, 0.4 and 0.4
		// on top of their preferred rows.
		panel.setLayout( new TableLayout( new double[][] {
				{ TableLayout.PREFERRED, TableLayout.FILL },								//column
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 0.2, 5, TableLayout.PREFERRED, 0.4, 5, TableLayout.PREFERRED, 0.4 } 	//row
			} ) );
			
			panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5) );
			
			panel.add( this.stubVersionComponent, "0,0,1,0" );
			
			
			// Constraints read col1,row1,col2,row2, so "0,2,1,3" makes the pass-through panel span
			// both columns over rows 2 and 3.
			panel.add( this.passThroughPanel, "0,2,1,3" );
			
			panel.add( this.environmentTasksPanel, "0,5,1,6" );

			panel.add( this.interfacePanel, "0,8,1,9" );
		return panel;
	}
	
	private JComponent buildPerformancePanel()
	{
		// The tuning box is a 3×3 grid with 5-pixel gaps. The label sits in column 0 and the
		// workers field in column 2, and the checkbox spans all three columns in row 2.
		JComponent tuning = new JPanel(new TableLayout(new double[][] { {
			TableLayout.PREFERRED, 5 , TableLayout.PREFERRED }, // cols
			{TableLayout.PREFERRED, 5,  TableLayout.PREFERRED }} ));
		tuning.setBorder( SwingFactory.createTitledBorder( GHMessages.StubTabFactory_4) );
		tuning.add( new JLabel( GHMessages.WorkersAndStylePanel_workers ), "0,0" );
		this.workers.setToolTipText( GHMessages.WorkersAndStylePanel_workersFieldTooltip );
		// The field has a fixed 75-pixel width at the standard tag-field height.
		this.workers.setPreferredSize( new Dimension( 75, TagAwareTextField.PREFERRED_HEIGHT ) );
		tuning.add( this.workers, "2,0" );
		
		tuning.add( this.disableOptimisations, "0,2,2,2" );
		
		
		JComponent panel = new JPanel();	
		
		// The timing table takes the remaining height in the fill row, with the tuning box at its
		// preferred height below.
		panel.setLayout( new TableLayout( new double[][] {
			{ TableLayout.PREFERRED, TableLayout.FILL },								//column
			{ TableLayout.FILL, 5,  TableLayout.PREFERRED } } ) );
	
			panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5) );
	
			panel.add( this.timingPanel.getEditorComponent(), "0,0,1,0" );
			panel.add( tuning, "0,2,1,2");
		
			
		
		return panel;
	}
	
	private JComponent buildSessionPanel()
	{
		this.sessionPanel.setBorder( SwingFactory.createTitledBorder(GHMessages.StubTabFactory_10));
		
		JComponent panel = new JPanel();
		panel.setLayout( new TableLayout( new double[][] {
			{ TableLayout.PREFERRED, TableLayout.FILL },								//column
			{ TableLayout.FILL, 5, TableLayout.PREFERRED } } ) );
		
		panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5) );

		panel.add( this.sessionPanel, "0,0,1,0" );
		this.dataModelSelector.setBorder( SwingFactory.createTitledBorder( GHMessages.StubV2PropertiesComponentFactory_dataModel ) );
		panel.add( this.dataModelSelector, "0,2,1,2" );
		
		return panel;
	}
		
	private JScrollPane inScrollPane(JComponent h ){
		JScrollPane  pane= new JScrollPane( h);
		pane.setBorder(null);
		// Scrolls 20 pixels per unit step.
		pane.getVerticalScrollBar().setUnitIncrement(20);
		return pane;
	}
	/**
	 * Adds tabs to the tabs, and returns the index of the tab that should be revealed.
	 * @param tabs the tabbed pane to add to
	 * @return tab index
	 */
	public int addTabs(JTabbedPane tabs) {
		tabs.addTab( GHMessages.StubEditorV2_behaviour, behaviourView);
		tabs.addTab( GHMessages.StubEditorV1_properties, inScrollPane(buildPropertiesPanel()));
		tabs.addTab( GHMessages.StubTabFactory_13, inScrollPane(buildPerformancePanel()));
		tabs.addTab( GHMessages.StubV1PropertiesComponentFactory_session, inScrollPane(buildSessionPanel()));
		// Returns the index of the last tab appended, which is always the Session tab; on a pane
		// that starts empty this is 3.
		return tabs.getTabCount()-1;
	}
	
	public void addBehaviour(Behaviour behaviour){
		// Forwards to the behaviour view, which the constructor built from the definition's
		// behaviours.
		this.behaviourView.addBehaviour( behaviour );
	}


}
