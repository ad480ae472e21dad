/*
 * Edits an action that runs another test resource, through three tabs: run configuration, inbound
 * tag bindings and outbound tag bindings. The constructor resolves the child test and points both
 * bindings panels at the tag data stores of the parent and child tests. getComponent builds the
 * widgets once, loads them from the properties, and only then attaches listeners; from that point
 * every change calls fireDirty. saveChanges copies the widget states and both bindings objects
 * back into the properties, and it relies on m_testSelectionPanel, which exists only after
 * getComponent has run.
 */
package com.talnoro.ghTester.gui.resourceviewer.execeditor;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ExecuteResourceDefinition;
import com.talnoro.ghTester.gui.ExecuteResourceProperties;
import com.talnoro.ghTester.gui.TagBindings;
import com.talnoro.ghTester.gui.TagBindingsPanel;
import com.talnoro.ghTester.gui.TagBindingsPanelListener;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;

public class ExecuteResourceEditor extends AbstractActionEditor<ExecuteResourceDefinition>
                                   implements TagBindingsPanelListener {

	/**
	 * Tabs are added in the order config, value, store, so index 2 is the store (outbound
	 * bindings) page that the parallel option disables.
	 */
	private final JTabbedPane m_tabs = new PersistenceTabbedPane();

	/**
	 * Both this field and m_mainPanel stay null until the first getComponent call; m_mainPanel
	 * being null is the signal that the UI has not been built yet.
	 */
	private JCheckBox m_runInParallel;
	private JPanel m_mainPanel;

	private final ExecuteResourceProperties m_properties;
	private final TestDefinition m_currentTest;
	/**
	 * The test chosen to run; null when no ID resolves to a test, and reassigned whenever the
	 * selection panel reports a new resource.
	 */
	private TestDefinition m_childTest;

	/**
	 * The radio buttons are created eagerly so the guide names are attached before any layout, and
	 * the result of guideEnable is cast back to JRadioButton; ButtonGroups built later make the
	 * first two, and the last three, mutually exclusive.
	 */
	private final JRadioButton m_jrbChildExits = (JRadioButton) GuideAccessibles.guideEnable(new JRadioButton(GHMessages.ExecuteResourceEditor_childExist), "childExits");
	private final JRadioButton m_jrbParentWaits = (JRadioButton) GuideAccessibles.guideEnable(new JRadioButton(GHMessages.ExecuteResourceEditor_parentWait), "parentWaits");
	private final JRadioButton m_jrbDefaultSubscriberSettings = (JRadioButton) GuideAccessibles.guideEnable(new JRadioButton(GHMessages.ExecuteResourceEditor_default), "default");
	private final JRadioButton m_jrbSharedSubscriberSettings = (JRadioButton) GuideAccessibles.guideEnable(new JRadioButton(GHMessages.ExecuteResourceEditor_shared), "shared");
	private final JRadioButton m_jrbIndependentSubscriberSettings = (JRadioButton) GuideAccessibles.guideEnable(new JRadioButton(GHMessages.ExecuteResourceEditor_independant), "independent");

	private JPanel m_parallelPanel;
	private JPanel m_childSubscriberSettingsPanel;

	private final JPanel m_executePanel = new JPanel(new BorderLayout());

	/**
	 * Both bindings objects are built from the stored bindings; the inbound one is given an extra
	 * true flag, and these same instances are written back by saveChanges.
	 */
	private final TagBindings m_inboundBindings;
	private final TagBindings m_outboundBindings;

	private final TagBindingsPanel m_inboundBindingsPanel;
	private final TagBindingsPanel m_outboundBindingsPanel;

	private ResourceSelectionPanel m_testSelectionPanel;
	
	public ExecuteResourceEditor(final ExecuteResourceDefinition definition) {
		super(definition);
		
		m_properties = definition.getProperties();
		m_currentTest = definition.getContainingTest();
		// Looks up the child test by the stored resource ID before any UI exists, so the bindings
		// panels can be wired up in the constructor.
		m_childTest = X_getTestDefinition(m_properties.getResourceID());
		m_inboundBindings = new TagBindings(m_properties.getInboundBindings(), Boolean.valueOf(true));
		m_outboundBindings = new TagBindings(m_properties.getOutboundBindings());

		m_inboundBindingsPanel = new TagBindingsPanel(m_inboundBindings);
		m_outboundBindingsPanel = new TagBindingsPanel(m_outboundBindings, Boolean.valueOf(false));

		// Inbound bindings map onto the child's tags and take values from the current test;
		// outbound bindings map onto the current test's tags and take values from the child. With
		// no child test, neither panel is given a data store.
		if ( m_childTest != null ) {
			final ProjectTagDataStore currentTDS = m_currentTest.getTagDataStore();
			final ProjectTagDataStore childTDS = m_childTest.getTagDataStore();
			
			m_inboundBindingsPanel.setMapTagDataStore(childTDS);
			m_inboundBindingsPanel.setValuesTagDataStore(currentTDS);
			
			m_outboundBindingsPanel.setMapTagDataStore(currentTDS);
			m_outboundBindingsPanel.setValuesTagDataStore(childTDS);
		}
	}
	
	/**
	 * Gives the guide system a named entry for each tab and its content; indexOfTab returns -1 for
	 * a title that is not present, so a missing tab is skipped rather than registered with a bad
	 * index.
	 */
	private class MainPanel extends JPanel implements GuideAccessibleContainer {

		MainPanel() {
			super(new BorderLayout());
		}

		@Override
		public void registerGuideAccessibles(RegistrationContext context) {
			int configTabIndex = m_tabs.indexOfTab(MultipageConstants.CONFIG_PAGE);
			if (configTabIndex >= 0) {
				context.register("configTab", new GuideAccessible(m_tabs, configTabIndex));
				context.register("config", new GuideAccessible(m_executePanel));
			}

			int valueTabIndex = m_tabs.indexOfTab(MultipageConstants.VALUE_PAGE);
			if (valueTabIndex >= 0) {
				context.register("valueTab", new GuideAccessible(m_tabs, valueTabIndex));
				context.register("value", new GuideAccessible(m_inboundBindingsPanel));
			}

			int overviewTabIndex = m_tabs.indexOfTab(MultipageConstants.STORE_PAGE);
			if (overviewTabIndex >= 0) {
				context.register("storeTab", new GuideAccessible(m_tabs, overviewTabIndex));
				context.register("store",new GuideAccessible(m_outboundBindingsPanel));
			}
		}
	}

	@Override
	public JComponent getComponent(Component parent) {
		if ( this.m_mainPanel == null) {			
			// The checkbox has to exist before X_getTopPanel runs, because X_getDetailsPanel
			// places it into its layout.
			this.m_runInParallel = new JCheckBox(GHMessages.ExecuteResourceEditor_runProcess);
			this.m_mainPanel = new MainPanel();
			
			JPanel testDetails = X_getTopPanel();
			this.m_executePanel.add( testDetails, BorderLayout.NORTH );
						
			JScrollPane scroll = new JScrollPane(this.m_executePanel);
			scroll.setBorder(BorderFactory.createEmptyBorder());
					
			// The order of these adds fixes the tab indices that the hard-coded setEnabledAt(2,
			// ...) calls depend on.
			this.m_tabs.add(this.m_executePanel, MultipageConstants.CONFIG_PAGE);
			GuideAccessibles.setGuideAccessibleContainerName(m_executePanel, "config");
			this.m_tabs.add(m_inboundBindingsPanel, MultipageConstants.VALUE_PAGE);
			GuideAccessibles.setGuideAccessibleContainerName(m_inboundBindingsPanel, "value");
			this.m_tabs.add(m_outboundBindingsPanel, MultipageConstants.STORE_PAGE);
			GuideAccessibles.setGuideAccessibleContainerName(m_outboundBindingsPanel, "store");
			this.m_tabs.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
			
			this.m_mainPanel.add(m_tabs, BorderLayout.CENTER);
			// Fields are populated before listeners are attached, so loading the stored values
			// does not fire the item listeners and the editor does not start out dirty.
			X_populateFields();
			X_setupActions();	
		}
		
		return this.m_mainPanel;
	}
	
	/**
	 * Populates the gui fields
	 */
	private void X_populateFields() {
		// Each radio button is set from its own boolean in the properties, which overrides the
		// defaults chosen while the panels were built.
		m_testSelectionPanel.setResourceReference(m_properties.getResourceReference());
		m_jrbChildExits.setSelected(m_properties.isChildExitsWhenParentCompletes());
		m_jrbParentWaits.setSelected(m_properties.isParentWaitsForChild());
		m_runInParallel.setSelected(m_properties.isRunInParallel());
		m_jrbDefaultSubscriberSettings.setSelected(m_properties.isSubscriberSettingsDefault());
		m_jrbSharedSubscriberSettings.setSelected(m_properties.isSubscriberSettingsShared());
		m_jrbIndependentSubscriberSettings.setSelected(m_properties.isSubscriberSettingsIndependent());
		
		// Running in parallel disables the store tab and enables the wait/exit choice; running
		// sequentially does the opposite. The runInParallel listener applies the same rule.
		if ( m_properties.isRunInParallel() ) {
			m_tabs.setEnabledAt( 2, false );
			X_setParallelPanelEnabled( true );
		} else {
			m_tabs.setEnabledAt( 2, true );
			X_setParallelPanelEnabled( false );
		}
	}
		
	
	/**
	 * Disabling a Swing container does not disable its children, so the two radio buttons are
	 * switched separately and the panel is repainted to show its new state.
	 */
	private void X_setParallelPanelEnabled( boolean b ) {
		m_parallelPanel.setEnabled(b);
		m_parallelPanel.repaint();
		m_jrbChildExits.setEnabled( b );
		m_jrbParentWaits.setEnabled( b );
	}

	/**
	 * Gets the {@link TestDefinition} that has the specified ID
	 * 
	 * @param id the ID of the test resource
	 * @return the test definition
	 */
	private TestDefinition X_getTestDefinition( final String id ) {
		// Resolves the ID through the project's application model and casts the result to
		// TestDefinition; callers treat a null result as "no child test".
		return (TestDefinition) this.getResource().getProject().getApplicationModel().getEditableResource(id);
	}

	@Override
	public void doSave() {
		saveChanges();
	}
	
	@Override
	public void dispose() {
		// Removes the listeners that X_setupActions registered, before the base class disposes the
		// editor.
		this.m_outboundBindingsPanel.removeTagBindingsPanelListener(this);
		this.m_inboundBindingsPanel.removeTagBindingsPanelListener(this);

		super.dispose();
	}

	@Override
	public void bindingsPanelChanged() {
		// Any edit in either bindings panel marks the editor dirty.
		fireDirty();		
	}

	/**
	 * Returns the details section of the editor
	 * 
	 * @return the JPanel with the configuration components
	 */
	private JPanel X_getDetailsPanel() {
		// Columns are label, a 5-pixel gap, then a filling column; rows are the test selector, a
		// 5-pixel gap, then the checkbox.
		final JPanel mainPanel = new JPanel( new TableLayout( new double[][] {
				{TableLayout.PREFERRED, 5.0, TableLayout.FILL},
				{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}
		}));

		mainPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ExecuteResourceEditor_runSetting),
									BorderFactory.createEmptyBorder(7, 7, 7, 7)) );

		// The containing test is hidden in the selection tree, so an action cannot be set to run
		// the test it belongs to. Only nodes of type "test_resource" can be picked.
		final List<String> hiddenNodes = new ArrayList<String>();
		hiddenNodes.add(((ActionDefinition)getResource()).getContainingTest().getID());

		final Set<String> selectableTypes = Collections.singleton("test_resource");
		final String containingTestID = ((ActionDefinition)getResource()).getContainingTest().getID();

		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(mainPanel, getResource().getProject());
		builder.setUnfilteredModel(getInput().getAdapter(ComponentTreeModel.class));
		builder.setStateModel(getInput().getAdapter(ApplicationModelUIStateModel.class));
		builder.setSelectableTypes(selectableTypes);
		builder.setHiddenNodes(hiddenNodes);
		builder.setReferencedId(containingTestID);
		this.m_testSelectionPanel = builder.build();
		
		// TableLayout constraints are "column,row"; "0,2,2,2" spans the checkbox across columns 0
		// to 2 of row 2, under both the label and the selector.
		mainPanel.add( new JLabel(GHMessages.ExecuteResourceEditor_test), "0,0" ); //$NON-NLS-1$
		mainPanel.add( this.m_testSelectionPanel, "2,0" );
		mainPanel.add( m_runInParallel, "0,2,2,2" );

		return mainPanel;
	}

	/**
	 * Returns the parallel parameter panel of the editor
	 * 
	 * @return the JPanel with the parallel configuration components
	 */
	private JPanel X_getParallelDetailsPanel() {
		m_parallelPanel = new JPanel( new TableLayout( new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}
		}));

		m_parallelPanel.setBorder( new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ExecuteResourceEditor_parallelSetting),
								   BorderFactory.createEmptyBorder(7, 7, 7, 7)) );

		final ButtonGroup group = new ButtonGroup();
		group.add( m_jrbParentWaits );
		group.add( m_jrbChildExits );
		// "Parent waits" is the default until X_populateFields applies the stored value.
		m_jrbParentWaits.setSelected( true );

		m_parallelPanel.add( m_jrbParentWaits, "0,0" ); //$NON-NLS-1$
		m_parallelPanel.add( m_jrbChildExits, "0,2" );

		return m_parallelPanel;
	}

	private JPanel X_getChildSubscriberSettingsPanel() {
		m_childSubscriberSettingsPanel = new JPanel( new TableLayout( new double[][] {
				{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}
		}));

		m_childSubscriberSettingsPanel.setBorder( new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ExecuteResourceEditor_childSubscriber),
                   												BorderFactory.createEmptyBorder(7, 7, 7, 7)));

		final ButtonGroup group = new ButtonGroup();
		group.add( m_jrbDefaultSubscriberSettings );
		group.add( m_jrbSharedSubscriberSettings );
		group.add( m_jrbIndependentSubscriberSettings );
		// "Default" is the starting choice of the three subscriber options until the stored values
		// are applied.
		m_jrbDefaultSubscriberSettings.setSelected( true );

		m_childSubscriberSettingsPanel.add( m_jrbDefaultSubscriberSettings, "0,0" ); //$NON-NLS-1$
		m_childSubscriberSettingsPanel.add( m_jrbSharedSubscriberSettings, "2,0" );
		m_childSubscriberSettingsPanel.add( m_jrbIndependentSubscriberSettings, "4,0" );

		return m_childSubscriberSettingsPanel;
	}

	/**
	 * Sets up listeners for user actions within the editor
	 */
	private void X_setupActions() {
		this.m_outboundBindingsPanel.addTagBindingsPanelListener(this);
		this.m_inboundBindingsPanel.addTagBindingsPanelListener(this);
		
		// Each radio button reports a change for both selection and deselection, so switching
		// within a group can call fireDirty twice; repeated calls only re-mark the editor dirty.
		this.m_jrbParentWaits.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireDirty();
			}
		});

		this.m_jrbChildExits.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireDirty();
			}
		});

		this.m_jrbDefaultSubscriberSettings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireDirty();
			}
		});

		this.m_jrbSharedSubscriberSettings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireDirty();
			}
		});

		this.m_jrbIndependentSubscriberSettings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				fireDirty();
			}
		});
		
		this.m_runInParallel.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// Uses the same enable and disable rule as X_populateFields, so the UI looks the
				// same after toggling the checkbox as after reopening the editor.
				if (e.getStateChange() == ItemEvent.SELECTED ) {
					m_tabs.setEnabledAt( 2, false );
					X_setParallelPanelEnabled( true );
				} else {
					m_tabs.setEnabledAt( 2, true );
					X_setParallelPanelEnabled( false );
				}

				fireDirty();
			}
		});								

		// The "resourceSelected" event carries the new test ID as a String; null means the
		// selection was cleared.
		this.m_testSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				final String testID = (String) evt.getNewValue();
				if (testID != null) {
					// Existing bindings refer to the tags of the previously chosen test, so both
					// panels are cleared before they are pointed at the new child's data store.
					m_childTest = X_getTestDefinition( testID );
					m_inboundBindingsPanel.clearBindings();
					m_outboundBindingsPanel.clearBindings();

					if ( m_childTest != null ) {
						m_inboundBindingsPanel.setMapTagDataStore(m_childTest.getTagDataStore());
						m_inboundBindingsPanel.setValuesTagDataStore(m_currentTest.getTagDataStore());
						
						m_outboundBindingsPanel.setMapTagDataStore(m_currentTest.getTagDataStore());
						m_outboundBindingsPanel.setValuesTagDataStore(m_childTest.getTagDataStore());
					} else {
						// An ID that does not resolve to a test is handled like a cleared
						// selection: the panels keep no data store, but the editor is still marked
						// dirty.
						m_inboundBindingsPanel.setMapTagDataStore(null);
						m_inboundBindingsPanel.setValuesTagDataStore(null);
						
						m_outboundBindingsPanel.setMapTagDataStore(null);
						m_outboundBindingsPanel.setValuesTagDataStore(null);
					}
					
					fireDirty();
				}
				else {
					m_inboundBindingsPanel.clearBindings();
					m_outboundBindingsPanel.clearBindings();

					m_inboundBindingsPanel.setMapTagDataStore(null);
					m_inboundBindingsPanel.setValuesTagDataStore(null);

					m_outboundBindingsPanel.setMapTagDataStore(null);
					m_outboundBindingsPanel.setValuesTagDataStore(null);

					fireDirty();
				}
			}
		} );
	}
	
	/**
	 * Returns the top section of the editor
	 * 
	 * @return the top JPanel of the editor
	 */
	private JPanel X_getTopPanel() {
		// Stacks the details, parallel and subscriber sections in one column, with 5-pixel gaps
		// between the rows.
		final JPanel mainPanel = new JPanel( new TableLayout( new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED }
		}));

		mainPanel.setBorder( BorderFactory.createEmptyBorder(7, 7, 7, 7) );

		// X_getDetailsPanel also creates m_testSelectionPanel, which X_populateFields and
		// X_setupActions use later in getComponent.
		mainPanel.add( X_getDetailsPanel(), "0,0" ); //$NON-NLS-1$
		mainPanel.add( X_getParallelDetailsPanel(), "0,2" );
		mainPanel.add( X_getChildSubscriberSettingsPanel(), "0,4" );

		return mainPanel;
	}

	/**
	 * Gets the {@link ExecuteResourceProperties} that are being
	 * edited here
	 * 
	 * @return the properties being edited
	 */
	public ExecuteResourceProperties getExecuteProperties() {
		return this.m_properties;
	}
	
	/**
	 * Writes each radio button as its own boolean rather than as one choice per group, and stores
	 * the same bindings objects the panels have been editing.
	 */
	public void saveChanges() {
		this.m_properties.setResourceReference( m_testSelectionPanel.getResourceReference() );
		this.m_properties.setRunInParallel(this.m_runInParallel.isSelected());
		this.m_properties.setParentWaitsForChild(this.m_jrbParentWaits.isSelected());
		this.m_properties.setChildExitsWhenParentCompletes(this.m_jrbChildExits.isSelected());
		this.m_properties.setSubscriberSettingsDefault(this.m_jrbDefaultSubscriberSettings.isSelected());
		this.m_properties.setSubscriberSettingsShared(this.m_jrbSharedSubscriberSettings.isSelected());
		this.m_properties.setSubscriberSettingsIndependent(this.m_jrbIndependentSubscriberSettings.isSelected());
		this.m_properties.setOutboundBindings(this.m_outboundBindings);
		this.m_properties.setInboundBindings(this.m_inboundBindings);
	}
}
