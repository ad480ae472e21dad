/*
 * Swing panel for choosing a message exchange pattern (MEPType) together with the schema roots and
 * transport bindings that the pattern needs. The constructor creates two EditorPayload rows, the
 * first using the bindings panel's in compile type and the second its out compile type, then lays
 * out the panel, wires listeners and calls buildState. buildState relabels the rows from the
 * selected pattern, rebuilds the schema editor only when its row list changes, and enables a row
 * only when the row's root index is below the pattern's size. Events flow through the shared
 * MessagingOperationEditorPropertyChangeSupport: a transport ID change narrows the pattern list
 * and re-hooks the message type listeners, and a message type change rebuilds state.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.schema.wizard.FixedSchemaRootSelection;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.schema.wizard.SchemaSelectionWizardPanel;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.wizard.NullWizardPanel;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

class MessageExchangePatternPanel extends JPanel {
	
	/**
	 * Assigned in X_createBindingPanel during X_buildGUI; createProvider and the payload callbacks
	 * read the transport ID and compile types from it.
	 */
	private BindingsPanel bindingsPanel;
	private final MessagingOperationEditorPropertyChangeSupport changeSupport;
	private JComboBox<MEPType> mepType;
	/**
	 * Holds two entries, index 0 for the in side and index 1 for the out side; getPayload indexes
	 * the array directly, so any other index throws ArrayIndexOutOfBoundsException.
	 */
	private final EditorPayload[] payload;
	private final Project project;
	private final String referenceResourceID;
	private final ResourceSelectionModel resourceSelectionModel;
	/**
	 * Fixed-schema root selection rooted at the project's base directory; hasNext returns false,
	 * so it reports no page after itself.
	 */
	private static class OnePageFixedSchemaRootSelection extends FixedSchemaRootSelection {

        public OnePageFixedSchemaRootSelection(final Project project, final String schemaSourceID, final MRUHistorySource historySource) {
            super(project, schemaSourceID, historySource, new ProjectBaseDirectory(project));
        }
        
        @Override
        public boolean hasNext() {
            return false;
        }
    }
	
	/**
	 * Schema selection page that, like the fixed variant above, reports no following page.
	 */
	static class OnePageSelectSchema extends SchemaSelectionWizardPanel {
        public OnePageSelectSchema(Project project, MRUHistorySource historySource, SchemaFilterParameter filter) {
            super(project, historySource, filter);
        }
        
        @Override
        public boolean hasNext() {
            return false;
        }
    }
	
	/**
	 * Base for every provider that createProvider returns; getFixedSchemaID gives null unless
	 * overridden, and only the auxiliary-schema provider overrides it, returning the physical
	 * schema source ID.
	 */
	abstract static class SinglePagePanelProvider implements WizardPanelProvider {
		public String getFixedSchemaID() {
			return null;
		}
	}
		
	/**
	 * Editor built from the flattened payload rows; buildState refreshes it whenever those rows
	 * change.
	 */
	private JComponent schema;
	/**
	 * Message type boxes currently observed, paired with the listener attached to each, so that a
	 * listener can be detached when the bindings panel supplies a different box.
	 */
	private MessageTypeComboBox inMessageType;
	private MessageTypeComboBox outMessageType;
	private ItemListener outMessageTypeListener;
	private ItemListener inMessageTypeListener;
	
	MessageExchangePatternPanel(Project project, MessagingOperationEditorPropertyChangeSupport currentState, String referenceResourceID, ResourceSelectionModel resourceSelectionModel) {
		// Both rows call back into this panel: compile types come from the in or out side of the
		// bindings panel, providers come from createProvider, and buildAllState re-runs buildState
		// for the whole panel.
		this.payload = new EditorPayload[] {
			new EditorPayload(project) {
				@Override
				protected SchemaFilterParameter getCompileType() {
					return MessageExchangePatternPanel.this.getBindingPanel().getInCompileType();
				}
	
				@Override
				protected SinglePagePanelProvider createProvider(SchemaFilterParameter filter) {
					return MessageExchangePatternPanel.this.createProvider(filter);
				}
				
				@Override
				public void buildAllState() {
					MessageExchangePatternPanel.this.buildState();
				}
			},
			new EditorPayload(project) {
				@Override
				protected SchemaFilterParameter getCompileType() {
					return MessageExchangePatternPanel.this.getBindingPanel().getOutCompileType();
				}
	
				@Override
				protected SinglePagePanelProvider createProvider(SchemaFilterParameter filter) {
					return MessageExchangePatternPanel.this.createProvider(filter);
				}
				
				@Override
				public void buildAllState() {
					MessageExchangePatternPanel.this.buildState();
				}
			}
		};	
		
		this.project = project;
		this.changeSupport = currentState;
		this.resourceSelectionModel = resourceSelectionModel;
		
		this.referenceResourceID = referenceResourceID;
		
		// The order matters: X_buildGUI creates the combo box and the bindings panel that
		// X_setActions attaches listeners to, and buildState reads both.
		X_buildGUI();
		X_setActions();
		buildState();
	}
	
	/**
	 * Builds the panel GUI according to the states of the inputs
	 */
	void buildState() {
		// Both payloads are refreshed against the project's current schema provider before they
		// are relabelled.
		getPayload(0).refresh(project.getSchemaProvider());
		getPayload(1).refresh(project.getSchemaProvider());
		
		MEPType type = (MEPType) this.mepType.getSelectedItem();
		
		// Each row takes its label from the pattern by position; for example, payload 0 gets
		// getDisplayName(0) and payload 1 gets getDisplayName(1).
		if (type != null) {
			for (int i=0; i<2; ++i) {
				EditorPayload p = getPayload(i);
				p.setLabel(type.getDisplayName(i));
			}
		}
		
		// The editor is refreshed, and rows replaced, only when the newly flattened list differs
		// by equals from the one shown.
		List<EditorPayload> payloads = EditorPayload.getFlattenedPayloads(this.payload);
		if (!this.rows.equals(payloads)) {
			EditorPayload.refreshEditor(this.schema, payloads);
			this.rows = payloads;
		}
		
		// Rows map to a root by position, so a pattern of size 1 enables only the rows before
		// payload 1, while size 2 enables every non-null row.
		for (EditorPayload p : this.rows) {
			if (p != null) {
				p.setEnabled(getRootIndex(p) < type.size());
			}
		}
	}
	
	private int getRootIndex(EditorPayload p) {
		// Rows placed before payload 1 count as root 0 and the rest as root 1; when payload 1 is
		// not in the list, indexOf gives -1 and every row maps to 1.
		return this.rows.indexOf(p) < this.rows.indexOf(getPayload(1)) ? 0 : 1;
	}
	
	/**
	 * Creates a WizardPanelProvider that displays appropriate messages depending on the selected transport and bindings
	 * 
	 * @return The provider
	 */
	private SinglePagePanelProvider createProvider(final SchemaFilterParameter filter) {
		// The cases are checked in order. A missing transport ID gives an undeclared-transport
		// error page. An ID with no resolvable transport gives an unbound-transport page. A
		// transport whose physical binding has its own schema source gives a fixed root selection.
		// Anything else gives the normal root selection panel for the filter.
		String logicalTransportID = getBindingPanel().getTransportID();
		if (logicalTransportID == null) {
			return new SinglePagePanelProvider() {
				@Override
				public WizardPanel createNewPanel(String wizardPanelId) {
					return new TransportErrorsPanel(TransportErrorsPanel.Type.UndeclaredTransport);
				}
			};
		}
		
		Transport transport = getTransport(logicalTransportID);
		if (transport == null) {
			return new SinglePagePanelProvider() {
				@Override
				public WizardPanel createNewPanel(String wizardPanelId) {
					return new TransportErrorsPanel(TransportErrorsPanel.Type.UnboundTransport);
				}
			};
		}
		
		
		final String schemaSourceID = X_getAuxiliarySchemasourceID(logicalTransportID) ;
		if (schemaSourceID != null) {
			return new SinglePagePanelProvider() {
				@Override
				public WizardPanel createNewPanel(String wizardPanelId) {
					// Only the schema details page gets content; any other panel ID gets an empty
					// NullWizardPanel.
					if ("schema.details.panel".equals(wizardPanelId)) {
						return new OnePageFixedSchemaRootSelection(MessageExchangePatternPanel.this.project, 
								schemaSourceID, UserProfile.getInstance());
					}
					return new NullWizardPanel();
				}
				@Override
				public String getFixedSchemaID() {
					return schemaSourceID;
				}
			};
		}
		
		return EditorPayload.createRootSelectionPanel(project, filter);
	}
	
	public void dispose() {
		this.bindingsPanel.dispose();
	}
	
	public BindingsPanel getBindingPanel() {
		return this.bindingsPanel;
	}
	
	public MEPType getMEPType() {
		return (MEPType) this.mepType.getSelectedItem();
	}
	
	public EditorPayload getPayload(int index) {
		return this.payload[index];
	}
	
	private Transport getTransport(String logicalId) {
		// The logical-to-physical mapping of the current environment is tried first, then the
		// manager is asked for the logical ID directly. A TransportManagerException from that
		// fallback leaves null, which createProvider reports as an unbound transport.
		TransportManager transportManager = project.getTransportManager(project.getEnvironmentRegistry().getEnvironmentID());
		Transport transport = DomainModelUtils.getInstanceForLogical(transportManager, logicalId, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
		if (transport == null) {
			try {
				transport = transportManager.getInstance(logicalId);
			}
			catch (TransportManagerException e) {
				// OK
			}
		}
		return transport;
	}
	
	/**
	 * Selecting a different pattern triggers the item listener from X_setActions, which rebuilds
	 * state and fires pattern and dirty events.
	 */
	public void setMEPType(MEPType type) {
		this.mepType.setSelectedItem(type);
	}
	
	/**
	 * Rows currently shown in the schema editor; the list starts empty and is set in X_buildGUI
	 * before buildState first compares against it.
	 */
	private List<EditorPayload> rows = Collections.emptyList();
	
	/**
	 * Builds up this component's graphical interface.
	 */
	private void X_buildGUI() {
		// Three columns: label, 5px gap and filling content. Rows: pattern combo at 0, schema
		// editor at 2, stub info panel at 4 when shown, bindings panel at 6, and a last row that
		// fills spare height.
		final double[][] size = {
			{ TableLayout.PREFERRED, 5, TableLayout.FILL },
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }
		};
		
		this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		this.setLayout(new TableLayout(size));
		
		this.add(new JLabel(GHMessages.MessageExchangePatternPanel_pattern), "0,0");
		this.add(X_getComboBox(), "2,0");
		
		rows = EditorPayload.getFlattenedPayloads(payload);
		this.schema = EditorPayload.newEditor(rows);
		this.add(schema, "0,2,2,2");
		this.add(X_createBindingPanel(), "0,6,2,6");
	}
	
	private JComponent X_createBindingPanel() {
		// The bindings panel is registered for pattern changes on the shared change support, so it
		// hears each pattern switch.
		this.bindingsPanel = new TwoWayBindingsPanel(this.project, true, this.changeSupport, this.referenceResourceID, this.resourceSelectionModel);
		this.changeSupport.addMepTypePropertyChangeListener(bindingsPanel.asPropertyChangeListener());
		return this.bindingsPanel.getJComponent();
	}
	
	private String X_getAuxiliarySchemasourceID(String logicalTransportID) {
		// Returns null when the logical ID is itself a schema source, so createProvider falls
		// through to the normal root selection. The physical ID is returned only when the logical
		// ID is not a source but its physical binding in the current environment is.
		if (project.getSchemaProvider().getSource(logicalTransportID) != null) {
			// It is a logical schema
			return null;
		}
		
		String physicalTransportID = EnvironmentUtils.getPhysicalBinding(logicalTransportID, project.getEnvironmentRegistry().getEnvironment());
				
		if (project.getSchemaProvider().getSource(physicalTransportID) != null) {
			// It is a physical schema
			return physicalTransportID;
		}
		return null;
	}
	
	/**
	 * Lazily creates the combo box used to select the exchange pattern.
	 * 
	 * @return The mep type combo box
	 */
	private JComboBox<MEPType> X_getComboBox() {
		// The box is created once; X_transportSelectionChanged later swaps its items through
		// setModel. The renderer shows each pattern's display name.
		if (this.mepType == null) {
			this.mepType = new JComboBox<MEPType>(MEPType.values());
			this.mepType.setRenderer(new DefaultListCellRenderer() {
	            @Override
	            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	                if (value instanceof MEPType) {
	                	value = ((MEPType) value).getDisplayName();
	                }
	                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	            }
	        });
		}
		return this.mepType;
	}
	
	
	/**
	 * Generates a list of exchange patterns that are acceptable for a given transport ID.
	 * @param transportId The logical transport ID
	 * @return The list of compatible MEP types
	 */
	private List<MEPType> X_getSupportedMepTypeSubset(String transportId) {
		// Starts from every pattern and removes those whose actions the transport cannot carry.
		List<MEPType> subset = new ArrayList<MEPType>(MEPType.values().length);
		subset.addAll(Arrays.asList(MEPType.values()));
		X_removeUnsupportedMepTypes(transportId, subset);
		return subset;	
	}
	
	/**
	 * Purges the supplied list of exchange patterns that have an action the given transport does not support.
	 * @param transportId The logical transport ID
	 * @param subset The list of possible MEP types
	 */
	private void X_removeUnsupportedMepTypes(String transportId, List<MEPType> subset) {
		TransportTemplate transportTemplate;
		// If the template lookup throws, the failure is logged at INFO and the list stays
		// unfiltered; a null template also leaves it unfiltered.
		try {
			transportTemplate = TransportUtils.getTransportTemplateUsingID(this.project, transportId);
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Could not determine transport type", e);
			return;
		}
		if (transportTemplate != null) {
			Iterator<MEPType> iterator = subset.iterator();
			
			// for each mep type
			outerLoop:
			while (iterator.hasNext()) {
				MEPType mepType = iterator.next();
				// for all children
				for (int i=0; i<mepType.size(); ++i) {
					// if they offend the transport adapter
					if (!transportTemplate.isSupported(
							OneWayBindingsPanel.getTransportSemantic(mepType.getActionTypeID(i, true)))) {
						
						// remove and move on
						iterator.remove();
						continue outerLoop;
					}
				}
			}
		}
	}
	
	/**
	 * Registers for the component's actions.
	 */
	private void X_setActions() {
		this.mepType.addItemListener(new ItemListener() {
			// Last pattern seen by this listener; it is null before any event, so the first change
			// reports null as the old pattern unless a deselect arrived first.
			private MEPType mepType;
			public void itemStateChanged(ItemEvent e) {
				MEPType newMEPType = (MEPType) e.getItem();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					buildState();
					changeSupport.fireMepTypeChanged(this.mepType, newMEPType);
					changeSupport.fireDirtyPropertyChange();
				}
				this.mepType = newMEPType;
			}
		});
		
		// Both payloads report their own edits through the shared change support.
		getPayload(0).addChangeListeners(this.changeSupport);
		getPayload(1).addChangeListeners(this.changeSupport);
		
		// useInput true selects the input-side transport property. A new transport narrows the
		// patterns and can bring different message type boxes, so the listeners are moved
		// afterwards.
		this.changeSupport.addTransportIdChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				X_transportSelectionChanged((String) evt.getNewValue());
				X_updateMessageTypeListeners();
			}
		}, true);
		
		// Hooks the initial message type boxes once at startup, before any transport change
		// arrives.
		X_updateMessageTypeListeners();
		
		// A message type change rebuilds state, which refreshes both payloads against the schema
		// provider.
		this.changeSupport.addMessageTypeChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				buildState();
			}
		});
	}
	
	/**
	 * This method ensures that the MessageTypeComboBox components of the bindings panel
	 * fire message type change events. These components
	 * are not constant so this method ensures that if they change
	 * at runtime, the listener is updated accordingly.
	 */
	private void X_updateMessageTypeListeners(){
		MessageTypeComboBox in = getBindingPanel().getInMessageType();
		
		// Listeners move only when the box instance changes: the old box loses its listener before
		// the new box gets a fresh one, so each observed box carries a single listener from this
		// panel.
		if (this.inMessageType != in) {
			if (this.inMessageType != null && this.inMessageTypeListener != null) {
				this.inMessageType.removeItemListener(this.inMessageTypeListener);
			}
			this.inMessageType = in;
			if (this.inMessageType != null){
				this.inMessageType.addItemListener(this.inMessageTypeListener = newMessageTypeListener());
			}
		}
		
		MessageTypeComboBox out = getBindingPanel().getOutMessageType();
		if (this.outMessageType != out) {
			if (this.outMessageType != null && this.outMessageTypeListener != null) {
				this.outMessageType.removeItemListener(this.outMessageTypeListener);
			}
			// When the in and out sides share one box, it is observed only through the in listener
			// and the out slot stays null, so one change fires one event, not two.
			this.outMessageType = (in == out) ? null : out;
			if (this.outMessageType != null) {
				this.outMessageType.addItemListener(this.outMessageTypeListener = newMessageTypeListener());
			}
		}
	}
	
	/**
	 * Creates an ItemListener that fires property changes related to the message type.
	 */
	private ItemListener newMessageTypeListener() {
		return new ItemListener() {
			// Keeps the item from the last DESELECTED event so that the following SELECTED event
			// can report both old and new types. It is reset after each fire, so a select with no
			// preceding deselect reports null as old.
			MessageType oldType;
			
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.DESELECTED) {
					oldType = (MessageType) evt.getItem();
				}
				else if (evt.getStateChange() == ItemEvent.SELECTED) {
					MessageType newType = (MessageType) evt.getItem();
					changeSupport.fireMessageTypeChanged(oldType, newType);
					oldType = null;
				}
			}
		};
	}
	
	private void X_transportSelectionChanged(String transportId) {
		// The previous choice is restored if the narrowed list still holds it. Otherwise state is
		// rebuilt and the pattern event is fired by hand, with the old pattern and the list's
		// first entry.
		MEPType selectedItem = (MEPType) this.mepType.getSelectedItem();
		List<MEPType> subset = X_getSupportedMepTypeSubset(transportId);
		this.mepType.setModel(new DefaultComboBoxModel<MEPType>(subset.toArray(new MEPType[subset.size()])));
		
		if (subset.contains(selectedItem)) {
			this.mepType.setSelectedItem(selectedItem);
		}
		else {
			buildState();
			changeSupport.fireMepTypeChanged(selectedItem, subset.get(0));
		}
	}
	
	/**
	 * Margins of 5px around a single filling cell; the panel is placed in layout row 4 while a
	 * stub transport is set.
	 */
	private final JPanel stubConfigurationInfoPanel = new JPanel(new TableLayout(new double[][]{{5, TableLayout.FILL, 5},{5, TableLayout.FILL, 5}}));
	
	private JPanel buildStubConfigurationInfoPanel(){
		JLabel label = new JLabel(GHMessages.MessageExchangePatternPanel_StubConfigurationInfoPanel);
		stubConfigurationInfoPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageExchangePatternPanel_StubTabConfigurationInfo));
		stubConfigurationInfoPanel.add(label, "1, 1");
		add(stubConfigurationInfoPanel, "0, 4, 2, 4");
		return stubConfigurationInfoPanel;
	}
	public void showStubConfigurationInfo(String stubTransportID){
		// A non-blank stub transport ID shows the info panel in row 4; a blank or null ID removes
		// it.
		if (!StringUtils.isBlankOrNull(stubTransportID)){
			buildStubConfigurationInfoPanel();
		} else {
			if (stubConfigurationInfoPanel != null){ 
				remove(stubConfigurationInfoPanel);
			}
		}
	}
}
