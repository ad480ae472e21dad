/*
 * Builds the three editor tabs for a messaging operation (message exchange, stub and references)
 * and moves the operation's properties between its definition and those panels. The constructor
 * fills the panels from the definition through restoreState, and applyChanges reads them back
 * through saveState into a new EditableMEPProperties before storing it and the references list on
 * the definition. All three panels share one change-support object. Listeners on it keep the
 * references list in step when a transport or schema ID changes. Dirty events notify the owning
 * viewer and refresh the stub information label. The tab switch on reference deletion only works
 * once addTabs has stored the tabbed pane.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MessagingOperationTabProvider implements AbstractOperationEditor.OperationTabProvider {

    /**
     * Title of the stub tab, used by addTabs.
     */
    public static final String TAB_NAME_STUB = GHMessages.MessagingOperationTabProvider_stub;

	// Tabbed Pane where tabs are added
	private JTabbedPane tabbedPane;
	

    final private Project project;
    final private MessageExchangePatternPanel invokePanel;
    final private StubPanel stubPanel;
	final private DependencyPanel dependencyPanel;
	final private AbstractTestableDefinition testableDefinition;
	final private ResourceSelectionModel resourceSelectionModel;

    /**
     * Shared by all three panels, so an edit in any of them reaches the same transport, schema and
     * dirty listeners.
     */
    final private MessagingOperationEditorPropertyChangeSupport changeSupport;

    /**
     * The operation editor to which the editor belongs.
     * @param testableResourceViewer
     * @param resourceSelectionModel
     */
    public MessagingOperationTabProvider( final AbstractOperationEditor<AbstractTestableDefinition> testableResourceViewer, final ResourceSelectionModel resourceSelectionModel) {

        this.project = testableResourceViewer.getResource().getProject();

        this.testableDefinition = testableResourceViewer.getResource();

        // Establish the change support that allows the change listeners to be notified.
        changeSupport = new MessagingOperationEditorPropertyChangeSupportImpl(testableResourceViewer);

        // The panel starts from an immutable view of the stored references; applyChanges later
        // replaces the stored list with the panel's current value.
        dependencyPanel = new DependencyPanel( project,
											   resourceSelectionModel,
 											   testableDefinition.getID(),
 											   changeSupport,
 											   testableDefinition.getDependencies().immutable()
 										   );
        this.resourceSelectionModel = resourceSelectionModel;
        this.invokePanel = new MessageExchangePatternPanel(project, changeSupport, this.testableDefinition.getID(), resourceSelectionModel);
        this.stubPanel = new StubPanel(project, changeSupport, this.testableDefinition.getID(), resourceSelectionModel);

        // Listeners are attached before restoreState, so any transport or schema events the panels
        // fire while being filled already update the references list.
        X_setActions();

        restoreState(this.testableDefinition.getProperties());

        // Initialise the stub configuration information label
        this.invokePanel.showStubConfigurationInfo(this.stubPanel.getStubTransportID());

        // Added after restoreState, so filling the panels with saved values does not reach the
        // viewer's fireDirty through this listener.
        changeSupport.addDirtyPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                testableResourceViewer.fireDirty();
                // Re-read on each dirty event because the stub transport shown in the label may
                // have been changed by the edit.
                MessagingOperationTabProvider.this.invokePanel.showStubConfigurationInfo(MessagingOperationTabProvider.this.stubPanel.getStubTransportID());
            }
        });

    }

    /**
	 *
	 * @return a reference to the stub action panel
	 */
	public StubPanel getStubPanel() {
		return stubPanel;
	}

	@Override
	public void dispose() {
        this.invokePanel.dispose();
        this.stubPanel.dispose();
        this.dependencyPanel.dispose();
    }

	/**
	 * Save the state of the operation to the definition properties.
	 * @param newValue
	 */
	public void saveState(final EditableMEPProperties newValue) {

		// The type is read first because both binding panels save their state according to it.
		MEPType type = this.invokePanel.getMEPType();
        newValue.setMEPType(type);

		newValue.getPayload(0).copyOf(this.invokePanel.getPayload(0));
		newValue.getPayload(1).copyOf(this.invokePanel.getPayload(1));
		this.invokePanel.getBindingPanel().saveState(type, newValue);

		// Save the headerProcessor
        if(newValue.getTestEndpointGetter(0).getHeaderNode() != null){
            newValue.getTestEndpointGetter(0).getHeaderNode().setNodeProcessor(this.invokePanel.getPayload(0).getNodeProcessor());
        }

        // Endpoint 1 works the same way. With no header node but a header on payload 1, endpoint 1
        // is first made separate from endpoint 0 and then given that header.
        if (newValue.getTestEndpointGetter(1).getHeaderNode() != null) {
        	newValue.getTestEndpointGetter(1).getHeaderNode().setNodeProcessor(this.invokePanel.getPayload(1).getNodeProcessor());
        } else if (this.invokePanel.getPayload(1).getHeader() != null) {
        	ensureTestEndpoint1IsCreated(newValue);
        	newValue.getTestEndpointSetter(1).setHeader(this.invokePanel.getPayload(1).getHeader());
        }

		newValue.setStubMinimumResponseTime(this.stubPanel.getStubMinimumResponseTime());
		newValue.setStubMaximumResponseTime(this.stubPanel.getStubMaximumResponseTime());
		newValue.setStubAverageResponseTime(this.stubPanel.getStubAverageResponseTime());

		this.stubPanel.getBindingPanel().saveState(type, newValue);
    }

	/**
	 * Acts only when endpoint 1's getter returns the same object as endpoint 0's, meaning endpoint
	 * 1 has no data of its own. It copies endpoint 0 into endpoint 1 with strict mode forced on.
	 * The finally block restores the earlier flag even if the copy throws. For example, a flag of
	 * false becomes true for the copy and false again afterwards.
	 */
	private static void ensureTestEndpoint1IsCreated(EditableMEPProperties newValue) {
		if (newValue.getTestEndpointGetter(1) == newValue.getTestEndpointGetter(0)) {
			boolean strict = newValue.isStrict();
			if (!strict) {
				newValue.setStrict(true);
			}
			try {
				newValue.getTestEndpointSetter(1).copyOf(newValue.getTestEndpointGetter(0));
			} finally {
				newValue.setStrict(strict);
			}
		}
	}

	/**
	 * Set an operation to be what is defined in the properties.
	 * @param value
	 */
	public void restoreState(MEPProperties value) {
        // Mirrors saveState. Each payload takes the header node of the endpoint at the same index.
        MEPType type = value.getMEPType();

		this.invokePanel.setMEPType(type);

		this.invokePanel.getPayload(0).copyOf(value.getPayload(0));
        this.invokePanel.getPayload(0).setHeader(value.getTestEndpointGetter(0).getHeaderNode());
		this.invokePanel.getPayload(1).copyOf(value.getPayload(1));
        this.invokePanel.getPayload(1).setHeader(value.getTestEndpointGetter(1).getHeaderNode());
		this.invokePanel.getBindingPanel().restoreState(type, value);
		// Runs after the type, payloads and bindings are set, so the panel is built from the
		// restored values.
		this.invokePanel.buildState();

		// Stub
		this.stubPanel.setStubMinimumResponseTime(value.getStubMinimumResponseTime());
		this.stubPanel.setStubMaximumResponseTime(value.getStubMaximumResponseTime());
		this.stubPanel.setStubAverageResponseTime(value.getStubAverageResponseTime());
		this.stubPanel.getBindingPanel().restoreState(type, value);
    }

	/**
	 * The boolean passed with each transport listener is true for the stub panel's listener and
	 * false for the invoke panel's.
	 */
	private void X_setActions() {
  		// When a transport changes, the old one may need to be removed as a dependency
        changeSupport.addTransportIdChangeListener(X_createListenerForTransportChange(stubPanel.getBindingPanel()), true);
        changeSupport.addTransportIdChangeListener(X_createListenerForTransportChange(invokePanel.getBindingPanel()), false);

        changeSupport.addSchemaPropertyChangeListener(X_createListenerForSchemaChange());

        // When a dependency is deleted, we may need to force the user to a particular tab
        dependencyPanel.setDeleteConfirmationCommand(new DependencyPanel.DeleteConfirmationCommand() {
			@Override
			public boolean executeConfirmationCommand(String depID) {
				// Finds which of this operation's references the ID matches. A schema counts if it
				// is the top-level schema of either payload.
				boolean isInvoke = depID.equals(invokePanel.getBindingPanel().getTransportID());
				boolean isStub = depID.equals(stubPanel.getBindingPanel().getTransportID());
				boolean isSchema = depID.equals( invokePanel.getPayload(0).getSchema() ) || depID.equals( invokePanel.getPayload(1).getSchema() );

				X_confirmTabSwitch(isInvoke, isStub, isSchema );

				// Returns false when the ID is either panel's transport, and true for a schema
				// match or no match.
				if( isInvoke|| isStub ) {
					return false;
				}
				return true;
			}

			private void X_confirmTabSwitch(boolean isInvoke, boolean isStub, boolean isSchema) {
				// Tell the user if there is anything blocking the deletion
				// and take them there.
				Component c = null;
				// When the same ID is both transports, the combined message is shown and a YES
				// answer selects the message exchange tab.
				if( isInvoke && isStub ) {
					if( GeneralGUIUtils.showConfirmDialog( GHOptionPane.wrapMessage( GHMessages.MessagingOperationTabProvider_thisRefWasInferred1, invokePanel.getBackground() ), GHMessages.MessagingOperationTabProvider_inferred1, tabbedPane ) == JOptionPane.YES_OPTION) {
						c = invokePanel;
					}
				} else if( isInvoke ) {
					if( GeneralGUIUtils.showConfirmDialog( GHOptionPane.wrapMessage( GHMessages.MessagingOperationTabProvider_thisRefWasInferred2, invokePanel.getBackground() ), GHMessages.MessagingOperationTabProvider_inferred2, tabbedPane ) == JOptionPane.YES_OPTION) {
						c = invokePanel;
					}
				} else if( isStub ) {
					if( GeneralGUIUtils.showConfirmDialog( GHOptionPane.wrapMessage( GHMessages.MessagingOperationTabProvider_thisRefWasInferred3, invokePanel.getBackground() ), GHMessages.MessagingOperationTabProvider_inferred3, tabbedPane ) == JOptionPane.YES_OPTION) {
						c = stubPanel;
					}
				} else if( isSchema ) {
					if( GeneralGUIUtils.showConfirmDialog( GHOptionPane.wrapMessage( GHMessages.MessagingOperationTabProvider_thisRefWasInferred4, invokePanel.getBackground() ), GHMessages.MessagingOperationTabProvider_inferred4, tabbedPane ) == JOptionPane.YES_OPTION) {
						c = invokePanel;
					}
				}
				// tabbedPane stays null until addTabs has run. Before that, the prompt is shown
				// but no tab is selected. Each panel's tab is the scroll pane that holds it.
				if( c != null &&  tabbedPane != null) {
					tabbedPane.setSelectedComponent( SwingUtilities.getAncestorOfClass( JScrollPane.class, c ) );
				}
			}
        });
    }

	/**
	 * Each transport listener compares against the current transport of its own binding panel.
	 */
	private PropertyChangeListener X_createListenerForTransportChange(final BindingsPanel bp) {
		return X_createListenerForChange(new BindingsPanelTransportIdProvider(bp));
	}

	/**
	 * A schema change, unlike a transport change can relate to more than one
	 * resource.
	 */
	private PropertyChangeListener X_createListenerForSchemaChange() {
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Gathers every schema in both payload trees, nested ones included, before
				// deciding on removal.
				final String oldResourceId = (String)evt.getOldValue();
				final String newResourceId = (String)evt.getNewValue();

				final Set<String> schemas = new HashSet<String>();
				addAllSchemas(schemas, invokePanel.getPayload(0));
				addAllSchemas(schemas, invokePanel.getPayload(1));

				// Only remove the old dependency if it is no longer known as either a request or
				// response schema
				if( oldResourceId != null && !schemas.contains( oldResourceId ) ) {
					dependencyPanel.removeDependency( oldResourceId );
				}

				// The new ID is added only when the application model holds an item for it.
				if( project.getApplicationModel().getItem( newResourceId ) != null ) {
					dependencyPanel.addDependency( newResourceId );
				}
			}

			// Recurses depth-first through the nested payloads, so schemas at any depth count as
			// still in use.
			private void addAllSchemas(final Set<String> s, MEPProperties.Payload p) {
				s.add(p.getSchema());
				for( MEPProperties.Payload p1 : p.getNested().values() ) {
					addAllSchemas( s, p1 );
				}
			}};
	}

	private PropertyChangeListener X_createListenerForChange(final ResourceIdProvider idProvider) {
		return new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				final String oldResourceId = (String)evt.getOldValue();
				final String newResourceId = (String)evt.getNewValue();

				// Only remove the old dependency if it is no longer the current resource
				if( oldResourceId != null && !oldResourceId.equals( idProvider.getResourceId() )) {
					dependencyPanel.removeDependency( oldResourceId );
				}

				if( project.getApplicationModel().getItem( newResourceId ) != null ) {
					dependencyPanel.addDependency( newResourceId );
				}
			}};
	}

	/**
	 * Reads the transport ID from the binding panel on each call, so the listener sees the value
	 * at the time of the event.
	 */
	private static class BindingsPanelTransportIdProvider implements ResourceIdProvider {
		private final BindingsPanel bp;
		public BindingsPanelTransportIdProvider(BindingsPanel bp) {
			super();
			this.bp = bp;
		}

		@Override
		public String getResourceId() {
			return bp.getTransportID();
		}
	}

	private static interface ResourceIdProvider {
		public String getResourceId();
	}

	@Override
	public void addTabs(JTabbedPane tabbedPane) {
		// Kept so the deletion prompt can select a tab later.
		this.tabbedPane = tabbedPane;

		// The exchange and stub panels are wrapped in scroll panes, which the deletion prompt
		// looks up with getAncestorOfClass. The references panel is added as the tab directly.
		JScrollPane meScroll = new JScrollPane();
        meScroll.getViewport().add(this.invokePanel);
		tabbedPane.addTab(GHMessages.MessagingOperationTabProvider_messageExchange, meScroll);

		JScrollPane stubScroll = new JScrollPane();
        stubScroll.getViewport().add(this.stubPanel);
		tabbedPane.addTab(TAB_NAME_STUB, stubScroll);
		tabbedPane.addTab(GHMessages.MessagingOperationTabProvider_refer, this.dependencyPanel);
	}

	@Override
	public void applyChanges() {
		// A fresh properties object is built from the definition, filled by saveState, and then
		// set as the definition's properties along with the panel's references.
		EditableMEPProperties properties = new EditableMEPProperties(this.testableDefinition);

        saveState(properties);

        this.testableDefinition.setProperties(properties);
        this.testableDefinition.setDependencies(new Dependencies( dependencyPanel.getValue() ));
	}

}
