/*
 * Lets the user pick a schema type, schema and root for a cloned message field node, with a root
 * selector stacked above an options panel on the left and a preview panel on the right. At
 * construction it restores a selection from the node's field expander properties, else from the
 * last root saved in user preferences, else the default schema type. Root selection events update
 * the options and preview, and option changes refresh the preview unless propsUpdateEnabled is
 * cleared during programmatic selection. applySelectionToNode passes the chosen root, the options
 * and, for SOAP, WSDL-derived properties to the wrapped apply action, and savePanelState stores
 * the divider positions and the last root.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.ui.SchemaTypeSelectionListener;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProviderEvent;
import com.talnoro.schema.SchemaProviderListener;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.mapping.PathResolverExpanderHint;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A panel that allows users to select a schema type, schema and root and associates this selection with a message field node.
 * The last selected root is remembered in the user preferences so that it persists across sessions.
 */
public class SchemaSelectionPanel
extends JPanel
implements SchemaTypeSelectionListener, RootSelectorTreePanel.SchemaRootSelectionListener
{
	private static final String KEY_NAME = "SchemaSelectionPanel";

	/**
	 * vertLocationKey stores the divider of vertSplitPane, which places its panels side by side;
	 * horzLocationKey stores the divider of horzSplitPane, which stacks them.
	 */
	private static final String vertLocationKey = ComponentSerialiser.createPropertyKey(KEY_NAME, "verticalSplitPaneLocation");
	private static final String horzLocationKey = ComponentSerialiser.createPropertyKey(KEY_NAME, "horizontalSplitPaneLocation");

	/**
	 * Preference keys for the last applied root. savePanelState sets PREF_HAS_PREVIOUS only after
	 * writing the other four, so selectProperRoot consults the saved root only once a save has
	 * happened.
	 */
	private static final String PREF_HAS_PREVIOUS = "has-previous";
	private static final String PREF_SCHEMA_NAME = "schema-name";
	private static final String PREF_ROOT_ID = "root-id";
	private static final String PREF_SCHEMATYPE_TEXT = "schematype-text";
	private static final String PREF_SCHEMATYPE_DISPLAYNAME = "schematype-display-name";

	/**
	 * Property names that createWSDLSchemaProperties looks up in a schema's properties; each
	 * lookup also has to match a source category.
	 */
	private static final String SERVICE_PORT_NAME_PROPERTY = "service:portName";
	private static final String PORT_BINDING_PROP = "port:portBinding";
	private static final String PORT_ADDRESS_PROP = "port:address";
	private static final String SOAP_ACTON_PROP = "operation:SoapAction";
	private static final String SOAP_VERSION_PROP = "operation:SOAP Version";
	private static final String SOAP_USE_AND_ENCODING_PROP = "operation:StyleUseAndEncoding";
	private static final String SOAP_CONETENT_TYPE_PROP = "operation:Content-Type";
	private static final String SOAP_NAMESPACE_URI_PROP = "operation:namespaceURI";


	private final Project project;
	/**
	 * Holds the result of node.cloneNode() rather than the node passed in; the options panel, the
	 * preview panel and the root lookup all read this one.
	 */
	private final MessageFieldNode node;
	/**
	 * Wraps the caller's apply action; see the constructor.
	 */
	private final ISchemaWizardApplyAction applyAction;

	private RootSelectorPanel rootSelector;
	private RootOptionsPanel options;
	private PreviewPanel preview;

	private JSplitPane vertSplitPane;
	private JSplitPane horzSplitPane;

	/**
	 * Schema type, schema name and root ID of the current root, or null when no root is selected;
	 * while it is null, applySelectionToNode returns false and savePanelState skips saving the
	 * root.
	 */
	private RootSelectionInfo selectedRoot;

	/**
	 * Given to the options panel, so every change there refreshes the preview through
	 * updatePreview, which ignores the change while propsUpdateEnabled is false.
	 */
	private final ChangeListener propertiesChangeListener =  new ChangeListener()
	{
		@Override
		public void stateChanged(ChangeEvent e)
		{
			updatePreview();
		}
	};

	/**
	 * Cleared around programmatic selection so that option changes fired during it do not each
	 * refresh the preview; every method that clears it sets it back to true in a finally block.
	 */
	private boolean propsUpdateEnabled = true;

	/**
	 * Constructor
	 * @param parent the parent window for this dialog
	 * @param project the project to use
	 * @param filter a filter object to control what is seen in teh schema library
	 * @param messageTree the message tree that the message was selected from.
	 * @param node the message field node whose formatter, values or structure will be changed.
	 * @param apply the apply action that will be performed on the node when the "apply" button is clicked on.
	 * @param alwaysRetainData the data is always retained upon transformation; cannot be overridden by the user.
	 * @param showApplyToSimilar display the "Apply to Similar Fields" check box
	 * @param validRootSelectedListener a listener that will be notified when the UI changes in such a way that it is known that the
	 *            user has or has not selected a valid root.
	 */
	public SchemaSelectionPanel(
			final Window parent,
			final Project project,
			final SchemaFilterParameter filter,
			final MessageTree messageTree,
			final MessageFieldNode node,
			final ISchemaWizardApplyAction apply,
			final boolean alwaysRetainData,
			final boolean showApplyToSimilar,
			final PropertyChangeListener validRootSelectedListener,
			final Envelope<MessageFieldNode> message)
	{
		super(new BorderLayout());

		this.project = project;
		this.node = node.cloneNode();

		// The wrapper sets an expander hint that resolves paths against the preview's root node
		// and then delegates to the caller's action. The lambda reads the preview field, which
		// initUI assigns later in this constructor.
		applyAction = new ISchemaWizardApplyAction()
		{
			@Override
			public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar)
			{
				// If the expander cannot build a path resolver it throws
				// UnsupportedOperationException, and the hint becomes null.
				format.expanderHint(expander -> {
					try
					{
						return new PathResolverExpanderHint( expander.newPathResolver( preview.getRootNode() ) );
					}
					catch ( final UnsupportedOperationException e )
					{
						return null;
					}
				});
				return apply.apply(monitor, parent, format, schemaProperties, forceRetainData, applyToSimilar);
			}
		};

		// Listeners are attached only after all panels exist, and the initial root is chosen last,
		// so any selection events it causes reach the listeners that setupListeners registers.
		initUI(parent, project, filter, messageTree, alwaysRetainData, showApplyToSimilar, validRootSelectedListener, message);
		setupListeners();

		selectProperRoot();
	}

	/**
	 * Choose a root appropriately from the node.
	 */
	private void selectProperRoot()
	{
		// The order of preference is the node's own field expander properties, then the root saved
		// in preferences, then the default schema type.
		try
		{
			this.propsUpdateEnabled = false;
			if(node.getFieldExpanderProperties() != null)
			{
				selectRootFromNode();
			}
			else if ( getPreferencesNode().getBoolean( PREF_HAS_PREVIOUS, false ) )
			{
				selectRootFromPrevious();
			}
			else
			{
				rootSelector.selectDefaultSchemaType();
			}
		}
		finally
		{
			this.propsUpdateEnabled = true;
		}

	}

	/**
	 * Restores the schema type, schema and root recorded in the node's field expander properties.
	 * When that root is null but the node is expanded and has children, the ID of the first
	 * child's associated definition is used instead. If any part is missing, or
	 * setSelectedSchemaRoot returns false, it falls back to selectRootFromPrevious.
	 */
	private void selectRootFromNode()
	{
		try
		{
			this.propsUpdateEnabled = false;
			final FieldExpanderProperties fieldExpanderProperties = node.getFieldExpanderProperties();
			if(fieldExpanderProperties != null)
			{
				final SchemaSource source = fieldExpanderProperties.getSchemaSource();
				final Schema schema = fieldExpanderProperties.getSchema();
				if(source != null && schema != null)
				{
					final SchemaType schemaType = source.getType();
					if(source != null && schema != null)
					{
						final SchemaTypeDescriptor descriptor = project.getSchemaProvider().getSchemaTypeDescriptor(schemaType);
						String rootID = fieldExpanderProperties.getRoot();
						if (rootID == null && MessageFieldNodes.isExpanded(node) && (node.getChildCount() != 0) )
						{
							final MessageFieldNode childNode = node.getChild(0);
							if (childNode != null && childNode.getAssocDef() != null)
							{
								rootID = childNode.getAssocDef().getID();
							}
						}
						if(rootSelector.setSelectedSchemaRoot(schemaType, descriptor, schema, rootID))
						{
							// Returning here skips the fallback below; the finally block still
							// restores propsUpdateEnabled.
							return;
						}
					}
				}
			}

			selectRootFromPrevious();
		}
		finally
		{
			this.propsUpdateEnabled = true;
		}
	}

	/**
	 * Rebuilds the SchemaType from its saved text and display name and reselects the saved schema
	 * and root; only when that succeeds are the options panel's saved field expander properties
	 * restored. A missing schema, two null type strings or a failed selection fall back to the
	 * default schema type.
	 */
	private void selectRootFromPrevious()
	{
		try
		{
			this.propsUpdateEnabled = false;
			// An absent schema name comes back from Preferences.get as null and is passed to
			// getSchema unchanged.
			final Schema schema = project.getSchemaProvider().getSchema(getPreferencesNode().get(PREF_SCHEMA_NAME, null));
			if(schema != null)
			{
				final String text = getPreferencesNode().get(PREF_SCHEMATYPE_TEXT, null);
				final String displayName = getPreferencesNode().get(PREF_SCHEMATYPE_DISPLAYNAME, null);
				// The type is rebuilt when either string was saved, even if the other is null.
				if(text != null || displayName != null)
				{
					final SchemaType schemaType = new SchemaType(text, displayName);
					final SchemaTypeDescriptor descriptor = project.getSchemaProvider().getSchemaTypeDescriptor(schemaType);
					final String rootID = getPreferencesNode().get(PREF_ROOT_ID, null);
					if(rootSelector.setSelectedSchemaRoot(schemaType, descriptor, schema, rootID))
					{
						options.restoreFieldExpanderProperties();
						return;
					}
				}
			}
			rootSelector.selectDefaultSchemaType();
		}
		finally
		{
			this.propsUpdateEnabled = true;
		}
	}

	/**
	 * Registers the listener on the root selector, so it receives the same root selection events
	 * as this panel.
	 */
	public void addSchemaRootSelectionListener(final RootSelectorTreePanel.SchemaRootSelectionListener listener)
	{
		rootSelector.addSchemaRootSelectionListener(listener);
	}

	/**
	 * Creates the three child panels around the cloned node and lays them out, with the root
	 * selector above the options on the left and the preview on the right. The caller's validity
	 * listener receives the preview panel's property changes.
	 */
	private void initUI(final Window parent, final Project project, final SchemaFilterParameter filter,
			final MessageTree messageTree, final boolean alwaysRetainData, final boolean showApplyToSimilar,
			final PropertyChangeListener validRootSelectedListener, final Envelope<MessageFieldNode> message)
	{
		rootSelector = new RootSelectorPanel(parent, project, filter, message);
		options = new RootOptionsPanel(project, filter, messageTree, node, propertiesChangeListener, alwaysRetainData, showApplyToSimilar);
		preview = new PreviewPanel(project, filter, node, message);
		preview.addPropertyChangeListener(validRootSelectedListener);

		horzSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rootSelector, options);
		vertSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, horzSplitPane, preview);

		add(vertSplitPane, BorderLayout.CENTER);
	}

	private void setupListeners()
	{
		// This panel receives both schema type and root selections from the root selector.
		rootSelector.addSchemaTypeSelectionListener(this);
		addSchemaRootSelectionListener(this);

		rootSelector.addSchemaTypeSelectionListener(rootSelector); // Make sure it knows when it's been selected.

		// When the toolbar adds a schema, the type list is refreshed and the new schema is
		// selected with no particular root, but only if its type, descriptor and schema all
		// resolve.
		rootSelector.addSchemaSelectionToolbarListener(new SchemaSelectionToolbarAdapter()
		{
			@Override
			public void schemaAdded(final SchemaSourceDefinition def)
			{
				final SchemaType schemaType = def.getSchemaSourceFactory().getSchemaType();
				final SchemaTypeDescriptor descriptor = project.getSchemaProvider().getSchemaTypeDescriptor(schemaType);
				final Schema schema = project.getSchemaProvider().getSchema(def.getID());
				if(schemaType != null && descriptor != null && schema != null)
				{
					rootSelector.refreshSchemaTypes();
					rootSelector.setSelectedSchemaRoot(schemaType, descriptor, schema, null);
				}
			}
		});

		// Handling is queued on the Swing event dispatch thread because it changes Swing
		// components.
		project.getSchemaProvider().addSchemaProviderListener(new SchemaProviderListener()
		{
			@Override
			public void schemaProviderUpdated(final SchemaProviderEvent event)
			{
				GeneralGUIUtils.executeInDispatchThreadLater(new Runnable()
				{
					@Override
					public void run()
					{
						if(event.getType() == SchemaProviderEvent.Type.SCHEMA_SOURCE_ADDDED)
						{
							final SchemaSource source = event.getSchemaSource();
							if (source == null)
							{
								return;
							}

							final SchemaType schemaType = source.getType();
							final SchemaTypeDescriptor descriptor = project.getSchemaProvider().getSchemaTypeDescriptor(schemaType);
							Schema schema = null;
							// When the added source yields several schemas, the first one the
							// collection's iterator returns is selected; when it yields none,
							// nothing changes.
							final Collection<String> schemaNames = project.getSchemaProvider().getSchemasBySource(source.getID());
							if(schemaNames != null && !schemaNames.isEmpty())
							{
								final String schemaName = schemaNames.iterator().next();
								schema = project.getSchemaProvider().getSchema(schemaName);
							}
							if(schemaType != null && descriptor != null && schema != null)
							{
								rootSelector.refreshSchemaTypes();
								rootSelector.setSelectedSchemaRoot(schemaType, descriptor, schema, null);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Passes the type to the options panel with preview refreshes suppressed, so option changes it
	 * causes do not trigger updatePreview.
	 */
	@Override
	public void schemaTypeSelected(final SchemaType schemaType, final SchemaTypeDescriptor schemaTypeDescriptor, final boolean manuallySelected)
	{
		try
		{
			this.propsUpdateEnabled = false;
			options.setSchemaType(schemaType, schemaTypeDescriptor);
		}
		finally
		{
			this.propsUpdateEnabled = true;
		}
	}

	/**
	 * A null root clears selectedRoot and the preview. Otherwise the formatter is set on the
	 * options before the preview receives the root and the options, so the preview sees the new
	 * formatter.
	 */
	@Override
	public void schemaRootSelected(final SchemaType schemaType, final String formatterId, final Schema schema, final Root root)
	{
		if(root == null)
		{
			selectedRoot = null;
			preview.setSchemaRoot(options, null, null, null, false);
		}
		else
		{
			selectedRoot = new RootSelectionInfo(schemaType, schema.getName(), root.getID());
			options.setFormatter(formatterId);
			preview.setSchemaRoot(options, schema, root.getID(), options.getMessageFieldNodeSettings(), options.isRetainContent());
		}
	}

	private void updatePreview()
	{
		if(propsUpdateEnabled)
		{
			preview.refreshProperties(options, options.getMessageFieldNodeSettings(), options.isRetainContent());
		}
	}

	/**
	 * Returns false without doing anything when no root is selected. Otherwise it returns the
	 * result of SchemaWizardUtils.applyFormatterToNode, called with the wrapped apply action, the
	 * current options and, for SOAP, the WSDL properties.
	 */
	public boolean applySelectionToNode()
	{
		if(selectedRoot != null)
		{
			final SchemaProperties schemaProperties = getSchemaProperties(selectedRoot.getSchemaName(), selectedRoot.getRootID());
			return SchemaWizardUtils.applyFormatterToNode(applyAction,
														this,
														options.getFormatterId(),
														project.getSchemaProvider(),
														new ProjectTagDataStore(project),
														options.getMessageFieldNodeSettings(),
														selectedRoot.getSchemaName(),
														selectedRoot.getRootID(),
														options.getFieldExpanderProperties(),
														options.getNodeProcessorConfig(),
														schemaProperties,
														options.isRetainContent(),
														options.isApplyToSimilar());
		}
		return false;
	}

	/**
	 * Only SOAP options produce properties; other formats, or a schema name the provider no longer
	 * resolves, give null.
	 */
	private SchemaProperties getSchemaProperties(final String schemaName, final String rootId)
	{
		if(options.isSOAP())
		{
			final Schema schema = project.getSchemaProvider().getSchema(schemaName);
			if(schema != null)
			{
				return createWSDLSchemaProperties(schema, rootId);
			}
		}
		return null;
	}

	/**
	 * Follows a chain of lookups through the schema's properties: the uncategorised "service"
	 * value S, then the service:portName value P under S, then the address and binding B under
	 * category "S:P", then each SOAP operation property under "B:rootId". For example, service S1,
	 * port P1, binding B1 and root R make the operation properties come from category "B1:R". The
	 * address and binding are added only when both exist, and an empty result gives null.
	 */
	private SchemaProperties createWSDLSchemaProperties(final Schema schema, final String rootId)
	{
		final SchemaProperties props = new SchemaProperties();
		final String service = getFirstValueByName(schema.getProperties(), null, "service");
		if(service != null)
		{
			final String servicePortName = getFirstValueByName(schema.getProperties(), service, SERVICE_PORT_NAME_PROPERTY);
			if(servicePortName != null)
			{
				final String servicePortNameProp = service + ":" + servicePortName;
				final String portAddress = getFirstValueByName(schema.getProperties(), servicePortNameProp, PORT_ADDRESS_PROP);
				final String portBinding = getFirstValueByName(schema.getProperties(), servicePortNameProp, PORT_BINDING_PROP);
				if(portBinding != null && portAddress != null)
				{
					props.add(new SchemaProperty(PORT_ADDRESS_PROP, portAddress));
					props.add(new SchemaProperty("binding", portBinding));
					final String sourceCategory = portBinding + ":" + rootId;
					addProperty(props, schema.getProperties(), sourceCategory, SOAP_ACTON_PROP);
					addProperty(props, schema.getProperties(), sourceCategory, SOAP_VERSION_PROP);
					addProperty(props, schema.getProperties(), sourceCategory, SOAP_USE_AND_ENCODING_PROP);
					addProperty(props, schema.getProperties(), sourceCategory, SOAP_CONETENT_TYPE_PROP);
					addProperty(props, schema.getProperties(), sourceCategory, SOAP_NAMESPACE_URI_PROP);
				}
			}
		}
		return props.isEmpty() ? null : props;
	}

	/**
	 * Copies the named property from the given category into runtimeProperties and skips it when
	 * absent.
	 */
	private void addProperty(final SchemaProperties runtimeProperties, final Iterable<SchemaProperty> defaultProperties, final String sourceCategory, final String propertyName)
	{
		final String value = getFirstValueByName(defaultProperties, sourceCategory, propertyName);
		if(value != null)
		{
			runtimeProperties.add(new SchemaProperty(propertyName, value));
		}
	}

	/**
	 * Linear scan that returns the value of the first property whose category and name both match,
	 * or null when none does. An empty category is treated as null, so it compares the same way as
	 * a missing one.
	 */
	private String getFirstValueByName(final Iterable<SchemaProperty> properties, final String sourceCategory, final String name)
	{
		for (final SchemaProperty prop : properties)
		{
			String cat = prop.getSourceCategory();
			if(cat != null && cat.isEmpty())
			{
				cat = null;
			}
			if(StringUtils.equals(cat, sourceCategory))
			{
				final String propName = prop.getName();
				if(propName != null && propName.equals(name))
				{
					return prop.getValue();
				}
 			}
		}
		return null;
	}

	/**
	 * Always stores both divider locations and the options panel's state. The last root goes to
	 * user preferences only when saveLastRoot is set and a root is selected, and PREF_HAS_PREVIOUS
	 * is written last.
	 */
	public void savePanelState(final ComponentSerialiser serializer, final boolean saveLastRoot)
	{
		serializer.setProperty(vertLocationKey, vertSplitPane.getDividerLocation() + "");
		serializer.setProperty(horzLocationKey, horzSplitPane.getDividerLocation() + "");

		if ( saveLastRoot && selectedRoot != null )
		{
			getPreferencesNode().put(PREF_SCHEMA_NAME, selectedRoot.getSchemaName());
			getPreferencesNode().put(PREF_ROOT_ID, selectedRoot.getRootID());
			getPreferencesNode().put(PREF_SCHEMATYPE_TEXT, selectedRoot.getSchemaType().text());
			getPreferencesNode().put(PREF_SCHEMATYPE_DISPLAYNAME, selectedRoot.getSchemaType().getDisplayName());

			getPreferencesNode().putBoolean( PREF_HAS_PREVIOUS, true );
		}
		options.saveOptionsState();
	}

	/**
	 * The defaults are proportions, 0.4 for the side-by-side split and 0.6 for the stacked one,
	 * and are used when no valid location was saved.
	 */
	public void restorePanelState(final ComponentSerialiser serializer)
	{
		restoreSplitPaneState(serializer, vertSplitPane, vertLocationKey, 0.4);
		restoreSplitPaneState(serializer, horzSplitPane, horzLocationKey, 0.6);
	}

	/**
	 * A saved location is used only when it parses as an integer of 0 or more; a missing,
	 * unparsable or negative value such as -1 falls back to the proportional default.
	 */
	private void restoreSplitPaneState(final ComponentSerialiser serializer, final JSplitPane splitPane, final String key, final double defaultValue)
	{
		final String locationStr = serializer.getProperty(key);
		if (locationStr != null)
		{
			try
			{
				final int location = Integer.parseInt(locationStr);
				if (location > -1)
				{
					splitPane.setDividerLocation(location);
					return;
				}
			}
			catch(final NumberFormatException e)
			{
			}
		}
		GeneralGUIUtils.setSplitPaneLocation(splitPane, defaultValue);
	}

	/**
	 * Preferences node for this package under the current user, shared by every instance, so a
	 * root saved by one panel is seen by later panels and sessions.
	 */
	static Preferences getPreferencesNode()
	{
		return Preferences.userNodeForPackage( SchemaSelectionPanel.class );
	}

	/**
	 * Immutable record of the selected root, built in schemaRootSelected and read when applying
	 * and saving.
	 */
	class RootSelectionInfo
	{
		private final SchemaType schemaType;
		private final String schemaName;
		private final String rootID;

		public RootSelectionInfo(final SchemaType schemaType, final String schemaName, final String rootID)
		{
			this.schemaType = schemaType;
			this.schemaName = schemaName;
			this.rootID = rootID;
		}

		public SchemaType getSchemaType()
		{
			return schemaType;
		}

		public String getSchemaName()
		{
			return schemaName;
		}

		public String getRootID()
		{
			return rootID;
		}
	}
}
