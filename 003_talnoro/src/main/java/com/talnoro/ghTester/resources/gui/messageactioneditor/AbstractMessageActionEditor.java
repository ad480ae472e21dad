/*
 * Swing editor for one message definition of type T, with a transport and formatter choice, a
 * header tree and a body tree, shown either as a tab set (configuration, filter, primary action,
 * store) or as a single view. The header and body MessageModel objects are shared by every panel
 * that shows them, so an edit in one view is seen in all the others. The caller builds the editor,
 * calls init() to lay out panels and apply the current transport and formatter, then
 * setMessageDefinition() to load a working clone and an original snapshot. Changes in any panel
 * come back through small listener objects and go out again as MessageActionEditorEvents. Most
 * components are built lazily by getters on first use. When the tab changes, the old view writes
 * its display state into one shared MessageTreeViewState and the new view reads it back.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanelListener;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.PlainMessageEditorPanel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.StandardToolbarFactory;
import com.talnoro.a3.a3GUI.editor.messageeditor.DynamicPostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.FilterTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.StoreTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.ValueAssertTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodePredicates;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.messagetype.InteractionBasedRootSelector;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.MessageActionHeaderListener;
import com.talnoro.ghTester.gui.MessageTreeSearchSource;
import com.talnoro.ghTester.gui.TransportAndFormatterProvider;
import com.talnoro.ghTester.gui.TransportAndFormatterProviderFactory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.lang.Disposable;
import com.talnoro.lang.Provider;
import com.talnoro.management.Manager;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.math.NumberUtils;

/**
 * T is the concrete definition type that gets cloned and edited. The class is its own
 * MessageEditorFactory, so the primary action view builds its panels through
 * createHeaderEditorPanel and createMessageEditorPanel below.
 */
public abstract class AbstractMessageActionEditor<T extends MessageDefinition>
	extends JPanel 
	implements
		MessageActionEditor<T>,
		MessageEditorFactory,
		MessageActionHeaderListener,
		TransportAndFormatterProviderFactory,
		ActionTypeMediator,
		SettingsPanelFactory,
		ChangeListener,
		SerialisableComponentGroup, NodesOfInterestController
{
	/**
	 * Built on first X_getTabbedPane call, with this editor registered as its ChangeListener so
	 * tab switches reach stateChanged.
	 */
	private JTabbedPane m_jtpTabbedPane;
	private JComponent m_configPanel;
	/**
	 * Built on first getTransportAndFormatterComponent call, and disposed in dispose only if it
	 * was built.
	 */
	private TransportAndFormatterProvider m_transportAndFormatterComponent;
	private JComponent m_jpMessageEditorPanel;
	/**
	 * Body editor shown on the configuration tab. It stays null until getMessageEditorPanel runs,
	 * which is why the panel loops skip null entries.
	 */
	private MessageEditorPanel m_messageEditor;
	private FilteredView m_filterPanel;
	/**
	 * One view serves either the value tab or the assert tab, depending on getPrimaryActionTab.
	 */
	private FilteredView m_valueAssertPanel;
	private FilteredView m_storePanel;
	private final Project m_project;
	private final TagDataStore m_tagDataStore;
	private final TagFrameProvider m_tagFrameProvider;
	private SchemaPopupMenuProvider m_menuProvider;

	/**
	 * Tag context that reads transport, formatter, header and body from the wrapped editor on
	 * every call, so it always follows the current edit. Each read goes through
	 * getMessageDefinition, which also writes the configuration tab state into the working copy.
	 */
	private class MAETagContext implements ITagContext {
		private final MessageActionEditor m_wrappedMAE;
		public MAETagContext(MessageActionEditor wrappedMAE) {m_wrappedMAE = wrappedMAE;}
		
		public final String getTransport() {return m_wrappedMAE.getMessageDefinition().getTransportID();}
		
		public final String getFormatter() {return m_wrappedMAE.getMessageDefinition().getFormatter();}

		@Override
		public final MessageFieldNode getHeader()
		{
			return m_wrappedMAE.getMessageDefinition().getHeader();
		}
		
		@Override
		public final MessageFieldNode getBody()
		{
			return m_wrappedMAE.getMessageDefinition().getBody();
		}
	}
	
	/**
	 * Applies header schemas, if they are currently empty.
	 */
	protected final void applyHeaderSchemas()
	{
		// The header schema is applied only while the header root lacks either an associated
		// definition or a schema name. A header that already has both keeps its schema.
		if( getHeaderModel().getRoot().getAssocDef() == null ||
				getHeaderModel().getRoot().getSchemaName() == null )
		{
			// Uses the transport currently chosen in the transport and formatter component, not
			// the one stored in the definition.
			setHeaderMessageType(getTransportAndFormatterComponent().getTransportID());
		}
	}
	
	/**
	 * Builds the schema key by joining the transport template's name with the subclass suffix. For
	 * example, template "T" and suffix "S" look up schema "TS". When no template matches the ID,
	 * the schema stays null.
	 */
	public static final HeaderMessageType createHeaderMessageType(Project project, String transportID, String actionType) {
		MessageSchema messageSchema = null;
		try {
			TransportTemplate template = TransportUtils.getTransportTemplateUsingID(project, transportID);
			if (template != null) {
				messageSchema = MessageFormatterManager.getMessageSchema(template.getName() + actionType);
			}
		} catch (Exception e) {
			// Any lookup failure is printed and swallowed, so callers always receive a
			// HeaderMessageType, possibly wrapping a null schema.
			e.printStackTrace();
		}
		
		return new HeaderMessageType(messageSchema);
    }

	private final MessageExpansionLevel m_expansionLevel = new WorkspaceExpansionLevel();
	/**
	 * Body and header changes use separate listener instances, although both report
	 * MESSAGE_CHANGE.
	 */
	private final MessageBodyEditorPanelListener m_messageEditorPanelListener = new MessageBodyEditorPanelListener();
	private final HeaderEditorPanelListener m_headerPanelListener = new HeaderEditorPanelListener();
	private final A3HeaderPanelListener m_a3HeaderPanelListener = new A3HeaderPanelListener();
	/**
	 * Listeners for editor change events. Adding rejects duplicates, and events are delivered in
	 * registration order.
	 */
	private final List<MessageActionEditorListener> m_listeners = new ArrayList<MessageActionEditorListener>();	
	
	/**
	 * Working clone being edited. getMessageDefinition obtains it from the provider if no
	 * definition has been set yet.
	 */
	private T m_editingMessageDef;
	/**
	 * Snapshot of the definition as loaded, including the configuration tab defaults.
	 * getOriginalMessageDef hands out a new clone of it on each call.
	 */
	private T m_originalMessageDef;
	private ObservableMap m_info;
	private MessageModel m_headerModel;
	private MessageModel m_messageModel;
	/**
	 * Body type most recently applied by formatterSelected or by a MESSAGE_TYPE_SELECTED header
	 * event. setMessageConfiguration uses it for empty bodies and for checking schema types.
	 */
	private MessageType m_lastBodyType;
	/**
	 * Index of the tab that was selected before the latest change event. It starts at 0, and
	 * refreshView does nothing while it is -1.
	 */
	private int m_currentSelection = 0;
	
	/**
	 * Shared display state that views hand over to each other when the tab changes, including the
	 * divider location that gets persisted.
	 */
	private MessageTreeViewState m_filteredViewModel;
	private MessageFieldNodeStateMediator m_nodeStateMediator;
	private MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final List<DisplayDescriptionListener> m_displayDescriptionListeners = new ArrayList<DisplayDescriptionListener>();
	private ITagContext m_tagContext;
	private final String m_referenceResourceId;
	private final MessageDefinitionProvider<T> m_messageDefProvider;
	private final ImportTarget m_importTarget;
	private ComponentStatePersistence m_componentStatePersistence;
	/**
	 * Titles of the shown tabs, in display order. Once built, the list cannot be modified.
	 */
	private List<String> m_shownTabs;
	private SearchSourceClient m_searchSourceClient; 
	/**
	 * Set to true once the configuration tab state changes the formatter of a loaded definition.
	 * Nothing in this class sets it back to false.
	 */
	private boolean m_initialisedWithDefaults = false;
	
	public AbstractMessageActionEditor(Project project, TagDataStore tagDataStore,
			TagFrameProvider tagFrameProvider, String referenceResourceResourceID,
			MessageDefinitionProvider<T> messageDefProvider, ImportTarget importTarget)
	{
		m_project = project;
		m_tagDataStore = tagDataStore;
		m_tagFrameProvider = tagFrameProvider;
		m_referenceResourceId = referenceResourceResourceID;
		m_messageDefProvider = messageDefProvider;
		m_importTarget = importTarget;
	}
	
 	/**
 	 * Builds a single header type and gives it to the header panels of the filter, primary action
 	 * and store views. This creates any of those views that do not exist yet. The configuration
 	 * tab's body editor is not touched.
 	 */
 	protected final void setHeaderMessageType(String transportID) {
 		HeaderMessageType msgType = createHeaderMessageType(getProject(), transportID, getHeaderMessageType());
 		getFilterPanel().getHeaderEditorPanel().setMessageType(msgType);
 		getPrimaryActionPanel().getHeaderEditorPanel().setMessageType(msgType);
 		getStorePanel().getHeaderEditorPanel().setMessageType(msgType);
	}
 	
 	/**
 	 * @return a settings panel to show in configuration tab.
 	 */
 	protected abstract SettingsPanel getHeaderSettingsPanel();
 	
	/**
	 * Places the body editor in the centre of the bordered container returned by
	 * getJpMessageEditorPanel.
	 */
	protected final void buildMessageEditorPanel() {
		JComponent panel = getJpMessageEditorPanel();
		panel.setLayout(new BorderLayout());
		panel.add(getMessageEditorPanel(), BorderLayout.CENTER);
	}
	
	@Override
	public final void addMessageActionEditorListener(MessageActionEditorListener listener) {
		// Registering the same listener twice has no effect. Removal uses equals on the list.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}
	
	@Override
	public final void removeMessageActionEditorListener(MessageActionEditorListener listener) {
		m_listeners.remove(listener);
	}
	
	/**
	 * The loop reads the list size on every pass, so a listener added during dispatch also
	 * receives this event.
	 */
	protected final void fireActionEditorChanged(int type) {
		MessageActionEditorEvent event = new MessageActionEditorEvent(type, this);

		for (int i = 0; i < m_listeners.size(); i++) {
			MessageActionEditorListener listener = m_listeners.get(i);
			listener.actionEditorChanged(event);
		}		
	}
	
	@Override
	public final void addDisplayDescriptionListener(DisplayDescriptionListener listener) {
		// Unlike the action editor listeners, the same description listener may be added more than
		// once and is then notified once per registration.
		m_displayDescriptionListeners.add(listener);
	}
	
	@Override
	public final void removeDisplayDescriptionListener(DisplayDescriptionListener listener) {
		m_displayDescriptionListeners.remove(listener);
	}
	
	protected final void fireDisplayDescriptionChanged() {
		for( DisplayDescriptionListener listener : m_displayDescriptionListeners )
		{
			listener.displayDescriptionChanged();
		}
	}
	
	/**
	 * Maps a tab title to its help text. The configuration title, any unknown title and null all
	 * give null.
	 */
	protected String getDescriptionForTitle(String title)
	{
		String display = null;
		
		if( title != null )
		{
			if( title.equals(MultipageConstants.FILTER_PAGE) )
			{
				display = GHMessages.AbstractMessageActionEditor_applyAFilter;
			}
			else if ( title.equals(MultipageConstants.VALUE_PAGE) )
			{
				display = GHMessages.AbstractMessageActionEditor_applyValueAction;
			}
			else if ( title.equals(MultipageConstants.ASSERT_PAGE) )
			{
				display = GHMessages.AbstractMessageActionEditor_selectWhichValidation;
			}
			else if ( title.equals(MultipageConstants.STORE_PAGE) )
			{
				display = GHMessages.AbstractMessageActionEditor_setTagsOnTheMessage;
			}
		}
		
		return display;
	}
	/**
	 * @return the suffix appended to the transport template name to look up
	 * the header message schema.
	 */
	protected abstract String getHeaderMessageType();
	
	public MessageType getLastBodyType() 
	{
		return m_lastBodyType;
	}
	
	/**
	 * Any edit in progress is stopped first, so pending cell changes are committed before the body
	 * type can change.
	 */
	@Override
	public final void formatterSelected(String formatterID) {
		if (isEditing()) {
			stopEditing();
		}

		// The formatter ID is written into the shared context map, or null is written when no
		// formatter matches. Panels created from that map can then read it.
		MessageFormatter formatter = MessageFormatterManager.getFormatter(formatterID);
		if (getContextInfo() != null) {
			if (formatter != null) {
				getContextInfo().put("formatter", formatter.getID());
			} else {
				getContextInfo().put("formatter", null);
			}
		}

		SchemaType[] schemaTypes = MessageFormatterManager.getMessageSchema(formatterID).getSupportedSchemaTypes();

		// A new body type is applied only when the formatter exists and is either not dynamic or
		// reports schema types. For example, a dynamic formatter with null schema types leaves
		// both the editors and m_lastBodyType unchanged. The FORMATTER_CHANGE event below still
		// fires.
		if (formatter != null && (!formatter.isDynamic() || schemaTypes != null)) {
			MessageType msgType = createMessageType(formatterID);
			getMessageEditorPanel().setMessageType(msgType);
		
			// The filter and primary action views get the new type only when they show the
			// advanced menu and there is no configuration tab to edit the body on. The filter view
			// is updated only if its tab is shown.
			if (isShowAdvancedMenuInFilteredViews() && !getShownTabs().contains(MultipageConstants.CONFIG_PAGE)) {			
				if (getShownTabs().contains(MultipageConstants.FILTER_PAGE)) {
					FilteredView filterPanel = getFilterPanel();
					filterPanel.getMessageEditorPanel().setMessageType(msgType);
				}
				
				FilteredView valueAssertPanel = getPrimaryActionPanel();
				
				valueAssertPanel.getMessageEditorPanel().setMessageType(msgType);
			}
			
			m_lastBodyType = msgType;
		}
			
		fireActionEditorChanged(MessageActionEditorEvent.FORMATTER_CHANGE);
	}
	
	/**
	 * Prefers the default type that the header settings panel offers for the current transport.
	 * Otherwise it builds a type from the formatter's schema plus the auxiliary schema source of
	 * the current transport. Both choices use a root selector for this editor's interaction type.
	 */
	private MessageType createMessageType(String messageFormatterId)
	{
		MessageType type = getHeaderSettingsPanel().getDefaultMessageType(
				getTransportAndFormatterComponent().getTransportID(),
				m_project.getSchemaProvider(), new InteractionBasedRootSelector(getInteractionType()));
		
		if (type != null)
		{
			return type;
		}
		else
		{
			MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(messageFormatterId);

			String auxiliarySchemaSourceID = getAuxiliarySchemasourceID(
					getTransportAndFormatterComponent().getTransportID(), m_project);
	
			return 
				new MessageActionEditorMessageType(
						messageFormatterId,
						msgSchema,
						auxiliarySchemaSourceID,
						m_project.getSchemaProvider(),
						new InteractionBasedRootSelector(getInteractionType()));
		}
	}
	
	@Override
	public final void linkedStateChanged() {
		fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
	}
	
	/**
	 * Finds the schema source to be used as an 'alias' schema source for the
	 * header message type: the supplied transport ID if it has a schema source,
	 * otherwise its physical binding in the current environment if that has one.
	 * 
	 * @param logicalTransportID the transport resource ID
	 * @return the ID of the transport with a schema source, or <code>null</code> if neither has one.
	 */
	public static final String getAuxiliarySchemasourceID(String logicalTransportID, Project project) {
		// The logical ID is checked before its physical binding in the current environment. For
		// example, if logical "A" has no schema source but is bound to "B", which has one, the
		// result is "B".
		if (project.getSchemaProvider().getSource(logicalTransportID) != null) {
			return logicalTransportID;
		}
		String physicalTransportID = EnvironmentUtils.getPhysicalBinding(logicalTransportID, 
				project.getEnvironmentRegistry().getEnvironment());
		if (project.getSchemaProvider().getSource(physicalTransportID) != null) {
			return physicalTransportID;
		}
		return null;
	}
	
	
	/**
	 * Order matters here. The working clone is taken first, then panels are reloaded from it and
	 * expanded. The configuration tab state is then written into the caller's own object to detect
	 * a defaulted formatter, and only then is the snapshot taken, so the snapshot includes those
	 * defaults. The argument is modified by this call.
	 */
	@Override
	public final void setMessageDefinition(T messageDefinition) {
		m_editingMessageDef = (T) messageDefinition.clone();
		resetMessage();
		expandHeader();
		expandMessage();
		fireEditorChangedIfDefaultsSet( messageDefinition );
		initOriginalMessageDef( messageDefinition );
	}

	/**
	 * The snapshot's header and body proxies get disableSilent, and then the configuration tab
	 * state is written into the snapshot as well.
	 */
	private void initOriginalMessageDef(T messageDefinition) {
		m_originalMessageDef = (T) messageDefinition.clone();
		m_originalMessageDef.getHeaderProxy().disableSilent();
		m_originalMessageDef.getBodyProxy().disableSilent();
		
		writeConfigTabState(m_originalMessageDef);
	}

	@Override
	public final T getOriginalMessageDef() {
		return (T) m_originalMessageDef.clone();
	}

	/**
	 * Sets the transport first, because applyHeaderSchemas and body type creation read the
	 * transport ID back from this component.
	 */
	protected void setTransport(T messageDefinition) {
		getTransportAndFormatterComponent().setTransportID(messageDefinition.getTransportID());
	}

	/**
	 * Sub classes should override this to set their internal state.
	 * 
	 * @param messageDefinition
	 */
	protected void setSubscribeConfig(T messageDefinition) {
		
	}

	/**
	 * Loads a definition into the panels in a fixed order: transport, then formatter, then the
	 * header model and its schema, then subclass settings, and last the body model. Body types and
	 * header schemas depend on the transport and formatter already being set.
	 */
	protected void setMessageConfiguration(T messageDefinition) {
		setTransport(messageDefinition);
		getTransportAndFormatterComponent().setFormatter(messageDefinition.getFormatter());
		setHeaderModel(new MessageModel(messageDefinition.getHeader(), getTagDataStore()));
		applyHeaderSchemas();
		
		setSubscribeConfig(messageDefinition);
		
		// The schema name of the body being replaced is read before the model is swapped, so it
		// can be restored if the incoming schema does not fit.
		String currentSchema = getMessageModel().getRoot().getSchemaName();
		setMessageModel(new MessageModel(messageDefinition.getBody(), getTagDataStore()));
		String schemaName = getMessageModel().getRoot().getSchemaName();
		SchemaType[] supportedSchemas = null;
		if( getLastBodyType() != null )
		{
			supportedSchemas = getLastBodyType().getSchemaTypes();
		}
		boolean valid = false;
		SchemaProvider schemaProvider = getProject().getSchemaProvider();
		// The incoming schema is valid only when its source in the project's schema provider has a
		// type among those supported by the last body type. With a null schema name or no last
		// body type, it stays invalid.
		if( schemaName != null && supportedSchemas != null )
		{
			for( SchemaType supportedSchema : supportedSchemas )
			{
				SchemaSource schemaSource = schemaProvider.getSource( schemaName );
				if( schemaSource != null && supportedSchema.equals( schemaSource.getType() ) )
				{
					valid = true;
				}
			}
		}
		// an empty message gets the message type, otherwise map and validate against the schema
		if( schemaName == null && getMessageModel().getRoot().getChildCount() == 0 )
		{
			getMessageEditorPanel().setMessageType(getLastBodyType());
		}
		else
		{
			if( !valid )
			{
				getMessageModel().getRoot().setSchemaName( currentSchema );
			}
			MessageSchemaMapper.mapToSchema( getProject().getSchemaProvider(), getMessageModel().getRoot() );
			// Mapping uses the project's schema provider, but validation uses the static provider
			// and the shared context map.
			MessageSchemaValidator.validate( getMessageModel().getRoot(), StaticSchemaProvider.getSchemaProvider(), getContextInfo() );
		}
	}

	/**
	 * Returns the edited definition, creating it if needed, after writing the
	 * configuration tab state back into it.
	 */
	@Override
	public final T getMessageDefinition() {
		// Every call writes the configuration tab state into the working copy, so reading the
		// definition also updates it.
		if (m_editingMessageDef == null) {
			m_editingMessageDef = m_messageDefProvider.get();
		}
		writeConfigTabState(m_editingMessageDef);
		
		return m_editingMessageDef;
	}
	
	@Override
	public final JComponent getComponent() {
		return this;
	}
	
	@Override
	public final void cancelEditing() {
		// Panels that were never created come back as null and are skipped.
		MessageEditorPanel[] panels = X_getMessageEditorPanels();

		for( MessageEditorPanel panel : panels )
		{
			if (panel != null) {
				panel.cancelEditing();
			}
		}
	}

	@Override
	public final boolean stopEditing() {
		MessageEditorPanel[] panels = X_getMessageEditorPanels();

		for( MessageEditorPanel panel : panels )
		{
			if (panel != null) {
				boolean stopped = panel.stopEditing();
				if (!stopped) {
					return stopped;
				}
			}
		}
		return true;
	}
	
	@Override
	public final boolean isEditing() {
		MessageEditorPanel[] panels = X_getMessageEditorPanels();

		for( MessageEditorPanel panel : panels )
		{
			if (panel != null && panel.isEditing()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void dispose()
	{
		if (m_transportAndFormatterComponent != null) {
			m_transportAndFormatterComponent.dispose();
		}
		
		cancelEditing();
	}
	
	@Override
	public final void selectInternalPath(String path) {
		getMessageEditorPanel().selectInternalPath(path);
	}
	
	/**
	 * @return a title to use for the header pane, subclasses may override this to change the
	 * default.
	 */
	@Override
	public String getHeaderPaneTitle()
	{
		return GHMessages.AbstractMessageActionEditor_messageHeader;
	}
	
	/**
	 * Lazily built by the factory, which is this editor, and registered with this editor as its
	 * listener so transport and formatter selections reach it.
	 */
	public final TransportAndFormatterProvider getTransportAndFormatterComponent() {
		if (m_transportAndFormatterComponent == null) {
			m_transportAndFormatterComponent = getTransportAndFormatterProviderFactory().createTransportAndFormatterProvider();
			m_transportAndFormatterComponent.addListener(this);
		}
		return m_transportAndFormatterComponent;
	}
	
	/**
	 * Returns this editor, so the provider comes from this class's own
	 * createTransportAndFormatterProvider implementation.
	 */
	protected final TransportAndFormatterProviderFactory getTransportAndFormatterProviderFactory() {
		return this;
	}

	protected final JComponent getJpMessageEditorPanel() {
		if (m_jpMessageEditorPanel == null) {
			m_jpMessageEditorPanel = new JPanel();
			m_jpMessageEditorPanel.setBorder(BorderFactory.createEtchedBorder());
		}
		return m_jpMessageEditorPanel;
	}
	
	@Override
	public final MessageEditorPanel getMessageEditorPanel() {
		if (m_messageEditor == null) {
			m_messageEditor = createNewSupportedMessageEditorPanel();
			m_messageEditor.addMessageEditorPanelListener(getMessageEditorPanelListener());
		}
		return m_messageEditor;
	}

	/**
	 * Subclasses may replace the panel type. The default panel shares the context map, tag store,
	 * menu provider, settings, expansion level and node state mediator with the other panels.
	 */
	protected MessageEditorPanel createNewSupportedMessageEditorPanel() {
		DefaultMessageEditorPanel panel = new DefaultMessageEditorPanel(createNewProvider(),
				createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
				getMenuProvider(), createQuickTagAction(),
				getMessageFieldNodeSettings(),
				getExpansionLevel(), getNodeStateMediator(),
				getTagContext(), createToolbarFactory());
		panel.setMessageModel(getMessageModel());
		return panel;
	}
	
	/**
	 * Uses a linked toolbar when an import target was supplied, and otherwise a standard toolbar.
	 * Both highlight nodes with the predicate from getInterestedInPredicate.
	 */
	protected final MessageEditorToolbarFactory createToolbarFactory(){
		
		if( getImportTarget() != null ){
			
			return new LinkedToolbarFactory(getImportTarget(), this, 
					UserProfile.getInstance(), getInterestedInPredicate());
		} 
		return new StandardToolbarFactory(UserProfile.getInstance(), getInterestedInPredicate());
	}

	protected abstract FieldEditorProvider createNewProvider();
	
	/**
	 * Each call builds a new provider. Its schema wizard context is tied to this editor's
	 * reference resource ID.
	 */
	protected final PostEditProvider createNewPostEditProvider() {
		return new DynamicPostEditProvider(getProject().getSchemaProvider(), getMessageFieldNodeSettings(), 
				getContextInfo(), new SchemaWizardContext(getMenuProvider().getSchemaWizardRunner(),
						m_referenceResourceId, getProject())); 
	}
	
	@Override
	public final MessageEditorPanel createHeaderEditorPanel(MessageTreeView messageTreeView, int quickTagContents)
	{
		QuickTagAction action = createQuickTagAction();
		action.setQuickTagActionContents(quickTagContents);
		
		PlainMessageEditorPanel panel = new PlainMessageEditorPanel(
				createNewProvider(), 
				createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
				getMenuProvider(), action,
				getExpansionLevel(), getMessageFieldNodeSettings(), getNodeStateMediator(), messageTreeView);
		
		panel.addMessageEditorPanelListener(getHeaderEditorPanelListener());
		
		return panel;
	}

	@Override
	public final MessageEditorPanel createMessageEditorPanel(MessageTreeView messageTreeView, int quickTagContents)
	{
		QuickTagAction action = createQuickTagAction();
		action.setQuickTagActionContents(quickTagContents);
				
		DefinedMessageEditorPanel panel = new DefinedMessageEditorPanel(
				createNewProvider(), 
				createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
				getMenuProvider(), action,
				getExpansionLevel(), getMessageFieldNodeSettings(),
			 	getNodeStateMediator(),
				messageTreeView, isShowAdvancedMenuInFilteredViews());
		
		panel.addMessageEditorPanelListener(getMessageEditorPanelListener());
		
		return panel;
	}
	
	protected final ITagContext getTagContext() {
		if (m_tagContext == null) {
			m_tagContext = new MAETagContext(this);
		}
		return m_tagContext;
	}
	
	@Override
	public final MessageModel getHeaderModel() {
		if (m_headerModel == null) {
			m_headerModel = new MessageModel( MessageFieldNodes.create( "", NativeTypes.MESSAGE.getInstance() ), getTagDataStore() ); //$NON-NLS-1$
		}
		return m_headerModel;
	}
	
	/**
	 * Passes the new model to the header panels of the filter, primary action and store views,
	 * creating any of those views not yet built.
	 */
	public void setHeaderModel(MessageModel headerModel) {
		m_headerModel = headerModel;
		getFilterPanel().getHeaderEditorPanel().setMessageModel(headerModel);
		getPrimaryActionPanel().getHeaderEditorPanel().setMessageModel(headerModel);
		getStorePanel().getHeaderEditorPanel().setMessageModel(headerModel);	
	}
	
	@Override
	public final void expandHeader() {
		GeneralGUIUtils.expandToDepth(getFilterPanel().getHeaderEditorPanel().getTree().getTree(),
								new TreePath(m_headerModel.getRoot()), 
							    getMessageEditorPanel().getMessageExpansionLevel().getDepth());
	}
	
	@Override
	public final MessageModel getMessageModel() {
		if (m_messageModel == null) {
			m_messageModel = new MessageModel(MessageFieldNodes.create( "", NativeTypes.MESSAGE.getInstance() ), getTagDataStore());
		}
		return m_messageModel;
	}
	
	/**
	 * Passes the new body model to the configuration body editor and to the body panels of all
	 * three filtered views, so all four show the same model.
	 */
	public final void setMessageModel(MessageModel messageModel) {
		m_messageModel = messageModel;
		getMessageEditorPanel().setMessageModel(messageModel);
		getFilterPanel().getMessageEditorPanel().setMessageModel(messageModel);
		getPrimaryActionPanel().getMessageEditorPanel().setMessageModel(messageModel);
		getStorePanel().getMessageEditorPanel().setMessageModel(messageModel);
	}

	@Override
	public final void expandMessage() {
		MessageTreeExpansionStrategy expander = getExpansionStrategy();
		expander.expandMessage();
	}

	/**
	 * The default strategy expands the first shown tab's tree to the workspace depth. When the
	 * workspace preference "Workspace.enableSmartExpansion" is true (it defaults to false), a
	 * predicated strategy wraps that default and uses the interest predicate.
	 */
	private MessageTreeExpansionStrategy getExpansionStrategy() {
		MessageTree tree = getTreePanel().getTree();
		int depth = getExpansionLevel().getDepth();
		ExpandAllToDepthExpansionStrategy defaultStrategy = new ExpandAllToDepthExpansionStrategy(tree, depth);
		if (WorkspacePreferences.getInstance().getPreference("Workspace.enableSmartExpansion", false)) {
			return new PredicatedExpansionStrategy(tree, getInterestedInPredicate(), defaultStrategy);
		}
		return defaultStrategy;
	}

	@Override
	public Predicate<MessageFieldNode> getInterestedInPredicate() {
		
		List<Predicate<MessageFieldNode>> interesting = new ArrayList<Predicate<MessageFieldNode>>();
		interesting.add(MessageFieldNodePredicates.SCHEMA_ERROR);
		interesting.add(MessageFieldNodePredicates.IS_MODIFYING_IGNORE_NON_TAGGED_VALUES);
		interesting.add(MessageFieldNodePredicates.IS_VALIDATING_IGNORE_NON_TAGGED_EQUALITIES);
		interesting.add(MessageFieldNodePredicates.IS_FILTERING);
		interesting.add(MessageFieldNodePredicates.IS_STORING);
		interesting.add(MessageFieldNodePredicates.IS_REPEATING);
		interesting.add(MessageFieldNodePredicates.HAS_ACTIVE_RULE);
		return Predicates.or(interesting);
	}
	
	/**
	 * Uses the body panel of the first shown tab. If that tab has no filtered view, as with the
	 * default order where the configuration tab comes first, it falls back to the configuration
	 * body editor.
	 */
	protected final MessageEditorPanel getTreePanel()
	{
		String firstTab = getShownTabs().get(0);
		FilteredView tab = X_getFilteredView(firstTab);
		
		if( tab != null )
		{
			return tab.getMessageEditorPanel();
		}
		else
		{
			return getMessageEditorPanel();
		}
	}
	
	/**
	 * Built once through the overridable createConfigPanel and given the accessible name "config".
	 */
	protected final JComponent getConfigPanel() {
		if (m_configPanel == null) {
			m_configPanel = createConfigPanel();
			GuideAccessibles.setGuideAccessibleContainerName(m_configPanel, "config"); //$NON-NLS-1$
		}
		return m_configPanel;
	}
	
	/**
	 * @return the panel to show in the config tab
	 */
	protected JComponent createConfigPanel() {
		return new JPanel();
	}

	/**
	 * The filter view has its own factory. Its mediators report every node as going to be
	 * processed, unlike the shared mediator used by the primary action view.
	 */
	protected final FilteredView getFilterPanel()
	{
		if( m_filterPanel == null )
		{
			m_filterPanel = new FilteredView( new MessageEditorFactory() {
				@Override
				public final MessageEditorPanel createHeaderEditorPanel(MessageTreeView messageTreeView, int quickTagContents) {
					MessageFieldNodeStateMediator mediator = new MessageFieldNodeStateMediator() {					
						@Override
						public final boolean isNodeGoingToBeProcessed(MessageFieldNode node) {						
							return true;
						}
					};

					QuickTagAction action = createQuickTagAction();
					action.setQuickTagActionContents(quickTagContents);

					PlainMessageEditorPanel panel = new PlainMessageEditorPanel(
							createNewProvider(),
							createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
							getMenuProvider(), action,
							getExpansionLevel(), getMessageFieldNodeSettings(), mediator, messageTreeView);

					panel.addMessageEditorPanelListener(getHeaderEditorPanelListener());

					return panel;
				}

				@Override
				public final MessageEditorPanel createMessageEditorPanel(MessageTreeView messageTreeView, int quickTagContents) {
					MessageFieldNodeStateMediator mediator = new MessageFieldNodeStateMediator() {					
						@Override
						public final boolean isNodeGoingToBeProcessed(MessageFieldNode node) {
							return true;
						}
					};

					QuickTagAction action = createQuickTagAction();
					action.setQuickTagActionContents(quickTagContents);

					DefinedMessageEditorPanel panel = new DefinedMessageEditorPanel(
							createNewProvider(),
							createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
							getMenuProvider(), action,
							getExpansionLevel(), getMessageFieldNodeSettings(),
							mediator, messageTreeView, isShowAdvancedMenuInFilteredViews());

					panel.addMessageEditorPanelListener(getMessageEditorPanelListener());

					return panel;
				}
			}, new FilterTreeView(), FieldActionCategory.FILTER, 2 );
			m_filterPanel.getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
			// The view starts with whichever header and body models exist now, creating default
			// empty ones if none have been set.
			m_filterPanel.setFilteredModel(getHeaderModel(), getMessageModel());
			GuideAccessibles.setGuideAccessibleContainerName(m_filterPanel, "filter"); //$NON-NLS-1$
		}
		return m_filterPanel;
	}
	
	/**
	 * Subclasses return true to show the advanced menu in filtered views. That also makes
	 * formatterSelected push the body type into those views when no configuration tab is shown.
	 */
	protected boolean isShowAdvancedMenuInFilteredViews() {
		return false;
	}
	
	protected final FilteredView getStorePanel()
	{
		if( m_storePanel == null )
		{
			m_storePanel = createStorePanel();
			GuideAccessibles.setGuideAccessibleContainerName(m_storePanel, "store"); //$NON-NLS-1$
		}
		return m_storePanel;
	}
	
	/**
	 * Overridable constructor for the store view. Like the filter view, its mediators treat every
	 * node as processed, and its tree view comes from createStoreView.
	 */
	protected FilteredView createStorePanel() {
		FilteredView panel = new FilteredView(
				new MessageEditorFactory() {
					@Override
					public final MessageEditorPanel createHeaderEditorPanel(
							MessageTreeView messageTreeView, int quickTagContents) {
						MessageFieldNodeStateMediator mediator = new MessageFieldNodeStateMediator() {
							@Override
							public final boolean isNodeGoingToBeProcessed(
									MessageFieldNode node) {
								return true;
							}
						};

						QuickTagAction action = createQuickTagAction();
						action.setQuickTagActionContents(quickTagContents);

						PlainMessageEditorPanel panel = new PlainMessageEditorPanel(
								createNewProvider(),
								createNewPostEditProvider(),
								getContextInfo(), getTagDataStore(),
								getMenuProvider(), action, getExpansionLevel(),
								getMessageFieldNodeSettings(), mediator,
								messageTreeView);

						panel.addMessageEditorPanelListener(getHeaderEditorPanelListener());

						return panel;
					}

					@Override
					public final MessageEditorPanel createMessageEditorPanel(
							MessageTreeView messageTreeView, int quickTagContents) {
						MessageFieldNodeStateMediator mediator = new MessageFieldNodeStateMediator() {
							@Override
							public final boolean isNodeGoingToBeProcessed(
									MessageFieldNode node) {
								return true;
							}
						};

						QuickTagAction action = createQuickTagAction();
						action.setQuickTagActionContents(quickTagContents);

						DefinedMessageEditorPanel panel = new DefinedMessageEditorPanel(
								createNewProvider(),
								createNewPostEditProvider(), getContextInfo(), getTagDataStore(),
								getMenuProvider(), action, getExpansionLevel(),
								getMessageFieldNodeSettings(), mediator,
								messageTreeView, isShowAdvancedMenuInFilteredViews());

						panel.addMessageEditorPanelListener(getMessageEditorPanelListener());

						return panel;
					}
				}, createStoreView(), FieldActionCategory.STORE, 3 );
		panel.getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
		panel.setFilteredModel(getHeaderModel(), getMessageModel());
		return panel;
	}

	protected StoreTreeView createStoreView() {
		return new StoreTreeView();
	}

	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getJpMessageEditorPanel().setEnabled(enabled);
	}

	protected final TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	protected final Project getProject() {
		return m_project;
	}
	
	protected final ProjectBaseDirectory createProjectBaseDirectory() {
		return new ProjectBaseDirectory(m_project);
	}
	
	public final String getReferenceResourceID() {
		return m_referenceResourceId;
	}
	

	
	/**
	 * Lazily built. Its context reports the auxiliary schema source of the transport as selected
	 * at call time, and returns the working definition through getMessageDefinition, which writes
	 * the configuration tab state as it reads.
	 */
	protected final SchemaPopupMenuProvider getMenuProvider() {
		if (m_menuProvider == null) {
			m_menuProvider = new EditSchemaPopupProvider(m_project, new MessageEditingContext() {
						@Override
						public final String getFixedMessageSchema() {
							return getAuxiliarySchemasourceID(
									getTransportAndFormatterComponent().getTransportID(),
									getProject());
						}
						@Override
						public Envelope<MessageFieldNode> getMessageDefinition() {
							return AbstractMessageActionEditor.this.getMessageDefinition();
						}
				});
		}
		
		return m_menuProvider;
	}
	
	protected final TagFrameProvider getTagFrameProvider() {
		return m_tagFrameProvider;
	}

	protected final MessageExpansionLevel getExpansionLevel() {
		return m_expansionLevel;
	}
	
	/**
	 * A shared map created once, holding the authentication manager under "authenticationManager".
	 * formatterSelected later adds "formatter". Every panel built afterwards receives the same
	 * map.
	 */
	protected final ObservableMap getContextInfo() {
		if (m_info == null) {
			AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
			m_info = new ObservableMap();
			m_info.put("authenticationManager", authenticationManager);
		}
		return m_info;
	}
	
	protected final A3HeaderPanelListener getA3HeaderPanelListener() {
		return m_a3HeaderPanelListener;
	}
	
	public final HeaderEditorPanelListener getHeaderEditorPanelListener() {
		return m_headerPanelListener;
	}
	
	public final MessageBodyEditorPanelListener getMessageEditorPanelListener() {
		return m_messageEditorPanelListener;
	}
	
	/**
	 * One state object for the whole editor. Each tab switch writes the old view's state into it
	 * and reads it back into the new view.
	 */
	public final MessageTreeViewState getFilteredViewModel() {
		if (m_filteredViewModel == null) {
			m_filteredViewModel = createMessageTreeViewState();
		}
		return m_filteredViewModel;
	}
	
	protected MessageTreeViewState createMessageTreeViewState() {
		return new MessageTreeViewState();
	}
	
	protected final MessageFieldNodeStateMediator getNodeStateMediator() {
		if (m_nodeStateMediator == null) {
			m_nodeStateMediator = createMessageFieldNodeStateMediator();
		}
		return m_nodeStateMediator;
	}

	/**
	 * The default mediator defers to MessageProcessingUtils, and it is shared by the configuration
	 * body editor and by panels that this editor builds as factory.
	 */
	protected MessageFieldNodeStateMediator createMessageFieldNodeStateMediator() {
		return new MessageFieldNodeStateMediator() {					
			@Override
			public final boolean isNodeGoingToBeProcessed(MessageFieldNode node) {					
				return MessageProcessingUtils.isProcessedNode(node);
			}
		};
	}

	@Override
	public final String getDisplayDescription() {
		return getDescriptionForTitle(X_getTabbedPane().getTitleAt(X_getTabbedPane().getSelectedIndex()));
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		int newSelection = X_getTabbedPane().getSelectedIndex();
		
		tabSelectionChanged(m_currentSelection, newSelection);

		m_currentSelection = newSelection;
		fireDisplayDescriptionChanged();
		
		MessageEditorPanel view = X_getActiveMessageEditorPanel();
		X_setSearchSource(view == null ? null : view.getTree());
	}

	/**
	 * With a single shown tab there is no tab pane in the layout, so the name comes from the shown
	 * list. The configuration tab gives the body editor, which is null if not yet built. An extra
	 * tab with no filtered view gives null.
	 */
	private MessageEditorPanel X_getActiveMessageEditorPanel() {
		
		String activeView;
		if( getShownTabs().size() > 1 )
		{
			activeView = X_getTabbedPane().getTitleAt(X_getTabbedPane().getSelectedIndex());	
		}
		else
		{
			activeView = getShownTabs().iterator().next();
		}
		
		if( MultipageConstants.CONFIG_PAGE.equals(activeView) )
		{
			return m_messageEditor;
		}
		FilteredView view = X_getFilteredView(activeView);
		return view == null ? null : view.getMessageEditorPanel();
	}
	
	/**
	 * Called when the active tab changes.  Subclasses could override this method if they must deal with unique repurcussions
	 * to tab changes, such as persisting some form of internal state or sync'in data.
	 * 
	 * @param previousTab
	 * 		the previous selected index.
	 * @param newSelection
	 * 		the new selected tab index.
	 */
	protected void tabSelectionChanged(int previousTab, int newSelection) {
		String previousTabName = X_getTabbedPane().getTitleAt(previousTab);
		if (previousTabName.equals(MultipageConstants.CONFIG_PAGE)) {
			FilteredView.updateModelFromView(getFilteredViewModel(), null, getMessageEditorPanel().getTree());
		} else {
			FilteredView previousView = X_getFilteredView(previousTabName);
			if (previousView != null) {
				previousView.viewClosed(getFilteredViewModel());
			}
		}
		
		X_selectView(newSelection);
	}
	
	private void X_selectView(int tabSelection) {
		String newTabName = X_getTabbedPane().getTitleAt(tabSelection);
		if (newTabName.equals(MultipageConstants.CONFIG_PAGE)) {
			FilteredView.updateViewFromModel(getFilteredViewModel(), null, getMessageEditorPanel().getTree());
		} else {
			FilteredView newView = X_getFilteredView(newTabName);
			if (newView != null) {
				newView.viewSelected( getFilteredViewModel());
			}
		}
	}
	
	/**
	 * Refresh the view.
	 */
	public final void refreshView() {
		// Loads the shared state into the current tab again without first saving it from that tab.
		if( m_currentSelection != -1 ) {
			X_selectView(m_currentSelection);
		}
	}
	
	/**
	 * With several tabs, this compares the selected index with the configuration page's position
	 * in the shown list. That works because buildCenterPanel adds the tabs in list order and extra
	 * tabs only after them.
	 */
	protected final boolean isShowingConfig() {
		List<String> shownTabs = getShownTabs();
		if (shownTabs.size() == 1) {
			return shownTabs.get(0).equals(MultipageConstants.CONFIG_PAGE);
		} else {
			int selectedTabIndex = X_getTabbedPane().getSelectedIndex();
			int configTabIndex = shownTabs.indexOf(MultipageConstants.CONFIG_PAGE);
			if (selectedTabIndex == configTabIndex) {
				return true;
			}
		}
		return false;
	}
	
	protected abstract QuickTagAction createQuickTagAction();

	@Override
	public final String getName() {
		return "MessageActionEditor"; //$NON-NLS-1$
	}

	/**
	 * With no transport selected, no action is supported. Otherwise the logical transport is
	 * resolved for the current environment. Only when it resolves and the formatter is "GH XML
	 * Text" are the three null-related actions refused. For example, NullValueAction with that
	 * formatter gives false, and with any other formatter, or an unresolved transport, gives true.
	 */
	public final boolean isSupportedAction(Class<? extends FieldAction> actionType) {
		String transportID = getTransportAndFormatterComponent().getTransportID();
		String formatter = getTransportAndFormatterComponent().getFormatter();
		if (transportID != null) {
			TransportManager manager = m_project.getTransportManager();
			Transport a3transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) manager, transportID, m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());

			// don't enable null/not null actions if using GH XML formatter
			if (a3transport != null && formatter != null && formatter.equals("GH XML Text") 
					&& FieldActionUtils.unmodifiableList(NullValueAction.class, NotNullEqualityAction.class, IsNullEqualityAction.class).contains(actionType)) {
				return false;
			} 
			return true;
		}
		return false;
	}
	
	/**
	 * The order here sets the order in which stopEditing asks panels: body editor, then filter,
	 * store and primary action views. The body editor may be a null entry. The filter and primary
	 * views are included only once built, while the store view is built on demand.
	 */
	private MessageEditorPanel[] X_getMessageEditorPanels()
	{
		List<MessageEditorPanel> panels = new ArrayList<MessageEditorPanel>();
		
		panels.add(m_messageEditor);
		if (m_filterPanel != null) {
			panels.add(m_filterPanel.getMessageEditorPanel());
			panels.add(m_filterPanel.getHeaderEditorPanel());
		}
		panels.add(getStorePanel().getMessageEditorPanel());
		panels.add(getStorePanel().getHeaderEditorPanel());
		if (m_valueAssertPanel != null) {
			panels.add(m_valueAssertPanel.getMessageEditorPanel());
			panels.add(m_valueAssertPanel.getHeaderEditorPanel());
		}
		
		return panels.toArray(new MessageEditorPanel[0]);
	}
	
	protected final MessageFieldNodeSettings getMessageFieldNodeSettings() {
		if (m_messageFieldNodeSettings == null) {
			m_messageFieldNodeSettings = createMessageFieldNodeSettings();
		}
		
		return m_messageFieldNodeSettings;
	}

	/**
	 * Defaults to the shared workspace settings instance, so setting changes apply across editors.
	 */
	protected MessageFieldNodeSettings createMessageFieldNodeSettings() {
		return WorkspaceSettings.getInstance();
	}
	
	private class MessageBodyEditorPanelListener implements MessageEditorPanelListener {
		public final void messageChanged() {
			fireActionEditorChanged(MessageActionEditorEvent.MESSAGE_CHANGE);
		}
	}
	
	private class HeaderEditorPanelListener implements MessageEditorPanelListener {
		public final void messageChanged() {
			fireActionEditorChanged(MessageActionEditorEvent.MESSAGE_CHANGE);
		}
	}
	
	/**
	 * Header pane events always end up as MISC_CHANGE. Only MESSAGE_TYPE_SELECTED also changes the
	 * body type.
	 */
	private class A3HeaderPanelListener implements A3GUIPaneListener {
		@Override
		public final void onA3GUIPanelEvent(A3GUIPaneEvent event) {
			// If a type change event was received, set the 
			// new type to the message body editor and fire
			// a type changed event.
			if( event.getId() == A3GUIPaneEvent.MESSAGE_TYPE_SELECTED )
			{
				// For MESSAGE_TYPE_SELECTED the argument is the new body message type. It replaces the last
				// body type used by setMessageConfiguration.
				MessageType msgType = (MessageType) event.getArg();
				
				getMessageEditorPanel().setMessageType(msgType);
				
				m_lastBodyType = msgType;
				
				// fire a general changed event
				fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
			}
			else
			{
				// model has changed, fire event
				fireActionEditorChanged(MessageActionEditorEvent.MISC_CHANGE);
			}
		}
	}

	/**
	 * Supplies the schema wizard with the schema ID and root from the first payload of an
	 * operation that refers to the reference resource.
	 */
	public static final class SchemaWizardContext implements ISchemaWizardContext
	{
		private MEPProperties.Payload props;
		private final ISchemaWizardRunner popUpProvider;
		private final String referenceResourceId;
		private final Project project;

		public SchemaWizardContext(ISchemaWizardRunner popUpProvider, String referenceResourceId, Project project) {
			this.popUpProvider = popUpProvider;
			this.referenceResourceId = referenceResourceId;
			this.project = project;
		}
		
		public final ISchemaWizardRunner getSchemaWizardRunner() {
			return popUpProvider;
		}
		
		public final String getDefaultSchemaID() {
			MEPProperties.Payload props = getOperationProperties();
			if (props != null) {
				return props.getSchema();
			}
			return null;
			
		}
		
		public final String getDefaultSchemaRoot() {
			MEPProperties.Payload operationProperties = getOperationProperties();
			if (operationProperties != null) {
				return operationProperties.getRoot();
			}
			return null;
		}
		
		/**
		 * The payload is cached only once found. When no operation refers to the resource, or it
		 * has no properties, the lookup runs again on the next call.
		 */
		private MEPProperties.Payload getOperationProperties() {
			if (props == null) {
				IApplicationModel model = project.getApplicationModel();
				// Only the first referring operation is used, and from it only payload index 0.
				List<String> operationIds = model.getReferersOfType(referenceResourceId, "operation_resource");
				if (!operationIds.isEmpty()) {
					MEPProperties mep = ((Recordable)model.getEditableResource(operationIds.get(0))).getProperties();
					if (mep != null) {
						props = mep.getPayload(0);
					}
				}
			}
			return props;
		}
	}

	/**
	 * The isPerInstance flag is ignored. State goes through a persistence object that holds only
	 * the divider serialiser.
	 */
	public final void restoreInternalState(String state, boolean isPerInstance) {
		X_getComponentStatePersistence().restoreState(state);
	}

	/**
	 * The isPerInstance flag is ignored here too. The result is whatever the divider serialiser
	 * produces.
	 */
	public final String serialiseInternalState(boolean isPerInstance) {
		return X_getComponentStatePersistence().getSerialisedState();
	}
	
	private ComponentStatePersistence X_getComponentStatePersistence() {
		if (m_componentStatePersistence == null) {
			m_componentStatePersistence = new ComponentStatePersistence(new SerialisableComponent[] { dividerSerialiser });
		}
		return m_componentStatePersistence;
	}

	/**
	 * Persists the divider location of the filtered views through the ComponentSerialiser property
	 * rather than the string it is passed.
	 */
	private final SerialisableComponent dividerSerialiser = new SerialisableComponent() {
		private static final String DIVIDER_PROPERTY = "Messaging.editor.divider"; //$NON-NLS-1$
		public final void restoreInternalState(String state) {
			// The state argument is not read. A missing or non-numeric property gives -1, while
			// "250" gives 250.
			getFilteredViewModel().setDividerLocation(NumberUtils.toInt(ComponentSerialiser.getInstance().getProperty(DIVIDER_PROPERTY), -1));
		}			

		public final String serialiseInternalState() {	
			// ensure that selected state is persisted.
			int selectedIndex = X_getTabbedPane().getSelectedIndex();
			if (selectedIndex >= 0) {
				// Closing the selected filtered view first copies its current divider into the
				// shared model, so the value saved is up to date.
				FilteredView filteredTab = X_getFilteredView(X_getTabbedPane().getTitleAt(selectedIndex));
				if (filteredTab != null) {
					filteredTab.viewClosed(getFilteredViewModel());
				}
			}
			
			String dividerLocation = getFilteredViewModel().getDividerLocation() + ""; //$NON-NLS-1$
			ComponentSerialiser.getInstance().setProperty(DIVIDER_PROPERTY, dividerLocation);
			return dividerLocation;
		}
	};
	
	/**
	 * Built even in single-tab layouts, where it is never added to the panel and so fires no
	 * change events.
	 */
	final JTabbedPane X_getTabbedPane() {
		if (m_jtpTabbedPane == null) {
			m_jtpTabbedPane = new PersistenceTabbedPane();
			m_jtpTabbedPane.addChangeListener(this);
		}
		return m_jtpTabbedPane;
	}

	/**
	 * The category is VALUE when the primary tab is the value page, and VALIDATE for anything
	 * else. The accessible name follows the same choice.
	 */
	protected final FilteredView getPrimaryActionPanel() {
		if (m_valueAssertPanel == null) {
			boolean isValue = MultipageConstants.VALUE_PAGE.equals(getPrimaryActionTab());
			m_valueAssertPanel = new FilteredView(this, new ValueAssertTreeView(),
					isValue ? FieldActionCategory.VALUE : FieldActionCategory.VALIDATE, 1);
			
			m_valueAssertPanel.getHeaderEditorPanel().addMessageEditorPanelListener(getHeaderEditorPanelListener());
			m_valueAssertPanel.setFilteredModel(getHeaderModel(), getMessageModel());
			GuideAccessibles.setGuideAccessibleContainerName(m_valueAssertPanel, isValue ? "value" : "assert"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return m_valueAssertPanel;
	}

	/**
	 * With more than one shown tab, a tab pane holds them in list order, followed by any extra
	 * tabs. With exactly one, that tab's component is placed directly with no tab strip.
	 */
	protected final void buildCenterPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		JTabbedPane pane = X_getTabbedPane();
		
		List<String> shownTabs = getShownTabs();
		if( shownTabs.size() > 1 ) {
			for ( String tab : shownTabs ) {
				if (MultipageConstants.CONFIG_PAGE.equals(tab)) {
					pane.addTab(tab, getConfigPanel());
				} else {
					pane.addTab(tab, X_getFilteredView(tab));
				}
			}
			
			addExtraTabs(pane);
			add(pane, BorderLayout.CENTER);
		} else {
			String tab = shownTabs.iterator().next();
			if (MultipageConstants.CONFIG_PAGE.equals(tab)) {
				add(getConfigPanel(), BorderLayout.CENTER);
			} else {
				add(X_getFilteredView(tab), BorderLayout.CENTER);
			}
		}
	}

	/**
	 * Default order is configuration, filter, primary action, store. Subclasses may override it,
	 * and getTreePanel, isShowingConfig and buildCenterPanel all depend on that order.
	 */
	protected List<String> getShownTabs() {
		if (m_shownTabs == null) {
			List<String> temp = new ArrayList<String>();
			temp.add(MultipageConstants.CONFIG_PAGE);
			temp.add(MultipageConstants.FILTER_PAGE);
			temp.add(getPrimaryActionTab());
			temp.add(MultipageConstants.STORE_PAGE);
			m_shownTabs = Collections.unmodifiableList(temp);
		}
		return m_shownTabs;
	}
	
	protected abstract String getPrimaryActionTab();

	/**
	 * Hook for subclasses. It runs only in the multi-tab layout, after the standard tabs, so extra
	 * tabs sit at higher indices.
	 */
	protected void addExtraTabs(JTabbedPane pane) {

	}

	/**
	 * Value and assert titles both map to the single primary action view. The configuration page
	 * and unknown titles give null.
	 */
	final FilteredView X_getFilteredView(String viewName) {
		if (MultipageConstants.FILTER_PAGE.equals(viewName)) {
			return getFilterPanel();
		} else if (MultipageConstants.VALUE_PAGE.equals(viewName) || MultipageConstants.ASSERT_PAGE.equals(viewName)) {
			return getPrimaryActionPanel();
		} else if (MultipageConstants.STORE_PAGE.equals(viewName)) {
			return getStorePanel();
		}
		return null;
	}
	
	/**
	 * Builds the result with the supplied provider and passes it to the
	 * supplied function before returning it.
	 */
	public static final <T extends Disposable> T setupSchemaAppliedListeners(
			Project project, Envelope<MessageFieldNode> message, final Provider<T> build, Function<T, MessageActionEditor> editor) {
		// The value returned by the function is discarded. Only the built object is returned.
		T result = build.get();
		editor.apply(result);

		return result;
	}
	
	@Override
	public final void setSearchSourceClient(SearchSourceClient searchClient) {
		m_searchSourceClient = searchClient;
		// Points the new client at the tree of the currently active view straight away.
		MessageEditorPanel view = X_getActiveMessageEditorPanel();
		X_setSearchSource(view == null ? null : view.getTree());
	}
	
	private void X_setSearchSource(MessageTree tree) {
		// Does nothing when no client is set or the active view has no tree.
		if (m_searchSourceClient != null && tree != null) {
			m_searchSourceClient.setSearchSource(new MessageTreeSearchSource(tree, tree.getMessageModel()));
		}
	}
	
	protected final ImportTarget getImportTarget() {
		return m_importTarget;
	}
	
	@Override
	public final void resetMessage() {
		setMessageConfiguration( m_editingMessageDef );
	}
	
	/**
	 * @return a flag indicating whether the formatter changed when the
	 * configuration tab state was written into the initial definition.
	 */
	@Override
	public final boolean wasInitialisedWithDefaults() {
		return m_initialisedWithDefaults;
	}
	
	/**
	 * @return the interaction type for this editor, or {@code NONE}
	 * if it is unknown or irrelevant.
	 */
	protected MessagingInteraction getInteractionType() {
		return MessagingInteraction.NONE;
	}
	
	/**
	 * The clone is taken before the configuration tab state is written into the argument, so a
	 * formatter changed by those defaults shows up as a difference. Other differences do not set
	 * the flag.
	 */
	private void fireEditorChangedIfDefaultsSet(T messageDefinition) {
		T start = ( T ) messageDefinition.clone();
		writeConfigTabState( messageDefinition );
		
		if( MessageDefinition.hasDifferentFormatter(messageDefinition, start) ) {
			m_initialisedWithDefaults = true;
		}
	}
	
	/**
	 * Must run before setMessageDefinition. The body editor container is filled before the tabs
	 * are built, and the transport is applied before the formatter because createMessageType reads
	 * the transport. The connector then links the body editor, the transport and formatter
	 * component, and the header settings panel.
	 */
	public MessageActionEditor init()
	{
		buildMessageEditorPanel();
		buildCenterPanel();
		transportSelected(getTransportAndFormatterComponent().getTransportID());
		formatterSelected(getTransportAndFormatterComponent().getFormatter());
		
		SettingsPanelConnector.create(
				getMessageEditorPanel(),
				getTransportAndFormatterComponent(),
				getHeaderSettingsPanel());
		
		return this;
	}
}
