/*
 * Edits a payload's schema, root and node formatter through a row of Swing controls, and rebuilds
 * the nested child payloads that the chosen node formatter reports for that schema root. The
 * static helpers flatten top-level payloads and their nested children into one list with null
 * separators. They then lay each payload's seven components out on a TableLayout grid, one row per
 * payload. Browse opens a schema wizard whose apply callback writes the formatter, schema, root
 * and processor back, then calls refresh and buildAllState; Clear resets to the empty payload;
 * Properties opens a read-only message tree whose accepted result becomes the header. Dirty
 * notifications need addChangeListeners to have run first, and that change support is handed to
 * every child that refresh creates.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.PropertiesDialog;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeformatters.api.SchemaPayloadMediator;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.component.model.MessageExchangePatternPanel.OnePageSelectSchema;
import com.talnoro.ghTester.component.model.MessageExchangePatternPanel.SinglePagePanelProvider;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditSchemaPopupProvider;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.schema.wizard.SchemaWizard;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.SchemaRootUtils;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagFrameProviders;
import com.talnoro.type.Type;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.NullWizardPanel;
import com.talnoro.wizard.WizardDialog;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Allows a sophisticated editing of one or more {@link EditablePayload
 * payload nodes}. Each {@link EditablePayload that is added} to this may itself
 * have child payloads which can be edited. For a full list see
 * {@link #getFlattenedPayloads(EditorPayload[])}.
 */
abstract class EditorPayload extends EditablePayload {

	/**
	 * Opens the schema wizard seeded with this payload's current formatter, schema and root; the
	 * choices come back through SchemaWizardSettingsRecord, not from the dialog.
	 */
	private class BrowseAction extends AbstractAction {
		public BrowseAction() {
			super(GHMessages.MessageExchangePatternPanel_browse);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SinglePagePanelProvider panelProvider =
					createProvider(getCompileType());
			SchemaWizardSettingsRecord record =
					new SchemaWizardSettingsRecord();

			String nodeFormatterID = getNodeFormatter();
			String schemaName = getSchema();
			String rootID = getRoot();

			// With no schema chosen yet, the provider's fixed schema ID preselects one in the
			// wizard.
			if (schemaName == null) {
				schemaName = panelProvider.getFixedSchemaID();
			}

			SchemaWizard wizard =
					new SchemaWizard(WorkspacePreferences.getInstance(),
							panelProvider, nodeFormatterID, schemaName, rootID,
							record);

			WizardDialog dialog =
					new WizardDialog((Component) e.getSource(),
							GHMessages.MessageExchangePatternPanel_selectSchema,
							wizard);

			// Enlarges the dialog beyond its packed size to 1.75 times the width and twice the
			// height; a preferred 400 by 300 becomes 700 by 600.
			Dimension d =
					new Dimension((int) (dialog.getPreferredSize().getWidth() * 1.75),
							(int) (dialog.getPreferredSize().getHeight() * 2));
			dialog.setSize(d);
			GeneralGUIUtils.centreOnScreen(dialog);
			dialog.setVisible(true);
		}
	}

	private class ClearAction extends AbstractAction {
		public ClearAction() {
			super(GHMessages.MessageExchangePatternPanel_clear);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Resets this payload to the empty payload, then lets buildAllState rebuild content
			// from the external state.
			copyOf(MEPProperties.Payload.NONE);
			buildAllState();
		}
	}

	/**
	 * Shows the chosen schema root as a read-only message tree in a properties dialog; if the user
	 * confirms, the edited tree becomes this payload's header.
	 */
	private class PropertiesAction extends AbstractAction {
		final SchemaProvider schemaProvider;

		public PropertiesAction(SchemaProvider schemaProvider) {
			super(GHMessages.MessageExchangePatternPanel_properties);
			this.schemaProvider = schemaProvider;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			String schemaRootID = getRoot();
			String schemaName = getSchema();
			String nodeFormatter = getNodeFormatter();

			INodeProcessorConfiguration nodeProcessor = getNodeProcessor();

			// Nothing is shown when there is no schema, or when the schema or the root ID cannot
			// be found.
			if (schemaName != null) {
				Schema schema = schemaProvider.getSchema(schemaName);
				Root root = schema == null ? null
						: schema.getRoots().getChild(schemaRootID);
				if (root != null) {
					try {

						// Builds a fresh message tree for the root with every node setting enabled
						// and groups included.
						MessageFieldNode body =
								MessageFieldNodeFactory.createNodeFromRoot(
										schemaProvider, MessageFieldNodes.create(), schema, root,
										new DefaultMessageFieldNodeSettings(true,
												true, true, true, true, true),
										MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);

						String fieldExpanderId =
								NodeFormatterManager.getInstance().getFieldExpanderID(
										nodeFormatter);

						body.setFieldExpanderProperties(new FieldExpanderProperties(
								schemaProvider, fieldExpanderId));
						body.setNodeFormatter(nodeFormatter);

						String processorID =
								NodeFormatterManager.getInstance().getNodeProcessor(
										nodeFormatter);
						// An already configured processor wins; only when none is set is a
						// configuration created from the formatter's processor ID, and a null ID
						// leaves the body without one.
						if (nodeProcessor == null && processorID != null) {
							nodeProcessor =
									NodeProcessorManager.INSTANCE.createNodeProcessorConfiguration(processorID);
						}
						body.setNodeProcessor(nodeProcessor);

						AuthenticationManager am = AuthenticationManager.getInstance();
						MessageTree tree =
								createMessageTree((Component) event.getSource(), project, body, am);
						// The cast below holds because createMessageTree always installs a
						// LocalFieldEditorProvider; repointing its parent to the dialog makes tag
						// frames open over the dialog instead of over the clicked button.
						PropertiesDialog dialog =
								new PropertiesDialog(tree, body, new DefaultTagDataStore(), am);

						((LocalFieldEditorProvider) tree.getFieldEditorProvider()).setParent(dialog);

						dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
						dialog.pack();
						// Caps the packed size at 800 wide and 600 high; a packed 1000 by 450
						// becomes 800 by 450.
						Dimension size = dialog.getSize();
						if (size.height > 600) {
							size.height = 600;
						}
						if (size.width > 800) {
							size.width = 800;
						}
						dialog.setSize(size);
						GeneralGUIUtils.centreOnParent(dialog, tree.getTopLevelAncestor());
						dialog.setVisible(true);
						// Only a confirmed dialog updates the header, which also adopts the body's
						// node processor and marks the editor dirty.
						if (!dialog.wasCancelled()) {
							setHeader(body);
						}

					} catch (Exception e) {
						// Any failure while building or showing the tree is printed, and the
						// header stays unchanged.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Keeps the raw root ID while displaying its rendered form, so getRoot returns the ID and not
	 * the visible text.
	 */
	private class RootTextField extends JTextField {
		private String rootId;

		public String getRootId() {
			return this.rootId;
		}

		@Override
		public void setText(String t) {
			rootId = t;

			// The rendering depends on the current schema, so the schema must be set before the
			// root for the display to match.
			String rootDisplayString =
					SchemaRootUtils.getRootRenderingString(getSchema(), t);

			super.setText(rootDisplayString);
			super.setToolTipText(rootDisplayString);
		}
	}

	/**
	 * Receives the wizard's result; setSchema runs before setRoot so the root field renders
	 * against the new schema, and refresh rebuilds nested payloads before buildAllState runs.
	 */
	private class SchemaWizardSettingsRecord implements
	ISchemaWizardApplyAction {

		@Override
		public boolean apply(IProgressMonitor monitor, Component parent,
				ApplyFormatterToNodeParameter format,
				SchemaProperties schemaProperties,
				Boolean forceRetainData, boolean applyToSimilar) {

			setNodeFormatter(format.getNodeFormatterID());
			setSchema(format.getSchemaName());
			setRoot(format.getRootID());
			setNodeProcessor(format.getNodeProcessorConfiguration());
			refresh(format.getSchemaProvider());
			buildAllState();
			return true;
		}
	}

	/**
	 * Places one grid row per non-null payload, with components in odd columns. A top-level
	 * payload's first component spans columns 0 and 1 so it starts at the left edge. Nested
	 * payloads start at column 1, indented by the 10-pixel column 0.
	 */
	private static void addAllComponents(JComponent target,
			List<EditorPayload> lines) {

		double[][] schemaPanelSize =
				new double[][] {
				new double[] { 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 5,
					TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5,
					TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, getRows(lines) };

		target.setLayout(new TableLayout(schemaPanelSize));

		boolean indent = false;
		int row = 0;

		for (EditorPayload p : lines) {
			// A null separator marks the start of the next top-level payload, so its first
			// component is left aligned again.
			if (p == null) {
				indent = false;
				continue;
			}

			int column = 0;
			for (JComponent child : p.getComponents()) {
				String binding;

				if (indent) {
					// Components use even grid rows, leaving the odd rows from getRows as gaps;
					// the third component of the second payload row binds to "5,2".
					binding = Integer.toString(2 * column + 1) + "," + (2 * row);
				} else {
					binding = "0," + (2 * row) + "," + 1 + "," + (2 * row);

					indent = true;
				}
				target.add(child, binding);
				++column;
			}
			++row;
		}
	}

	/**
	 * Gives each payload a preferred-height row followed by a 5-pixel gap, widens that gap to 10
	 * before a null separator, and drops the trailing gap. For [A, A1, null, B] this yields [-2,
	 * 5, -2, 10, -2], where -2 is TableLayout.PREFERRED.
	 */
	private static double[] getRows(List<EditorPayload> lines) {
		double[] slots = new double[2 * lines.size()];

		int i = 0;
		for (EditorPayload line : lines) {
			if (line != null) {
				slots[i] = -2;
				i++;

				slots[i] = 5;
				i++;

			} else if (i > 0) {
				slots[i - 1] = 10;
			}
		}

		return Arrays.copyOf(slots, i - 1);
	}

	/**
	 * Returns a snapshot of the map and empties the original, so the caller can rebuild it from
	 * scratch while keeping the old entries.
	 */
	private static <K, V> Map<K, V> copyFrom(Map<K, V> m) {
		Map<K, V> copy = new HashMap<K, V>(m);
		m.clear();
		return copy;
	}

	/**
	 * Builds a non-editable message tree over the node, expanded ten levels deep, whose field
	 * editors come from LocalFieldEditorProvider; the authentication manager is published in the
	 * shared info map under "authenticationManager".
	 */
	private static MessageTree createMessageTree(Component parent, Project project, MessageFieldNode root, AuthenticationManager am) {
		DefaultTagDataStore store =
				new DefaultTagDataStore();
		ObservableMap info =
				new ObservableMap();

		info.put("authenticationManager", am);

		MessageExpansionLevel expansionLevel =
				new MessageExpansionLevel() {

			@Override
			public int getDepth() {
				return 10;
			}
		};

		MessageFieldNodeSettings mfnSettings =
				new DefaultMessageFieldNodeSettings(true, true, true,
						true, true, true);
		SchemaPopupMenuProvider spmProvider = new EditSchemaPopupProvider(project);
		MessageTree tree =
				new MessageTree(new MessageModel(root, store),
						new LocalFieldEditorProvider(parent, root, store, info),
						PostEditProcessor.NONE,
						info, store, spmProvider, null, null, mfnSettings, expansionLevel, null);
		tree.setRenderMode(MessageTreeValidateRenderer.RenderMode.DEFAULT);
		tree.setEdit(false);
		tree.setAllowTreeValueEditing(false);

		SimpleMessageTreeView view =
				new SimpleMessageTreeView();
		tree.setVisibleColumns(view.getColumns(false));

		return tree;
	}

	/**
	 * Only the "schema.details.panel" ID yields a real schema selection page; every other panel ID
	 * gets an empty NullWizardPanel.
	 */
	static SinglePagePanelProvider createRootSelectionPanel(
			final Project project, final SchemaFilterParameter filter) {

		return new SinglePagePanelProvider() {

			@Override
			public WizardPanel createNewPanel(String wizardPanelId) {
				if ("schema.details.panel".equals(wizardPanelId)) {
					return new OnePageSelectSchema(project, UserProfile.getInstance(), filter);
				} else {
					return new NullWizardPanel();
				}
			}
		};
	}

	/**
	 * Lists each payload followed depth-first by its nested payloads, with a null between
	 * consecutive top-level payloads but none before the first; [A with child A1, B] yields [A,
	 * A1, null, B].
	 */
	static List<EditorPayload> getFlattenedPayloads(EditorPayload[] payload) {
		List<EditorPayload> lines = new ArrayList<>();

		for (EditorPayload p : payload) {
			if (!lines.isEmpty()) {
				lines.add(null);
			}

			addAll(lines, p);
		}
		return lines;
	}

	private static void addAll(List<EditorPayload> lines, EditorPayload payload) {
		lines.add(payload);

		for (MEPProperties.Payload nest : payload.getNested().values()) {
			// Every nested payload is expected to be an EditorPayload, as those put in by refresh
			// are.
			addAll(lines, (EditorPayload) nest);
		}
	}

	/**
	 * Creates a new editor which can manipulate all schema properties for each
	 * {@link EditorPayload payload}
	 * 
	 * @param payloads
	 *            the payloads to edit
	 * 
	 * @return a configurated UI Component
	 */
	static JComponent newEditor(List<EditorPayload> payloads) {
		JPanel schemaPanel =
				new JPanel();
		schemaPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageExchangePatternPanel_schema));

		addAllComponents(schemaPanel, payloads);
		return schemaPanel;
	}

	/**
	 * Assumes that the UI {@link EditorPayload payloads} have changed.
	 */
	static void refreshEditor(JComponent schema, List<EditorPayload> payloads) {
		// Components are removed and re-added because the grid's rows depend on the list;
		// revalidate and repaint make Swing lay out and draw the new grid.
		schema.removeAll();
		addAllComponents(schema, payloads);
		schema.revalidate();
		schema.repaint();
	}

	private final JLabel label = new JLabel();
	private INodeProcessorConfiguration processor;
	private final Project project;

	private final RootTextField root;
	private final ResourceLabel schema;

	/**
	 * Kept in its own field so canEnable can single this button out.
	 */
	private final JButton properties;
	/**
	 * The fixed order matches the grid columns: label, schema, root caption, root field, then the
	 * browse, clear and properties buttons.
	 */
	private final List<JComponent> components;

	/**
	 * Null until addChangeListeners runs, and passed on to every child created by newPayload.
	 */
	private MessagingOperationEditorPropertyChangeSupport changeSupport;

	/**
	 * The message tree last accepted in the properties dialog.
	 */
	private MessageFieldNode header;

	EditorPayload(Project project) {
		this.project = project;
		schema = new ResourceLabel(project);
		properties = new JButton(new PropertiesAction(project.getSchemaProvider()));

		schema.setErroring(false);
		schema.setRenderingMode(SchemaRenderingStrategy.INSTANCE);

		root = new RootTextField();
		root.setEditable(false);

		components =
				Arrays.asList(label, schema,
						new JLabel(GHMessages.MessageExchangePatternPanel_root), root,
						new JButton(new BrowseAction()),
						new JButton(new ClearAction()),
						properties);

	}

	void addChangeListeners(
			final MessagingOperationEditorPropertyChangeSupport changeSupport) {
		this.changeSupport = changeSupport;

		// Selecting a schema reports both the schema change and a dirty state.
		schema.addPropertyChangeListener(
				"resourceSelected",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// call schemaChanged as the schema has changed now
						changeSupport.fireSchemaChanged((String) evt
								.getOldValue(), (String) evt.getNewValue());
						changeSupport.fireDirtyPropertyChange();
					}
				});

		// Any edit to the root field, including a programmatic setRoot, marks the editor dirty.
		root.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				changeSupport.fireDirtyPropertyChange();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				changeSupport.fireDirtyPropertyChange();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changeSupport.fireDirtyPropertyChange();
			}
		});
	}

	/**
	 * Rebuilds the content of this payload from some external store of state.
	 */
	public abstract void buildAllState();

	/**
	 * The properties button needs a schema and either a configured node processor or a processor
	 * factory for the formatter; every other component follows the enabled flag alone.
	 */
	private boolean canEnable(JComponent component) {
		if (component != properties) {
			return true;
		}

		boolean enable = getSchema() != null;

		if (enable) {
			enable =
					getNodeProcessor() != null
					|| NodeProcessorManager.getInstance().getNodeProcessorFactory(
							getNodeFormatter()) != null;
		}

		return enable;
	}

	/**
	 * @param filter
	 *            the value that will be used to filter the schemas shown to the
	 *            user
	 * 
	 * @return a configuration to let the user select the "root"
	 */
	protected abstract SinglePagePanelProvider createProvider(SchemaFilterParameter filter);

	protected abstract SchemaFilterParameter getCompileType();

	public Collection<JComponent> getComponents() {
		return components;
	}

	public MessageFieldNode getHeader() {
		return header;
	}

	INodeProcessorConfiguration getNodeProcessor() {
		return this.processor;
	}

	@Override
	public String getRoot() {
		return root.getRootId();
	}

	@Override
	public String getSchema() {
		return schema.getResourceID();
	}

	private EditorPayload newPayload(final SchemaPayloadMediator mediator) {
		// The child delegates buildAllState to this parent, so Clear or Browse in a nested row
		// rebuilds from the parent's state; its schema filter comes from the mediator's compile
		// type.
		EditorPayload newChild = new EditorPayload(this.project) {

			@Override
			public void buildAllState() {
				EditorPayload.this.buildAllState();
			}

			@Override
			protected SinglePagePanelProvider createProvider(
					SchemaFilterParameter filter) {
				return createRootSelectionPanel(EditorPayload.this.project, filter);
			}

			@Override
			protected SchemaFilterParameter getCompileType() {
				return SchemaFilterParameter.forCompileType(mediator.getCompileType());
			}
		};

		newChild.addChangeListeners(changeSupport);
		newChild.setLabel(mediator.getDisplayName());
		return newChild;
	}

	/**
	 * Snapshots and clears the nested payloads first, so children no longer offered by the schema
	 * root disappear.
	 */
	public void refresh(SchemaProvider schemaProvider) {
		refresh(schemaProvider, copyFrom(getNested()));
	}

	/**
	 * Refresh's the state of this payload.
	 * 
	 * @param schemaProvider
	 *            the provided for the project used to create the basis of
	 *            refreshed state
	 * @param savedChildren
	 *            the
	 *            {@link EditorPayload#getNested() nested payloads} which hold
	 *            potentially valid payload data.
	 */
	private void refresh(SchemaProvider schemaProvider, Map<String, com.talnoro.ghTester.component.model.MEPProperties.Payload> savedChildren) {
		// Each early return keeps whatever nested payloads are present; coming from the public
		// refresh that is none, because they were cleared first.
		SchemaFilterParameter schemafltr = getCompileType();
		if (schemafltr == null) {
			return;
		}
		Type compileType = schemafltr.getType();
		if (getSchema() == null || getRoot() == null
				|| getNodeFormatter() == null || compileType == null) {
			return;
		}

		NodeFormatterFeature feature =
				NodeFormatterManager.getInstance().getNodeFormatterFeature(
						getNodeFormatter());
		if (feature == null) {
			return;
		}

		Schema schema = schemaProvider.getSchema(getSchema());
		if (schema == null) {
			return;
		}

		Root root = schema.getRoots().getChild(getRoot());
		// A root that cannot compile to the required type resets the payload to empty.
		if (!feature.isRootCompilableTo(schema, root,
				Collections.singleton(compileType))) {
			copyOf(MEPProperties.Payload.NONE);
			return;
		}

		Map<String, SchemaPayloadMediator> mediators =
				feature.getSchemaPayloadMediatorsFor(schema, root, compileType);

		// Creates one child per mediator key. A saved child under the same key has its settings
		// copied in and is refreshed recursively against its own saved children. Saved children
		// under other keys are dropped.
		for (Map.Entry<String, SchemaPayloadMediator> entry : mediators.entrySet()) {
			EditorPayload newChild = newPayload(entry.getValue());
			getNested().put(entry.getKey(), newChild);

			MEPProperties.Payload savedChild = savedChildren.remove(entry.getKey());
			if (savedChild != null) {
				// The saved child's nested map is taken and emptied before copyOf, so the
				// grandchildren are rebuilt by the recursive refresh and not carried over as they
				// were.
				Map<String, MEPProperties.Payload> backupChildren = copyFrom(savedChild.getNested());
				newChild.copyOf(savedChild);
				newChild.refresh(schemaProvider, backupChildren);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		for (JComponent component : components) {
			component.setEnabled(enabled && canEnable(component));
		}
	}

	/**
	 * Adopts the node's processor, or clears it for null, so the next properties dialog reuses it.
	 */
	void setHeader(MessageFieldNode node) {
		setNodeProcessor(node == null ? null : node.getNodeProcessor());

		this.header = node;

		if (changeSupport != null) {
			changeSupport.fireDirtyPropertyChange();
		}
	}

	public void setLabel(String label) {
		this.label.setText(label);
	}

	private void setNodeProcessor(INodeProcessorConfiguration processor) {
		this.processor = processor;
	}

	@Override
	public void setRoot(String root) {
		this.root.setText(root);
	}

	@Override
	public void setSchema(String schema) {
		this.schema.setResourceID(schema);
	}

	/**
	 * Supplies field editors for the properties tree; parent is mutable because the dialog that
	 * should own tag frames exists only after the tree is built.
	 */
	private static final class LocalFieldEditorProvider implements
	FieldEditorProvider {
		private Component parent;
		private final MessageFieldNode root;
		private final DefaultTagDataStore store;
		private final ObservableMap info;

		public LocalFieldEditorProvider(Component parent,
				MessageFieldNode root,
				DefaultTagDataStore store,
				ObservableMap info) {
			this.parent = parent;
			this.root = root;
			this.store = store;
			this.info = info;
		}

		public void setParent(Component parent) {
			this.parent = parent;
		}

		@Override
		public FieldEditor createFieldEditor() {
			// Each call builds a new editor that offers only value field actions.
			return new DefaultFieldEditor(UserProfile.getInstance(), store,
					new DefaultTypeMediator(info),
					new DefaultFieldActionTypeMediator(root),
					TagFrameProviders.create(parent, store, UserProfile.getInstance()), null, null,
					new FieldActionCategory[] { FieldActionCategory.VALUE });
		}
	}
}
