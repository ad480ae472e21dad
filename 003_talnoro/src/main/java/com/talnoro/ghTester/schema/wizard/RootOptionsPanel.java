/*
 * Builds the options panel for a schema wizard, with one collapsible section of formatter property
 * tabs and one of content-option checkboxes. setSchemaType records the schema type and clears the
 * editors. setFormatter then rebuilds the tabs: a field expander editor, a SOAP header editor and
 * the node processor's editor parts, or a centred label when there are none. Each checkbox change
 * and each editor change is forwarded to the caller's ChangeListener. saveOptionsState writes the
 * checkbox choices to workspace preferences and static fields, and writes the editor data as XML
 * into the wizard's preferences node, which restoreFieldExpanderProperties later reads back into
 * the current editors.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorUIFactory;
import com.talnoro.a3.soap.SOAPPluginManager;
import com.talnoro.a3.soap.soapheader.SOAPHeaderEditor;
import com.talnoro.a3.soap.soapheader.SOAPHeaderPlugin;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.preferences.PrefBigString;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * Acts as the FormatterPropertyApplier for the wizard by handing back the editor state through
 * getFieldExpanderProperties, getNodeProcessorConfig and getFormatterId.
 */
public class RootOptionsPanel extends JPanel implements FormatterPropertyApplier {
	/**
	 * Keys under SchemaSelectionPanel's preferences node; the node processor entry is read and
	 * written through PrefBigString rather than plain get and put.
	 */
	private static final String FIELD_EXPANDER_PROPS_KEY="field-expander-props";
	private static final String NODE_PROCESSOR_CONFIG_KEY = "node-proc-config";

	/**
	 * These are static, so the last choices carry over to later panels in the same JVM; they seed
	 * the checkboxes when those are created and are updated only by saveOptionsState.
	 */
	private static boolean applyToSimilarLastSetting = true;
	private static boolean applyToRetainLastSetting = true;

	/**
	 * Holds either tabbedPane or noPropertiesLabel as its centre component, chosen at the end of
	 * setFormatter.
	 */
	private CollapsiblePane formatterPropsPane;

	private CollapsiblePane contentOptions;

	private JCheckBox retainContentCB;
	private JCheckBox includeTextNodesCB;
	private JCheckBox includeOptionalCB;
	private JCheckBox applyToSimilarCB;

	private JTabbedPane tabbedPane;
	private JLabel noPropertiesLabel;

	private final Project project;
	private final MessageTree messageTree;
	private final MessageFieldNode node;
	/**
	 * When true the retain checkbox is never created, and isRetainContent then reports true.
	 */
	private final boolean alwaysRetainData;
	private final boolean showApplyToSimilar;

	/**
	 * The component last placed in formatterPropsPane, so that disposeEditors can take it out
	 * before another one is added.
	 */
	private Component currentComponent;
	/**
	 * These editors are built by setFormatter and dropped by disposeEditors; each stays null when
	 * its plugin offers no editor.
	 */
	private IFieldExpanderPropertiesEditor expanderEditor;
	private SOAPHeaderEditor soapHeaderEditor;
	private INodeProcessorEditor nodeProcessorEditor;

	/**
	 * The schema type and formatter id that the current editor set was built for; setSchemaType
	 * and setFormatter compare against them to skip needless rebuilds.
	 */
	private SchemaType editorSchemaType;
	private String editorFormatterId;
	private final ChangeListener propertiesChangeListener;

	/**
	 * No editor tabs exist after construction, so the formatter pane stays empty until
	 * setFormatter is called.
	 */
	RootOptionsPanel(Project project, SchemaFilterParameter schemaFilter, MessageTree messageTree, MessageFieldNode node,
			ChangeListener propertiesChangeListener, boolean alwaysRetainData, boolean showApplyToSimilar) {
		super(new BorderLayout());
		this.project = project;
		this.messageTree = messageTree;
		this.node = node;
		this.propertiesChangeListener = propertiesChangeListener;
		this.alwaysRetainData = alwaysRetainData;
		this.showApplyToSimilar = showApplyToSimilar;

		// initUI must run first because addListeners attaches to the checkboxes it creates.
		initUI();
		addListeners();
	}

	private void initUI() {
		noPropertiesLabel = new JLabel(GHMessages.RootOptionsPanel_NoPropsForSchemaType); 
		noPropertiesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		noPropertiesLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));

		CollapsiblePanes panesContainer = new CollapsiblePanes();
		panesContainer.setGap(2);
		panesContainer.setBorder(BorderFactory.createEmptyBorder());

		formatterPropsPane = new CollapsiblePane(GHMessages.RootOptionsPanel_FormatterProperties);
		tabbedPane = new JTabbedPane();
		formatterPropsPane.setLayout(new BorderLayout());
		contentOptions = new CollapsiblePane(GHMessages.RootOptionsPanel_ContentOptions);
		contentOptions.setLayout(new BorderLayout());
		final JScrollPane scrollPane = new JScrollPane(createOptionsPanel());
		// On every resize the scroll step is set to half the visible height, so a 300-pixel
		// viewport scrolls 150 pixels per unit.
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				scrollPane.getVerticalScrollBar().setUnitIncrement(scrollPane.getViewport().getHeight() / 2);
			}
		});
		contentOptions.add(scrollPane, BorderLayout.CENTER);

		panesContainer.add(formatterPropsPane);
		panesContainer.add(contentOptions);
		// Adds the trailing expansion area after the last pane, so the two panes stack at the top
		// of the container.
		panesContainer.addExpansion();

		add(panesContainer, BorderLayout.CENTER);
	}

	/**
	 * The layout has 3-pixel margins around one FILL column and starts with a 3-pixel top row.
	 * Each checkbox goes into a new PREFERRED row in column 1. With the retain box shown, rows
	 * run: spacer, retain, 1-pixel gap, text nodes, gap, optional, then apply-to-similar if it is
	 * shown, and finally a 3-pixel bottom row.
	 */
	private JPanel createOptionsPanel() {
		includeTextNodesCB = new JCheckBox(GHMessages.RootOptionsPanel_IncludeTextNodes); 
		includeTextNodesCB.setOpaque(false);
		// Preferences are held as strings, and new Boolean(String) is true only for "true" in any
		// case; an unset key takes the given default.
		includeTextNodesCB.setSelected(new Boolean(WorkspacePreferences.getInstance().getPreference("schema.utils.includeTextNodes", "true"))); //$NON-NLS-1$ //$NON-NLS-2$

		includeOptionalCB = new JCheckBox(GHMessages.RootOptionsPanel_IncludeOptionalNodes); 
		includeOptionalCB.setOpaque(false);
		includeOptionalCB.setSelected(new Boolean(WorkspacePreferences.getInstance().getPreference("schema.utils.includeOptionalFields", "false"))); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel panel = new JPanel();
		TableLayout layout = new TableLayout(new double[][]{{3, TableLayout.FILL, 3},{3}});

		panel.setLayout(layout);
		int row = 0;

		if (!alwaysRetainData) {
			retainContentCB = new JCheckBox(GHMessages.RootOptionsPanel_RetainExistingContent); 
			retainContentCB.setOpaque(false);
			retainContentCB.setSelected(applyToRetainLastSetting);

			layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
			// The row just inserted is the last one, so its index is the row count minus one.
			row = layout.getNumRow() -1;
			panel.add(retainContentCB, "1," + row); //$NON-NLS-1$
			layout.insertRow(layout.getNumRow(), 1);
		}
		layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
		row = layout.getNumRow() -1;
		panel.add(includeTextNodesCB, "1," + row); //$NON-NLS-1$
		layout.insertRow(layout.getNumRow(), 1);
		layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
		row = layout.getNumRow() -1;
		panel.add(includeOptionalCB, "1," + row); //$NON-NLS-1$

		// Unlike the earlier rows, this checkbox gets no 1-pixel gap row before it.
		if (showApplyToSimilar) {
			applyToSimilarCB = new JCheckBox(GHMessages.RootOptionsPanel_applyToSimilar);
			applyToSimilarCB.setOpaque(false);
			applyToSimilarCB.setSelected(applyToSimilarLastSetting);

			layout.insertRow(layout.getNumRow(), TableLayout.PREFERRED);
			row = layout.getNumRow() -1;
			panel.add(applyToSimilarCB, "1," + row); //$NON-NLS-1$
		}

		layout.insertRow(layout.getNumRow(), 3);

		return panel;
	}

	/**
	 * One listener serves all checkboxes; the two optional boxes are null-checked because
	 * createOptionsPanel may not have created them.
	 */
	private void addListeners() {
		ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The event source is the panel itself, not the checkbox, so listeners cannot tell
				// which box changed.
				propertiesChangeListener.stateChanged(new ChangeEvent(RootOptionsPanel.this));
			}
		};
		if (retainContentCB != null) {
			retainContentCB.addItemListener(listener);
		}
		if (applyToSimilarCB != null) {
			applyToSimilarCB.addItemListener(listener);
		}
		includeTextNodesCB.addItemListener(listener);
		includeOptionalCB.addItemListener(listener);
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		return expanderEditor == null ? null : new FieldExpanderProperties( expanderEditor.getFieldExpanderProperties());
	}

	/**
	 * Each preference is written only when the checkbox differs from the stored value; with
	 * "false" stored and the optional box ticked, true is written. The static last settings change
	 * only for checkboxes that exist. The editor data is saved last.
	 */
	void saveOptionsState() {
		final Boolean includeOptional = new Boolean(WorkspacePreferences.getInstance().getPreference("schema.utils.includeOptionalFields", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		if (includeOptionalCB.isSelected() != includeOptional.booleanValue()) {
			WorkspacePreferences.getInstance().setPreference("schema.utils.includeOptionalFields", includeOptionalCB.isSelected()); //$NON-NLS-1$
		}

		final Boolean includeTextNodes = new Boolean(WorkspacePreferences.getInstance().getPreference("schema.utils.includeTextNodes", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		if (includeTextNodesCB.isSelected() != includeTextNodes.booleanValue()) {
			WorkspacePreferences.getInstance().setPreference("schema.utils.includeTextNodes", includeTextNodesCB.isSelected()); //$NON-NLS-1$
		}

		if (applyToSimilarCB != null) {
			applyToSimilarLastSetting = applyToSimilarCB.isSelected();
		}
		if (retainContentCB != null) {
			applyToRetainLastSetting = retainContentCB.isSelected();
		}

		saveFieldExpanderProperties();
	}

	/**
	 * returns the message field node settings in this dialog
	 */
	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		com.talnoro.a3.a3utils.MessageFieldNodeSettings baseSettings = null;
		if (messageTree != null) {
			baseSettings = messageTree.getMessageFieldNodeSettings();
		}

		final Boolean anyOrder, ignoreMissing, ignoreAdditional, timeBaseEnabled;
		if (baseSettings == null) {
			final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
			anyOrder = new Boolean(prefs.getPreference("anyOrder")); //$NON-NLS-1$
			ignoreMissing = new Boolean(prefs.getPreference("ignoreNonPresent")); //$NON-NLS-1$
			ignoreAdditional = new Boolean(prefs.getPreference("ignoreExtra")); //$NON-NLS-1$
			timeBaseEnabled = new Boolean(prefs.getPreference("validate.timeBasedFields", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			anyOrder = baseSettings.isAnyOrder();
			ignoreMissing = baseSettings.isIgnoreMissing();
			ignoreAdditional = baseSettings.isIgnoreAdditional();
			timeBaseEnabled = baseSettings.isEnableTimeBasedValidation();
		}

		return new DefaultMessageFieldNodeSettings(includeTextNodesCB.isSelected(), includeOptionalCB.isSelected(), anyOrder, ignoreMissing, ignoreAdditional, timeBaseEnabled);
	}

	/**
	 * Returns true if this panel specifies that the existing content of the field expander should be retained.
	 */
	public boolean isRetainContent() {
		// Reports true when alwaysRetainData left the checkbox uncreated.
		return retainContentCB == null ? true : retainContentCB.isSelected();
	}

	/**
	 * @return whether the apply-to-similar option is shown and selected
	 */
	public boolean isApplyToSimilar() {
		return applyToSimilarCB == null ? false : applyToSimilarCB.isSelected();
	}

	/**
	 * Rebuilds nothing; it only records the type that setFormatter will match against. The early
	 * return needs both an existing expander editor and an equal type, compared null-safely by
	 * ObjectUtils.equals.
	 */
	void setSchemaType(SchemaType schemaType, SchemaTypeDescriptor schemaTypeDescriptor) {
		if (expanderEditor != null && ObjectUtils.equals(schemaType, editorSchemaType)){
			return;
		}

		editorSchemaType = schemaType;
		// This clears all tabs and the shown component, so the formatter pane stays empty until
		// setFormatter runs again.
		disposeEditors();
	}

	/**
	 * <p>
	 * Specifies the formatter ID for the field expander of the currently selected node.
	 * </p><p>
	 * This setting adjusts the formatter property tab(s) to suit the provided formatter, coordinating the creation of
	 * these tabs according to the plugins available on the system.
	 * </p>
	 *
	 * @param formatterId
	 * 		the ID of the formatter that will identify the plugin(s) (if any) with which to create tab(s).
	 */
	public void setFormatter(String formatterId) {
		// Two null ids count as equal. The skip applies only when an expander editor exists, so a
		// formatter with only processor tabs is rebuilt on every call.
		if (expanderEditor != null && ObjectUtils.equals(formatterId, editorFormatterId)){
			return;
		}
		editorFormatterId = formatterId;
		disposeEditors();

		FieldExpanderManager instance = FieldExpanderManager.getInstance();
		// This is null when formatterId is null, and then no expander editor is looked up.
		String fieldExpanderId = getFieldExpanderId(editorSchemaType, editorFormatterId);

		if (fieldExpanderId != null) {
			expanderEditor = instance.getPropertiesEditor(fieldExpanderId);
		}

		if (expanderEditor != null) {
			FieldExpanderProperties fieldExpanderProperties = node.getFieldExpanderProperties();

			// The node's own properties are kept only when their schema source type equals the
			// selected type. A node built for type A, with type B now selected, gets fresh
			// properties from the project's schema provider instead.
			if (!schemaTypeMatches(fieldExpanderProperties, editorSchemaType)) {
				fieldExpanderProperties = instance.createProperties(project.getSchemaProvider(), fieldExpanderId);
			}

			expanderEditor.setFieldExpanderProperties(new FieldExpanderProperties(fieldExpanderProperties));

			final JComponent component = expanderEditor.getComponent();
			if (component != null) {
				// Adds 5 pixels of padding and keeps any existing border inside a compound border
				// rather than replacing it.
				if (component.getBorder() == null) {
					component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				} else {
					component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), component.getBorder()));
				}
				addTab(expanderEditor.getTitle(), component);
				// The change listener is attached only when the editor supplied a component, since
				// otherwise it has no tab.
				expanderEditor.setChangeListener(propertiesChangeListener);
			}
		}

		// Processor tabs need the tree's tag data store, context info and other providers, so none
		// are built without a message tree.
		if (messageTree != null) {
			addProcessorTabs(editorFormatterId);
		}

		// The tab count decides the display: the pane opens when there are tabs, and collapses to
		// show the centred label when there are none.
		if (tabbedPane.getTabCount() > 0) {
			setEditor(tabbedPane);
			formatterPropsPane.collapse(false);
			tabbedPane.repaint();
		} else {
			setEditor(noPropertiesLabel);
			formatterPropsPane.collapse(true);
		}
	}

	/**
	 * Detaches the expander editor's listener so that a replaced editor no longer reaches the
	 * caller. The tab set is emptied, but currentComponent keeps its value until setEditor
	 * replaces it.
	 */
	private void disposeEditors() {
		if (expanderEditor != null) {
			expanderEditor.setChangeListener(null);
			expanderEditor = null;
		}
		nodeProcessorEditor = null;
		soapHeaderEditor = null;
		if (currentComponent != null){
			formatterPropsPane.remove(currentComponent);
		}
		tabbedPane.removeAll();
	}

	/*
	 * Convenience. Determines if the provided FieldExpanderProperties claim
	 * to correspond with the provided SchemaType
	 */
	private static boolean schemaTypeMatches(FieldExpanderProperties props,
			SchemaType schemaType) {
		// Any null along the chain, such as properties without a schema source, counts as a
		// mismatch.
		if (props != null && schemaType != null) {
			SchemaSource source = props.getSchemaSource();
			if (source != null) {
				SchemaType type = source.getType();
				if (type != null) {
					return type.equals(schemaType);
				}
			}
		}

		return false;
	}

	/**
	 * Does not remove an earlier component itself; it relies on disposeEditors having done so
	 * first.
	 */
	private void setEditor(Component editor) {
		formatterPropsPane.add(editor, BorderLayout.CENTER);
		currentComponent = editor;
	}

	/**
	 * True only while the last addProcessorTabs created a SOAP header editor; disposeEditors
	 * clears it.
	 */
	public boolean isSOAP() {
		if (soapHeaderEditor != null){
			return true;
		}
		return false;
	}

	/**
	 * Maps the formatter to its node processor id and reuses the node's own configuration when the
	 * ids match; otherwise it creates a new one. Tabs are appended after the expander tab, with
	 * the SOAP header tab before the processor's parts.
	 */
	private void addProcessorTabs(String formatterId) {

		String nodeProcessorID = NodeFormatterManager.getInstance().getNodeProcessor(formatterId);
		if (nodeProcessorID != null) {
			INodeProcessorConfiguration nodeProcessorConfig = node.getNodeProcessor();
			if (!nodeProcessorMatches(nodeProcessorConfig, nodeProcessorID)) {
				nodeProcessorConfig = NodeProcessorManager.INSTANCE.createNodeProcessorConfiguration(nodeProcessorID);
			}
			if (nodeProcessorConfig != null) {
				// We need to add in the SOAP header and other extensions
				if (SOAPPluginManager.getInstance().getRegisteredIDs().size() > 0) {
					List<String> extensions = nodeProcessorConfig.getExtensionIds();
					for (String extensionID : extensions) {
						NodeProcessorExtension ext = nodeProcessorConfig.getExtension(extensionID);
						if (ext == null) {
							// An extension the configuration lacks is created here, so the header
							// editor always receives an instance.
							ext = NodeProcessorManager.createNodeFormatterExtensionInstance(extensionID);
						}
						if (extensionID.equals("soap.headers")) { //$NON-NLS-1$
							soapHeaderEditor = SOAPPluginManager.getInstance().createEditorInstance(
									"soap.headers", messageTree.getTagDataStore(), node, messageTree.getPostEditProcessor(), messageTree.getSchemaPopupMenuProvider(), messageTree.getFieldEditorProvider(), messageTree //$NON-NLS-1$
									.getQuickTagProvider(), messageTree.getMessageExpansionLevel(), messageTree.getMessageFieldNodeSettings());
							if (soapHeaderEditor != null) {
								soapHeaderEditor.setNodeExtension(ext);
								// The plugin is built only to supply the tab title.
								SOAPHeaderPlugin headerPlugin = new SOAPHeaderPlugin();
								addTab(headerPlugin.getExtensionName(), soapHeaderEditor);
							}
						}
					}
				}

				// The UI factory is looked up by the configuration's own id, which equals
				// nodeProcessorID after the match or creation above.
				NodeProcessorUIFactory nodeProcessorUIFactory = NodeProcessorManager.INSTANCE.getNodeProcessUIFactory(nodeProcessorConfig.getID());
				if (nodeProcessorUIFactory != null) {
					nodeProcessorEditor = nodeProcessorUIFactory.createEditor(messageTree.getTagDataStore(), messageTree.getContextInfo());
					if (nodeProcessorEditor != null) {
						nodeProcessorEditor.setConfiguration(nodeProcessorConfig);
						nodeProcessorEditor.setChangeListener(propertiesChangeListener);
						int componentParts = nodeProcessorEditor.getComponentParts();
						for (int i = 0; i < componentParts; i++) {
							final JComponent component = nodeProcessorEditor.getComponentPart(i);
							// Unlike the expander component, each part's existing border is
							// replaced by the 5-pixel padding.
							component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							addTab(nodeProcessorEditor.getComponentPartName(i), component);
						}
					}
				}
			}
		}
	}

	/*
	 * Convenience. Determines if the provided node processor configuration claims
	 * to correspond with the passed-in node-processor id
	 */
	private static boolean nodeProcessorMatches(INodeProcessorConfiguration nodeProcessorConfig, String nodeProcessorID) {
		// Returns false if either the configuration, the requested id or the configuration's id is
		// null.
		if (nodeProcessorConfig != null && nodeProcessorID != null) {
			String id = nodeProcessorConfig.getID();
			if (id != null) {
				return id.equals(nodeProcessorID);
			}
		}

		return false;
	}

	/**
	 * Every tab is wrapped in its own scroll pane, so a tall editor scrolls within the tab.
	 */
	private void addTab(String title, JComponent component) {
		tabbedPane.addTab(title, new JScrollPane(component));
	}

	/**
	 * Convenience. Retrieves the field expander id registered for the given
	 * formatter, or null if no formatter id is given. The schema type is not
	 * used.
	 */
	private static String getFieldExpanderId(SchemaType schemaType, String formatterID) {
		if (formatterID != null) {
			NodeFormatterManager instance = NodeFormatterManager.getInstance();
			return instance.getFieldExpanderID(formatterID);
		}
		return null;
	}

	/**
	 * returns the node processor configuration represented within the data
	 * populated in the node processor editor and SOAP header editor currently
	 * displayed by this panel.
	 * <p>
	 * If no processor editor is currently present, this method returns null.
	 * </p>
	 */
	@Override
	public INodeProcessorConfiguration getNodeProcessorConfig() {
		if (nodeProcessorEditor != null) {
			// This is the processor editor's own configuration object; the SOAP header editor's
			// extension is added to it on each call.
			INodeProcessorConfiguration config = nodeProcessorEditor.getConfiguration();
			// Add the SOAP header extension, if any
			if (soapHeaderEditor != null) {
				NodeProcessorExtension ext = soapHeaderEditor.getNodeExtension();
				if (ext != null) {
					config.addNodeProcessorExtension(ext);
				}
			}
			return config;
		}

		return null;
	}

	/**
	 * Restores the last saved field expander properties and node processor
	 * configuration from the preferences into the current editors.
	 *
	 * Note that this call will not load the data into the message field node
	 * being edited.
	 */
	void restoreFieldExpanderProperties() {
		if (expanderEditor != null) {
			FieldExpanderProperties fieldExpanderProperties = expanderEditor.getFieldExpanderProperties();
			if (fieldExpanderProperties != null) {
				String propsStr = SchemaSelectionPanel.getPreferencesNode().get(FIELD_EXPANDER_PROPS_KEY, null);
				if (propsStr != null) {
					SimpleXMLConfig config = new SimpleXMLConfig();
					try {
						config.load(propsStr);
						fieldExpanderProperties.loadFrom(config);
						expanderEditor.setFieldExpanderProperties(fieldExpanderProperties);
					} catch (GHException e) {
						LoggerFactory.getLogger(RootOptionsPanel.class.getName()).log(Level.DEBUG, e, e.getLocalizedMessage());
					}
				}
			}
		}

		if (nodeProcessorEditor != null) {
			String propsStr = null;
			try {
				// A read failure is logged, and propsStr stays null, so nothing is restored.
				propsStr = PrefBigString.getBigString(SchemaSelectionPanel.getPreferencesNode(), NODE_PROCESSOR_CONFIG_KEY);
			} catch (BackingStoreException e1) {
				LoggerFactory.getLogger(RootOptionsPanel.class.getName()).log(Level.DEBUG, e1, e1.getLocalizedMessage());
			}
			if (propsStr != null) {
				SimpleXMLConfig config = new SimpleXMLConfig();
				try {
					config.load(propsStr);
					String npeId = config.getString("id", null); //$NON-NLS-1$
					if (npeId != null) {
						// Never null here, since nodeProcessorEditor is set. A stored id of X
						// against a current id of Y means the stored data is ignored.
						INodeProcessorConfiguration nodeProcessorConfig = getNodeProcessorConfig();
						if (npeId.equals(nodeProcessorConfig.getID())) {
							// restoreNodeProcessorConfig first removes every extension, the SOAP
							// header one included, and then rebuilds them only from the stored
							// data.
							restoreNodeProcessorConfig(config, nodeProcessorConfig);
							nodeProcessorEditor.setConfiguration(nodeProcessorConfig);
						}
					}
				} catch (GHException e) {
					LoggerFactory.getLogger(RootOptionsPanel.class.getName()).log(Level.ERROR, e, GHMessages.RootOptionsPanel_FailedToRestoreNPC);
				}
			}
		}
	}

	/**
	 * Stores the current field expander properties and node processor
	 * configuration in the preferences.
	 */
	private void saveFieldExpanderProperties() {
		if (expanderEditor != null) {
			FieldExpanderProperties fieldExpanderProperties = expanderEditor.getFieldExpanderProperties();
			if (fieldExpanderProperties != null) {
				Config config = new SimpleXMLConfig();
				fieldExpanderProperties.saveTo(config);
				// An empty config is not written, so any earlier stored value stays in place.
				if (config.isNotEmpty()) {
					SchemaSelectionPanel.getPreferencesNode().put(FIELD_EXPANDER_PROPS_KEY, config.toString());
				}
			}
		}

		saveNodeProcessorConfig();
	}

	/**
	 * Writes a nodeProcessor element with the processor id and one extension child per extension,
	 * each holding id, enabled and its saved state as a nested child. This is the layout
	 * restoreNodeProcessorConfig reads. Nothing is written when there is no processor editor.
	 */
	private void saveNodeProcessorConfig() {
		@SuppressWarnings("deprecation")
		INodeProcessorConfiguration nodeProcessorConfig = getNodeProcessorConfig();
		if (nodeProcessorConfig != null) {
			Config config = new SimpleXMLConfig("nodeProcessor"); //$NON-NLS-1$
			config.set("id", nodeProcessorConfig.getID()); //$NON-NLS-1$

			for (String extensionID : nodeProcessorConfig.getExtensionIds()) {
				NodeProcessorExtension extension = nodeProcessorConfig.getExtension(extensionID);
				Config extensionChild = config.createNew("extension"); //$NON-NLS-1$
				extensionChild.set("id", extension.getID()); //$NON-NLS-1$
				extensionChild.set("enabled", extension.isEnabled()); //$NON-NLS-1$
				extensionChild.addChild(extension.saveState());
				config.addChild(extensionChild);
			}
			try {
				PrefBigString.putBigString(SchemaSelectionPanel.getPreferencesNode(), NODE_PROCESSOR_CONFIG_KEY, config.toString());
			} catch (BackingStoreException e) {
				// A write failure is only logged at DEBUG level, and the earlier stored value
				// remains.
				LoggerFactory.getLogger(RootOptionsPanel.class.getName()).log(Level.DEBUG, e, e.getLocalizedMessage());
			}
		}
	}

	/*
	 * Repopulates <code>target</code> using data from <code>source</code>.
	 * This configuration will clear any extensions from <code>target</code>
	 * before restoring the extensions stored in <code>source</code>
	 */
	private static void restoreNodeProcessorConfig(Config source,
			INodeProcessorConfiguration target) {
		// clear current extensions so we can restore them
		for (String extensionID : target.getExtensionIds()) {
			NodeProcessorExtension extension = target.getExtension(extensionID);

			target.removeNodeProcessorExtension(extension);
		}

		for (Config extension : source.getChildren()) {
			// A missing enabled flag defaults to true, and a child without an id is skipped; only
			// the first nested child is used as the extension's saved state.
			boolean enabled = extension.getBoolean("enabled", true); //$NON-NLS-1$
			String extensionID = extension.getString("id", null); //$NON-NLS-1$
			if (extensionID != null) {
				NodeProcessorExtension ext = NodeProcessorManager.createNodeFormatterExtensionInstance(extensionID);
				ext.setEnabled(enabled);
				Iterator<Config> eChildren = extension.getChildren().iterator();
				if (eChildren.hasNext()) {
					ext.restoreState(eChildren.next());
				}
				target.addNodeProcessorExtension(ext);
			}
		}
	}

	@Override
	public String getFormatterId(){
		return editorFormatterId;
	}
}
