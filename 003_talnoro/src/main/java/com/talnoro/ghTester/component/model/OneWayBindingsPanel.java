/*
 * Builds a Swing panel that binds one endpoint of a messaging operation to a transport, a
 * formatter and a header settings panel, and saves and restores that binding through MEP endpoint
 * getters and setters. The transport selection panel and the settings panel are created lazily and
 * shared by all methods. The settings panel's kind, producer header node or consumer header
 * config, depends on whether the current exchange pattern produces from this panel's side.
 * Selecting a transport pushes it into the settings panel, picks a formatter, fires change events
 * and marks the editor dirty. A pattern change rebuilds the panel, carrying over the transport ID
 * and the old settings panel's memento state.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.MessageTypeComboBoxTarget;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.testgeneration.MessagePayloadBuilder;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.MessageActionHeaderListener;
import com.talnoro.ghTester.gui.actionconverter.MessageActionDefinitionMorpher;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.messageediting.ConsumerHeaderPanel;
import com.talnoro.ghTester.messageediting.TransportSelectionPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.PublisherSettingsPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SettingsPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SettingsPanelConnector;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SettingsPanelFactory;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class OneWayBindingsPanel implements BindingsPanel {
	/**
	 * Kinds of header pane the settings factory can ask the GUI factory for, chosen from the
	 * action type ID by getPanelModeMapping.
	 */
	private enum PanelMode {
		CONSUMER_MODE, PRODUCER_MODE, RECEIVE_REPLY_MODE, SEND_REPLY_MODE, SEND_REQUEST_MODE
	};

	/**
	 * Rebuilds the panel for the exchange pattern carried as the event's new value, which must be
	 * an MEPType.
	 */
	private final class BindingsPanelPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// Taken before the field is cleared so that the replacement settings panel can take on
			// the old one's state.
			SettingsPanel.Memento memento = null;
			if (settingsPanel != null) {
				memento = settingsPanel.createMemento();
			}

			// Clearing the field makes buildGUI's call to getSettingsPanel create a fresh panel,
			// producer or consumer, for the new pattern.
			settingsPanel = null;

			setMEPType((MEPType) evt.getNewValue());

			// Read before the rebuild and written back after it, so the transport choice survives
			// the pattern change.
			final String transportID = getTransportPanel().getTransportID();

			self.removeAll();
			buildGUI();
			updateNorthPanel(box);

			getTransportPanel().setTransportID(transportID);

			// The old connector is tied to the discarded settings panel, so a new one is made for
			// the replacement.
			connectMessageTypeComboBox();
			addDirtyStateListener();
			updateTransportAndFormatter(getTransportPanel().getTransportID());

			// The memento is null when no settings panel existed before the change, and it is
			// applied only after the new panel has been created.
			if (memento != null && settingsPanel != null) {
				memento.setState(settingsPanel);
			}
			// Re-lays out the root panel after its children were replaced.
			self.invalidate();
			self.validate();
		}
	}

	/**
	 * Returned by asPropertyChangeListener so exchange-pattern changes can be fed into this panel.
	 */
	private final PropertyChangeListener    list = new BindingsPanelPropertyChangeListener();

	/**
	 * Holds the transport selector and, when a message type combo box is connected, that box too;
	 * buildNorthPane rebuilds its layout.
	 */
	private final JPanel northPanel = new JPanel();

	private final Project                   project;                      // the project in which we are operating. Needed for schema
                                                                              // related things.

	private final String                    referenceResourceID;

	/**
	 * Given to the transport selection panel when that panel is first created.
	 */
	private final    ResourceSelectionModel  resourceSelectionModel;

	/**
	 * Root component returned by getJComponent; it keeps its identity while its children are
	 * swapped on pattern changes.
	 */
	private final JPanel                    self = new JPanel();

	/**
	 * Receives dirty-state and transport-ID-changed events from this panel.
	 */
	private final MessagingOperationEditorPropertyChangeSupport changeSupport;

	// Define the target of this controller
	private final MessageTypeComboBoxTarget target = new MessageTypeComboBoxTarget() {
		// The connector made in connectMessageTypeComboBox is given this target, and each box it
		// hands over replaces the one shown in the north panel.
		@Override
		public void setMessageTypeComboBox(final MessageTypeComboBox box) {
			updateNorthPanel(box);
		}
	};

	/**
	 * True for the test side, false for a stub; decides which MEP endpoint is read and written and
	 * how isProducer reads a pattern.
	 */
	private final boolean                   isInvokeMode;

	/**
	 * Combo box currently shown, or null; updateNorthPanel disposes the previous box when it is
	 * replaced.
	 */
	private MessageTypeComboBox             box;
	private SettingsPanelConnector          currentConnector;
	/**
	 * Last transport ID reported, used as the old value in transport-change events; null until a
	 * transport is first set or selected.
	 */
	private String                          currentTransportID;
	private MEPType                         exchangePattern;
	private SettingsPanel                   settingsPanel;
	private TransportSelectionPanel         transportsPanel;
	/**
	 * Set only in stub mode by restoreState, and read on transport selection to seed the consumer
	 * header.
	 */
	private MEPProperties.EndpointGetter    testEndpointGetterForStubDefaults;

	/**
	 * Order matters: buildGUI creates the settings panel for the default IN_OUT pattern,
	 * setListeners hooks the transport panel and the settings panel, and buildNorthPane places the
	 * transport selector. The last call syncs the settings panel and formatter with the transport
	 * the selector starts with.
	 */
	public OneWayBindingsPanel(final Project project, final boolean isInvokeMode,
			MessagingOperationEditorPropertyChangeSupport changeSupport, final String referenceResourceID,
			final ResourceSelectionModel resourceSelectionModel) {
		this.project = project;
		exchangePattern = MEPType.IN_OUT; // default...
		this.isInvokeMode = isInvokeMode;
		this.referenceResourceID = referenceResourceID;
		this.resourceSelectionModel = resourceSelectionModel;
		this.changeSupport = changeSupport;

		buildGUI();
		setListeners();
		buildNorthPane();

		updateTransportAndFormatter(getTransportPanel().getTransportID());
	}

	@Override
	public PropertyChangeListener asPropertyChangeListener() {
		return list;
	}


	@Override
	public void dispose() {
		getTransportPanel().dispose();
	}

	/**
	 * Uses the settings panel's combo box when it supplies one, otherwise the template of the last
	 * reported transport.
	 */
	@Override
	public SchemaFilterParameter getInCompileType() {
		return getCompileType(project, getInMessageType(), currentTransportID);
	}

	@Override
	public MessageTypeComboBox getInMessageType() {
		return getSettingsPanel().getMessageTypeComboBox(getTransportPanel().getFormatter());
	}

	/**
	 * The one message type serves both directions.
	 */
	@Override
	public MessageTypeComboBox getOutMessageType() {
		return getInMessageType();
	}

	/**
	 * Picks the schema filter in three tiers: the combo box's selection; else the first formatter
	 * of the transport template that yields resolved schema types or a schema root; else a plain
	 * string type. Any exception in the template search falls through to the string default.
	 */
	private static SchemaFilterParameter getCompileType(final Project project, final MessageTypeComboBox messageType, String transport) {
		SchemaProvider schemaProvider = project.getSchemaProvider();
		final Type defaultValue = NativeTypes.STRING.getInstance();

		// A non-null combo box wins even with nothing selected, which then gives the string
		// default through the other overload.
		if(messageType != null) {
			return SchemaFilterParameter.forCompileType(getCompileType(schemaProvider, messageType, defaultValue));
		}

		try {
			TransportTemplate template = TransportUtils.getTransportTemplateUsingID(project, transport);

			if(template != null) {
				Iterator<String> compiledType = template.getCompiledType();
				while(compiledType.hasNext()) {
					Iterator<MessageFormatter> fs   = MessageFormatterManager.getFormatters(compiledType.next());
					while(fs.hasNext()) {
						MessageFormatter          f             = fs.next();
						MessageSchema             messageSchema = MessageFormatterManager.getMessageSchema(f.getID());
						String                    schemaName    = messageSchema.getSchemaSourceID();
						// A message schema with no source ID is described by its supported schema
						// types rather than by a root.
						if (schemaName == null){
							SchemaType[] ts = SchemaType.toResolvedSchemaTypes(schemaProvider, messageSchema.getSupportedSchemaTypes());
							if (ts != null) {
								return SchemaFilterParameter.forSchemaTypes(ts);
							}
						}

						Schema        schema        = schemaProvider.getSchema(schemaName);
						Root         root          = Schema.getFirstRoot(schema, null);
						if(root != null) {
							return SchemaFilterParameter.forCompileType(getTypeMediatedTo(schemaProvider, schemaName, root.getID(), defaultValue));
						}
					}
				}
			}
		}
		catch (Exception e) { }

		// Reached when there is no template, no formatter yields a type, or the search threw.
		return SchemaFilterParameter.forCompileType(defaultValue);
	}

	/**
	 * A selected item that is not a MessageType, including null, gives defaultValue; otherwise the
	 * type's schema and its default root are mediated into a collapsed type.
	 */
	private static Type getCompileType(final SchemaProvider schemaProvider, final MessageTypeComboBox messageType, final Type defaultValue) {
		final Object o = messageType.getSelectedItem();
		if(o instanceof MessageType) {
			final MessageType mt = (MessageType) o;
			final String schema = mt.getSchema(null);
			final String root = mt.getDefaultRoot(schema).getID();
			return getTypeMediatedTo(schemaProvider, schema, root, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Collapses the node that the payload builder mediates for the schema root, or returns
	 * defaultValue when it finds none.
	 */
	private static Type getTypeMediatedTo(
			SchemaProvider schemaProvider,
			String schemaName,
			String rootId,
			Type defaultValue) {

		MessageFieldNode node = MessagePayloadBuilder.getNodeMediatedTo(schemaProvider, schemaName, rootId);
		if (node == null){
			return defaultValue;
		}
		return MessageFieldNodes.getCollapsedType(node);
	}

	@Override
	public JComponent getJComponent() {
		return self;
	}

	@Override
	public SchemaFilterParameter getOutCompileType() {
		return getInCompileType();
	}

	@Override
	public String getTransportID() {
		return getTransportPanel().getTransportID();
	}

	/**
	 * Both modes use endpoint index 0; invoke mode reads the test endpoint and stub mode the stub
	 * endpoint.
	 */
	@Override
	public void restoreState(final MEPType exchangePattern, final MEPProperties ttrc) {
		if (isInvokeMode()) {
			restoreState(exchangePattern, ttrc.getTestEndpointGetter(0) );
		} else {
			restoreState( exchangePattern, ttrc.getStubEndpointGetter(0) );
			// for stubs, store the test-endpoint too so that its header can seed the
			// stub's consumer header when a transport is first selected
			this.testEndpointGetterForStubDefaults = ttrc.getTestEndpointGetter(0);
		}
	}

	/**
	 * setTransportID also fires the transport-changed event and records currentTransportID. With a
	 * null pattern both header forms are restored; otherwise only the producer node or only the
	 * consumer config, each applied only when the settings panel is of the matching kind.
	 */
	public void restoreState(final MEPType exchangePattern, final MEPProperties.EndpointGetter endpointGetter) {
		setTransportID(endpointGetter.getTransportID());
		setFormatterID(endpointGetter.getFormatterID());

		if (exchangePattern == null) {
			setHeaderNode(endpointGetter.getHeaderNode());
			restoreHeaderState(endpointGetter.getHeaderConfig());
		} else if (isProducer(exchangePattern)) {
			setHeaderNode(endpointGetter.getHeaderNode());
		} else {
			restoreHeaderState(endpointGetter.getHeaderConfig());
		}
	}

	@Override
	public void saveState(final MEPType exchangePattern, final EditableMEPProperties ttrc) {
		if (isInvokeMode()) {
			saveState(exchangePattern, ttrc.getTestEndpointSetter(0));
		} else {
			saveState(exchangePattern, ttrc.getStubEndpointSetter(0));
		}
	}

	/**
	 * Writes the transport, the formatter and the dynamic formatter ID, which is the combo box's
	 * selected message type ID or null without a box, then header data chosen by the pattern as
	 * restoreState reads it.
	 */
	public void saveState(final MEPType exchangePattern, final MEPProperties.EndpointSetter endpointSetter) {
		endpointSetter.setTransportID(getTransportID());
		endpointSetter.setFormatterID(getTransportPanel().getFormatter());
		endpointSetter.setDynamicFormatterID(getDynamicFormatterID());

		if (exchangePattern == null) {
			endpointSetter.setHeader(getHeaderNode());
			endpointSetter.setHeader(saveHeaderState());
		} else if (isProducer(exchangePattern)) {
			endpointSetter.setHeader(getHeaderNode());
		} else {
			endpointSetter.setHeader(saveHeaderState());
		}
	}

	/**
	 * Action type for endpoint 0 of the current pattern on this side; it drives the pane kind
	 * BindingsSettingsFactory creates.
	 */
	protected String getActionTypeId() {
		return getMEPType().getActionTypeID(0, isInvokeMode());
	}

	protected MEPType getMEPType() {
		return exchangePattern;
	}

	protected boolean isInvokeMode() {
		return isInvokeMode;
	}

	/**
	 * True when the pattern's endpoint-0 producer flag equals isInvokeMode: invoke mode with a
	 * producing pattern gives true, and so does stub mode with a non-producing pattern.
	 */
	protected boolean isProducer(final MEPType exchangePattern) {
		if (isInvokeMode() == exchangePattern.isProducer(0)) {
			return true;
		}

		return false;
	}

	/**
	 * Each call adds another listener to the current settings panel; the pattern listener calls it
	 * again after replacing that panel.
	 */
	private void addDirtyStateListener() {
		getSettingsPanel().addSettingsPanelListener(new A3GUIPaneListener() {
			@Override
			public void onA3GUIPanelEvent(final A3GUIPaneEvent event) {
				changeSupport.fireDirtyPropertyChange();
			}
		});
	}

	/**
	 * The settings panel is built here when the field is null, so this fixes the panel kind for
	 * the current pattern.
	 */
	private void buildGUI() {
		self.setBorder(BorderFactory.createTitledBorder(GHMessages.OneWayBindingsPanel_binding));
		self.setLayout(new BorderLayout());
		self.add(northPanel, BorderLayout.NORTH);

		self.add(getSettingsPanel(), BorderLayout.CENTER);

	}

	/**
	 * With a combo box there are two rows, transport then message type; without one, only the
	 * transport row. The 5.0 entries are fixed gaps, and "2,2" means column 2, row 2.
	 */
	private void buildNorthPane() {
		northPanel.removeAll();
		if (box != null) {
			northPanel.setLayout(new TableLayout(new double[][] {
					{ TableLayout.PREFERRED, 5.0, TableLayout.FILL }, { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED } }));
			northPanel.add(new JLabel(GHMessages.OneWayBindingsPanel_transport1), "0,0");
			northPanel.add(getTransportPanel(), "2,0");
			northPanel.add(new JLabel(GHMessages.OneWayBindingsPanel_messageType), "0,2");
			northPanel.add(box, "2,2");
		} else {
			northPanel.setLayout(new TableLayout(new double[][] {
					{ TableLayout.PREFERRED, 5.0, TableLayout.FILL }, { TableLayout.PREFERRED } }));
			northPanel.add(new JLabel(GHMessages.OneWayBindingsPanel_transport2), "0,0");
			northPanel.add(getTransportPanel(), "2,0");
		}

		northPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		northPanel.revalidate();
	}

	/**
	 * Runs later on the Swing event thread and disconnects the previous connector, so the field
	 * holds one live link between transport panel, settings panel and combo-box target.
	 */
	private void connectMessageTypeComboBox() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (currentConnector != null) {
					currentConnector.disconnect();
				}

				currentConnector = SettingsPanelConnector.create(target, getTransportPanel(), getSettingsPanel());
			}
		});
	}

	/**
	 * Sends currentTransportID as the old value, so this must be fired before that field is
	 * updated.
	 */
	private void fireTransportIdChanged(final String logicalTransportID) {
		changeSupport.fireTransportIdChanged(currentTransportID, logicalTransportID, isInvokeMode());
	}

	private String getDynamicFormatterID() {
		if(box != null) {
			return box.getSelectedMessageType().getID();
		}
		return null;
	}

	/**
	 * Only the producer settings panel carries a header node; a consumer panel gives null.
	 */
	private MessageFieldNode getHeaderNode() {
		if (getSettingsPanel() instanceof ProducerBindingSettingsPanel) {
			return ((ProducerBindingSettingsPanel) getSettingsPanel()).getHeaderNode();
		}

		return null;
	}
	/**
	 * Message switch actions share the consumer pane; unknown IDs give null, and the factory then
	 * creates no pane.
	 */
	private PanelMode getPanelModeMapping(final String type) {
        if (type == "publish_action") {
			return PanelMode.PRODUCER_MODE;
		} else if (type == "subscribe_action") {
			return PanelMode.CONSUMER_MODE;
		} else if (type == "send_request_action") {
			return PanelMode.SEND_REQUEST_MODE;
		} else if (type == "receive_reply_action") {
			return PanelMode.RECEIVE_REPLY_MODE;
		} else if (type == "message_switch_action"){
			return PanelMode.CONSUMER_MODE;
		} else if (type == "send_reply_action"){
			return PanelMode.SEND_REPLY_MODE;
		} else {
			return null;
		}
	}

	/**
	 * Creates and caches the panel kind for the current pattern. Both kinds get a
	 * BindingsSettingsFactory, so their panes follow the current action type.
	 */
	private SettingsPanel getSettingsPanel() {
		if (settingsPanel == null) {
			if (isProducer(getMEPType())) {
				SettingsPanel settingsPanel = 
						new ProducerBindingSettingsPanel(project, new ProjectTagDataStore(project), new BindingsSettingsFactory(), new ObservableMap());

				// Gives the producer panel an empty-named header node of message type before any
				// saved header is set.
				MessageFieldNode defaultHeaderNode = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
				((ProducerBindingSettingsPanel)settingsPanel).setHeaderNode(defaultHeaderNode);
				this.settingsPanel = settingsPanel;
			} else {
				settingsPanel = new ConsumerHeaderPanel(project, new ProjectTagDataStore(project),
                               new BindingsSettingsFactory(), new ObservableMap());
			}
		}

		return settingsPanel;
	}

	/**
	 * Created on first use and kept for the panel's life, so the pattern listener reuses it across
	 * rebuilds.
	 */
	private TransportSelectionPanel getTransportPanel() {
		if (transportsPanel == null) {
			transportsPanel = new TransportSelectionPanel(project, null, referenceResourceID);
			transportsPanel.setResourceSelectionModel(resourceSelectionModel);
		}

		return transportsPanel;
	}

	/**
	 * A null config or a producer settings panel leaves the header untouched.
	 */
	private void restoreHeaderState(final Config config) {
		if (config != null && getSettingsPanel() instanceof ConsumerHeaderPanel) {
			((ConsumerHeaderPanel) getSettingsPanel()).restoreState(config);
		}
	}

	/**
	 * Always returns a config; nothing is written into it unless the settings panel is a consumer
	 * header panel.
	 */
	private Config saveHeaderState() {
		Config config = new SimpleXMLConfig();

		if (getSettingsPanel() instanceof ConsumerHeaderPanel) {
			((ConsumerHeaderPanel) getSettingsPanel()).saveState(config);
		}

		return config;
	}

	private void setFormatterID(final String id) {
		getTransportPanel().setFormatter(id);
	}

	private void setHeaderNode(final MessageFieldNode header) {
		if (getSettingsPanel() instanceof ProducerBindingSettingsPanel) {
			((ProducerBindingSettingsPanel) getSettingsPanel()).setHeaderNode(header);
		}
	}

	/**
	 * On selection: update the settings panel and formatter, seed a stub's header on the first
	 * selection, fire the change with the old ID, then store the new ID and mark dirty. Seeding
	 * tests currentTransportID for null, so it must run before that assignment.
	 */
	private void setListeners() {
		getTransportPanel().addListener(new MessageActionHeaderListener() {
			@Override
			public void transportSelected(final String logicalTransportID) {
				updateTransportAndFormatter(logicalTransportID);

				// On the first transport selection for a stub, seed the consumer
				// header from the test endpoint's producer header.
				if (currentTransportID == null && logicalTransportID != null && testEndpointGetterForStubDefaults != null) {
					// Deconstruct the ProducerConfig into an equivalent ConsumerConfig.
					MessageFieldNode producerConfig = testEndpointGetterForStubDefaults.getHeaderNode();
					// Turns the test side's producer header into a consumer config for the chosen
					// transport.
					Config defaultSubscriberConfig = MessageActionDefinitionMorpher.mapProducerHeaderNodeToSubscriberConfigForId( 
							project, producerConfig, logicalTransportID);
					restoreHeaderState(defaultSubscriberConfig);

				}

				fireTransportIdChanged(logicalTransportID);

				currentTransportID = logicalTransportID;
				changeSupport.fireDirtyPropertyChange();
			}

			@Override
			public void formatterSelected(final String formatterID) {
			}

			@Override
			public void linkedStateChanged() {
			}
		});

		addDirtyStateListener();
		connectMessageTypeComboBox();
	}

	private void setMEPType(final MEPType exchangePattern) {
		this.exchangePattern = exchangePattern;
	}

	/**
	 * Sets the selector, then fires the change with the previous ID before recording the new one.
	 */
	private void setTransportID(final String transportID) {
		getTransportPanel().setTransportID(transportID);
		fireTransportIdChanged(transportID);
		currentTransportID = transportID;
	}

	/**
	 * The same box is a no-op; a different box disposes the old one, and the north pane is rebuilt
	 * around the new box, or around none when it is null.
	 */
	private void updateNorthPanel(final MessageTypeComboBox box) {
		if (this.box == box) {
			return;
		}

		if (this.box != null) {
			this.box.dispose();
		}
		this.box = box;

		buildNorthPane();
	}

	
	/**
	 * The formatter comes from TestGenerationUtils for this transport, replacing whatever the
	 * selector held.
	 */
	private void updateTransportAndFormatter(final String logicalTransportId) {
		getSettingsPanel().setTransportID(logicalTransportId);
		getTransportPanel().setFormatter(TestGenerationUtils.getFormatterID(project, logicalTransportId));
	}

	/**
	 * Producer settings panel whose header area is only the scrolled header pane, with a small
	 * empty border.
	 */
	private class ProducerBindingSettingsPanel extends PublisherSettingsPanel {
		public ProducerBindingSettingsPanel(final Project project, final TagDataStore configData,
				final SettingsPanelFactory settingsFactory, final ObservableMap observableMap) {
			super(project, configData, settingsFactory, observableMap);
		}

		@Override
		protected void buildHeaderPanel() {
			removeAll();
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			A3GUIPane pane = getHeaderGUIPane();

			// Fills a fresh message from the pane so the component is built for the pane's current
			// content.
			DefaultMessage currentMessage = new DefaultMessage();
			pane.getMessage(currentMessage);

			final JScrollPane scrollPane = new JScrollPane(pane.getComponent(currentMessage));
			scrollPane.setBorder(null);

			add(scrollPane, BorderLayout.CENTER);
		}
	}

	/**
	 * Chooses the header pane from the action type at creation time, so it follows the current
	 * pattern and side; consumer panes differ between invoke and stub mode.
	 */
	private class BindingsSettingsFactory implements SettingsPanelFactory {
		@Override
		public A3GUIPane createPane(final A3GUIFactory guiFactory, final Transport transport, final TagSupport tagSupport) {
			final PanelMode panelMode = getPanelModeMapping(getActionTypeId());
			if (panelMode != null) {
				switch (panelMode) {
				case CONSUMER_MODE:
					if (isInvokeMode) {
						return (guiFactory.getConsumerPane(transport, tagSupport));
					} else {
						return (guiFactory.getStubConsumerPane(transport, tagSupport));
					}
				case PRODUCER_MODE:
					return (guiFactory.getProducerPane(transport, tagSupport));
				case SEND_REQUEST_MODE:
					return (guiFactory.getSendRequestPane(transport, tagSupport));
				case RECEIVE_REPLY_MODE:
					return (guiFactory.getReceiveReplyPanel(transport, tagSupport));
				case SEND_REPLY_MODE:
					return guiFactory.getSendReplyPanel(transport, tagSupport);
				default:
					return (null);
				}
			}

			return null;
		}

		@Override
		public String getHeaderPaneTitle(){
			return null;
		}
	}

	/**
	 * Maps an action type ID to the transport feature it needs: publish needs a producer,
	 * subscribe a consumer, and the request, reply and message switch actions need request-reply;
	 * other IDs give null.
	 */
	static TransportTemplate.Feature getTransportSemantic(final String type) {
		if (type == "publish_action") {
			return (TransportTemplate.Feature.PRODUCER);
		} else if (type == "subscribe_action") {
			return (TransportTemplate.Feature.CONSUMER);
		} else if (type == "send_request_action") {
			return (TransportTemplate.Feature.REQUEST_REPLY);
		} else if (type == "receive_reply_action") {
			return (TransportTemplate.Feature.REQUEST_REPLY);
		} else if (type == "message_switch_action"){
			return (TransportTemplate.Feature.REQUEST_REPLY);
		} else if(type == "send_reply_action"){
			return (TransportTemplate.Feature.REQUEST_REPLY);
		} else {
			return null;
		}
	}

}
