/*
 * Turns the recorded events selected in the event viewer into a new resource. run() shows a
 * completeness dialog with a component tree, a tag-aware name field and an edit check box, then
 * hands each event's masked message, the chosen parent's ID and a per-event name generator to the
 * subclass's create. Whether the action is enabled follows the viewer's selection through
 * shouldEnable. The static helpers prepare recorded messages: basicMarkup sets transport,
 * formatter and schema, and markupNode drives expandWithSchema, which walks the field tree, probes
 * candidate expansions on clones and applies the first that works.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.messagetype.MessageTypeUtils;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.PopulatorBuilder;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.TreeCompletableComponent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CheckboxCompletenessContribution;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.TextCompletenessContribution;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.google.common.base.Function;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The base of the actions that make a resource from the selected recorded events: it asks for the
 * parent in the component tree, a name and whether to open the editor, then hands the messages to
 * {@link #create}. Its static helpers give a recorded message its transport, formatter and schema,
 * and expand nested fields.
 */
public abstract class EventProcessingAction extends WorkbenchAction {

    /**
     * Supplies the project used to resolve the events' monitor and to build the component tree in
     * run().
     */
    protected final GHTesterWorkspace m_workspace;
    protected final ComponentTreeModel m_treeModel;
    protected final ApplicationModelUIStateModel m_stateModel;
    /** The name field with its label and the edit check box, while the dialog is built. */
    protected JComponent m_textComponent;
    /**
     * The check box that decides whether create opens the new resource in its editor. Like
     * m_textComponent, run() replaces it on every run before createSouthPanel is called.
     */
    protected JComponent m_editOnSave;
    private final EventViewerPanel m_eventViewerPanel;
    private final RecordingStudioEventTagSupport m_tagSupport;

    /**
     * Listens for selection changes so the enabled state tracks the viewer, then computes that
     * state once for the current selection, so it is right before the first change fires.
     */
    protected EventProcessingAction(final IWorkbenchWindow window, final EventViewerPanel selectionProvider, final RecordingStudioEventTagSupport tagSupport,
            final GHTesterWorkspace workspace, final ComponentTreeModel treeModel, final ApplicationModelUIStateModel stateModel) {
        super(window);
        m_eventViewerPanel = selectionProvider;
        m_tagSupport = tagSupport;
        m_workspace = workspace;
        m_treeModel = treeModel;
        m_stateModel = stateModel;
        selectionProvider.addEventSelectionListener(new EventSelectionListener() {
            @Override
            public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selection, Resolver<Recordable> resolver) {
                setEnabled(shouldEnable(selection, resolver));
            }
        });
        // The first check uses a cached recordable resolver built here from the project; later
        // checks use whatever resolver the viewer passes with each change.
        setEnabled(shouldEnable(selectionProvider.getSelection(),
                ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(workspace.getProject()))));
    }

    /**
     * Called on every selection change and once at construction; the result becomes the action's
     * enabled state.
     */
    protected abstract boolean shouldEnable(RecordingStudioEvent[] selectedEvents, Resolver<Recordable> resolver);

    protected abstract BannerPanel.BannerBuilder getBannerBuilder(boolean isMultipleSelect, RecordingStudioEvent[] selection);

    /**
     * eventSource is the recordable resolved from the first selected event's monitor ID.
     */
    protected abstract TreeCompletableComponent.TreeUIHelper getComponentHelper(Recordable eventSource, RecordingStudioEvent[] selection);

    /**
     * The helper also supplies the label shown left of the name field; isMultipleSelect is true
     * when more than one event is selected.
     */
    protected abstract TextCompletenessContribution.TextUIHelper getTextHelper(Recordable eventSource, boolean isMultipleSelect, RecordingStudioEvent[] selection);

    protected abstract CheckboxCompletenessContribution.CheckboxUIHelper getCheckBoxHelper(boolean isMultipleSelect);

    /** @return the panel under the tree, laid out from {@link #m_textComponent} and {@link #m_editOnSave} */
    protected abstract JPanel createSouthPanel(RecordingStudioEvent[] selection);

    /**
     * Makes the resource from the messages of the selected events, under the chosen parent.
     */
    protected abstract void create(List<A3MsgNode> nodes, RecordingStudioEvent[] selection, String monitorOperationId, String parentId, ResourceNameGenerator ng, boolean openInEditor);

    public EventViewerPanel getEventViewerPanel() {
        return m_eventViewerPanel;
    }

    /**
     * Does nothing on a null or empty selection. Otherwise it builds and shows the dialog, and
     * only if the dialog was not cancelled does it collect the messages and call create.
     */
    @Override
    public void run() {
        final RecordingStudioEvent[] selection = m_eventViewerPanel.getSelection();
        if (selection == null || selection.length == 0) {
            return;
        }
        final Project project = m_workspace.getProject();
        // The first event's monitor stands for the whole selection, both for resolving the source
        // and as the monitorOperationId given to create.
        final String monitorOperationId = selection[0].getMonitorId();
        final Recordable eventSource = ResolverFactory.createRecordableResolver(project).resolve(monitorOperationId);
        final boolean multiple = selection.length > 1;

        final CompletenessDialog dialog = new CompletenessDialog(getWorkbenchWindow().getFrame(), getText());
        dialog.setBannerBuilder(getBannerBuilder(multiple, selection));
        final TreeCompletableComponent tree = new TreeCompletableComponent(project, getWorkbenchWindow().getActivePage(), m_workspace, getComponentHelper(eventSource, selection));
        // One tag store backs both the name field and the ResourceNameGenerator given to create,
        // and the finally block disposes of it.
        final TagDataStore tags = m_tagSupport.createTagDataStore();
        final ScrollingTagAwareTextField name = new ScrollingTagAwareTextField(tags);
        final TextCompletenessContribution.TextUIHelper textHelper = getTextHelper(eventSource, multiple, selection);
        final TextCompletenessContribution text = new TextCompletenessContribution(textHelper, name);
        final CheckboxCompletenessContribution edit = new CheckboxCompletenessContribution(getCheckBoxHelper(multiple));
        final JPanel namePanel = new JPanel(new BorderLayout(5, 0));
        namePanel.add(new JLabel(textHelper.getLabelText()), BorderLayout.WEST);
        namePanel.add(name.asComponent(), BorderLayout.CENTER);
        // Both fields must be set before createSouthPanel below, which lays them out.
        m_textComponent = namePanel;
        m_editOnSave = edit.getCheckBox();
        dialog.registerCompleteableComponent(tree);
        dialog.registerCompleteableComponent(text, true);
        dialog.registerCompleteableComponent(edit);

        final JPanel content = new JPanel(new BorderLayout());
        content.add(tree, BorderLayout.CENTER);
        content.add(createSouthPanel(selection), BorderLayout.SOUTH);
        dialog.setContentComponent(content);
        dialog.pack();
        dialog.setLocationRelativeTo(getWorkbenchWindow().getFrame());
        try {
            dialog.setVisible(true);
            if (!dialog.wasCancelled()) {
                // The node at the tree's selected path is the parent, and only its ID reaches
                // create.
                final IComponentNode parent = ComponentTreeUtils.convertPathToNode(tree.getTree().getSelectionPath());
                final List<A3MsgNode> nodes = new ArrayList<>(selection.length);
                for (final RecordingStudioEvent event : selection) {
                    // One masked message per event, in selection order, so nodes.get(i) comes from
                    // selection[i].
                    nodes.add(event.getMaskedA3MsgNode());
                }
                // The name pattern is stored unexpanded; its tags are filled per event only when
                // create asks the generator for each name.
                create(nodes, selection, monitorOperationId, parent.getID(), new ResourceNameGenerator(name.getText(), m_tagSupport, tags), edit.getCheckBox().isSelected());
            }
        } finally {
            dialog.disposeComponents();
            dialog.dispose();
            tags.dispose();
        }
    }

    /**
     * Opens the new resource in its editor.
     */
    protected void openEditorTestFactory(IWorkbenchPage page, Project project, IApplicationItem item) {
        // The user is asked whether to switch perspective when the editor opens.
        ResourceViewerUtils.openEditor(item, ResourceViewerUtils.ChangePerspective.ASK);
    }

    /**
     * Names a resource made from an event: the name the user typed, with its tags filled from the
     * event.
     */
    protected static class ResourceNameGenerator {
        private final String m_pattern;
        private final RecordingStudioEventTagSupport m_tagSupport;
        private final TagDataStore m_tags;

        ResourceNameGenerator(String pattern, RecordingStudioEventTagSupport tagSupport, TagDataStore tags) {
            m_pattern = pattern;
            m_tagSupport = tagSupport;
            m_tags = tags;
        }

        /**
         * @param suffix appended to the name when not null
         */
        public String getName(RecordingStudioEvent event, String suffix) {
            // Overwrites every tag in the shared store with this event's values, so the store
            // always reflects the event of the latest call.
            m_tagSupport.populateTagValues(m_tags, RecordingStudioEventTagSupport.OVERWRITE_ALL, event);
            String name;
            try {
                name = String.valueOf(new TagDataStoreTagReplacer(m_tags).processTaggedString(m_pattern));
            } catch (TagNotFoundException e) {
                name = m_pattern;
            }
            // For a pattern "Order" without tags and the suffix "_2", the name is "Order_2"; with
            // a null suffix it is "Order".
            return suffix == null ? name : name + suffix;
        }
    }

    /**
     * @return the populator that puts one recorded request and its replies (the sequence) into a
     *         resource of the recordable
     */
    public static MessageActionPopulator createPopulator(Recordable recordable, MessageFieldNodeSettings settings, List<Envelope<MessageFieldNode>> sequence) {
        // The first envelope of the sequence is the start configuration and the rest, possibly
        // none, the end configuration; both use the same settings. For a request and two replies,
        // the request starts and the two replies end. An empty sequence fails at get(0).
        return new PopulatorBuilder(recordable).startSettings(settings).endSettings(settings)
                .startConfiguration(sequence.get(0)).endConfiguration(sequence.subList(1, sequence.size())).build();
    }

    /**
     * @return the settings the messages of the recordable's operations are built with: the
     *         workspace's, made fit for recorded messages
     */
    public static MessageFieldNodeSettings getMessageFieldNodeSettings(MEPProperties properties) {
        return new RecordingMessageFieldNodeSettings(WorkspaceSettings.getInstance());
    }

    /**
     * A place where a recorded message can be expanded: the schema and root of a payload of the
     * operation.
     */
    public static final class Root {
        /**
         * Maps a schema provider to the expansion properties of this root's action type. It may
         * give null, which markupNode skips.
         */
        private final Function<? super SchemaProvider, ExpansionProperties> m_properties;

        Root(Function<? super SchemaProvider, ExpansionProperties> properties) {
            m_properties = properties;
        }
    }

    /**
     * @param ghTesterActionType the action type whose payload is wanted; null for the payload of
     *            every action of the operation, in order
     */
    public static Root[] getExpanderRoots(Recordable recordable, String ghTesterActionType) {
        final List<Root> roots = new ArrayList<>();
        // A null recordable, or one without properties, yields an empty array.
        final MEPProperties properties = recordable == null ? null : recordable.getProperties();
        if (properties != null) {
            final MEPType type = properties.getMEPType();
            // Walks the operation's actions in MEP order. Each action whose type matches adds its
            // own root, so two actions of the same type give two roots.
            for (int i = 0; i < type.size(); i++) {
                final String actionType = type.get(i).getActionTypeID();
                if (ghTesterActionType == null || ghTesterActionType.equals(actionType)) {
                    roots.add(new Root(getExpansionPropertiesFromMepProperties(recordable, actionType)));
                }
            }
        }
        return roots.toArray(new Root[0]);
    }

    /**
     * Expands the nested fields of the message: a stored choice for a field first, then the first
     * root that gives properties for it, then recognition.
     */
    public static void markupNode(MessageFieldNode body, Root[] roots, SchemaProvider schemas, MessageModificationsStore.StoredPathModifications modification, MessageFieldNode header, MessageFieldNodeSettings settings) {
        // The roots are applied to the provider lazily, and the first non-null result wins. With
        // no roots the resolver gets no properties source at all, so only stored choices and
        // recognition remain.
        final Function<SchemaProvider, ExpansionProperties> fromRoots = sp -> Arrays.stream(roots)
                .map(root -> root.m_properties.apply(sp)).filter(Objects::nonNull).findFirst().orElse(null);
        // The project is null here, so doExpand adds no project tags.
        expandWithSchema(null, schemas, body, header, settings, new ExpansionPropertiesResolver(modification, roots.length == 0 ? null : fromRoots));
    }

    /**
     * Returns null when no formatter is registered under the message's formatter ID. Otherwise the
     * ID derived from the formatter is usually replaced by a schema source ID before it is
     * returned.
     */
    private static String getMessageSchemaID(A3MsgNode msg) {
        String schemaId = null;
        MessageFormatter formatter = MessageFormatterManager.getFormatter(msg.getFormatter());
        if (formatter != null) {
            schemaId = formatter.getID();
            // determine the schema
            if (formatter.isDynamic()) {
                MessageFieldNode headerNode = msg.getHeader();
                // A dynamic formatter on a message without a header keeps the formatter's own ID.
                if (headerNode != null) {
                    schemaId = MessageTypeUtils.getTypeFromHeader(headerNode);

                    // fall back to the formatter ID when the header gives no type
                    if (schemaId == null) {
                        schemaId = formatter.getID();
                    }
                }
            }

            MessageSchema messageSchema = MessageFormatterManager.getMessageSchema(schemaId);
            SchemaType[] schemaTypes = messageSchema.getSupportedSchemaTypes();
            // When the schema declares supported types, a String usefulID property on the message
            // takes precedence over every rule below.
            if (schemaTypes != null) {
                Object property = msg.getProperty("usefulID"); //$NON-NLS-1$
                if (property instanceof String) {
                    return (String) property;
                }
            }

            // Integration Server messages use the transport ID as the schema ID
            if ("webMethods Integration Server".equals(schemaId)) { //$NON-NLS-1$
                return msg.getTransportID();
            }

            // For this schema the usefulID property is returned even when absent; the resulting
            // null makes basicMarkup leave the body unmapped.
            if ("com.talnoro.FIX".equals(schemaId)) { //$NON-NLS-1$
                return (String) msg.getProperty("usefulID"); //$NON-NLS-1$
            }

            // In every other case the ID is swapped for the schema's source ID, or for the text
            // schema type when the schema has none.
            String schemaName = messageSchema.getSchemaSourceID();
            if(schemaName == null) {
                schemaName = TextSchemaSource.SCHEMA_TYPE.text();
            }
            schemaId = schemaName;
        }
        return schemaId;
    }

    /**
     * Holds the ordered sources of candidate expansions for a field: stored per-path choices
     * first, then the operation's properties, then recognition. RECOGNITION has neither source, so
     * it offers only the recognition candidate.
     */
    public static class ExpansionPropertiesResolver {
        public static final ExpansionPropertiesResolver RECOGNITION = new ExpansionPropertiesResolver(null, null);
        public MessageModificationsStore.StoredPathModifications fromModificationStore;
        public Function<? super SchemaProvider, ExpansionProperties> fromMepProperties;

        public ExpansionPropertiesResolver(MessageModificationsStore.StoredPathModifications pathModifications, Function<? super SchemaProvider, ExpansionProperties> fromMEPProperties) {
            this.fromModificationStore = pathModifications;
            this.fromMepProperties = fromMEPProperties;
        }

        /**
         * Gives the resolver used under a field that has just been expanded. It keeps the stored
         * per-path choices and has no operation properties, so nested fields fall back to stored
         * choices and recognition.
         */
        public ExpansionPropertiesResolver matched(ExpansionProperties expansionProperties) {
            MessageModificationsStore.StoredPathModifications scopedToExpansion = fromModificationStore;
            return new ExpansionPropertiesResolver(scopedToExpansion, null);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Stream<ExpansionProperties> getExpansionPropertiesForPath(MessageFieldNode node, SchemaProvider sp) {
            // One slot for recognition plus one for each source present, giving 1 to 3 options.
            int numOptions = 1;
            if(fromModificationStore != null) {
                numOptions += 1;
            }
            if(fromMepProperties != null) {
                numOptions += 1;
            }
            // Suppliers keep the lookups lazy: the caller's findFirst stops at the first candidate
            // whose probe succeeds, so later sources are never computed.
            List<Supplier<ExpansionProperties>> options = new ArrayList<>(numOptions);
            if(fromModificationStore != null) {
                options.add(()->{return fromModificationStore.getExpansionPropertiesForPath(node);});
            }
            if(fromMepProperties != null) {
                options.add(()->{return fromMepProperties.apply(sp);});
            }
            options.add(()->{return ExpansionProperties.empty(sp, node);});

            return (Stream) options.stream()
                            .map(Supplier::get)
                            .filter(Objects::nonNull);
        }
    }

    /**
     * Visits the children of msgRoot depth first, but never msgRoot itself. An expandable field of
     * an expandable type tries each candidate on clones and applies the first that succeeds to the
     * real node, then descends with the narrowed resolver. Other fields are descended into with
     * the same resolver. A field where no candidate succeeds is left unchanged and is not
     * descended into.
     */
    public static void expandWithSchema(final Project project, final SchemaProvider schemas, MessageFieldNode msgRoot, MessageFieldNode header, MessageFieldNodeSettings config, ExpansionPropertiesResolver resolver) {
        if(msgRoot == null) {
            return;
        }

        NodeFormatterManager nfm = NodeFormatterManager.getInstance();
        for(MessageFieldNode node : msgRoot.getChildren()) {
            if (FieldExpanderUtils.canExpandField(node)) {
                if (nfm.isExpandableType(node.getType())) {
                    node.setContentType(null); // this allows the formats to match
                    resolver.getExpansionPropertiesForPath(node, schemas)
                        .filter(properties -> {
                            try{
                                // probe on copies to see whether this expansion applies
                                return doExpand(project, schemas, config, properties, node.cloneNode(), header.cloneNode());
                            } catch (Throwable t) {
                                // no need to report probe errors
                            }
                            return false;
                        })
                        .findFirst()
                        .ifPresent(match -> {
                            // only if this changes anything do we recurse
                            doExpand(project, schemas, config, match, node, header);
                            // Searching after the expansion means that fields inside the newly
                            // produced content can be expanded in turn.
                            expandWithSchema(project, schemas, node, header, config, resolver.matched(match));
                        });
                } else {
                    expandWithSchema(project, schemas, node, header, config, resolver);
                }
            } else {
                // nodes that cannot be expanded: look at their children
                expandWithSchema(project, schemas, node, header, config, resolver);
            }
        }
    }

    /**
     * Expands one field with the given properties, whether or not it was expanded before, so a
     * stored choice replaces what recognition picked. Its children are left as the expansion made
     * them.
     */
    public static void expandElement(MessageFieldNode node, MessageFieldNode header, SchemaProvider schemas, MessageFieldNodeSettings config, ExpansionProperties expansion) {
        node.setContentType(null); // this allows the formats to match
        doExpand(null, schemas, config, expansion, node, header);
    }

    /**
     * Success means applyFormatterToNode returned a node; null counts as failure. When a project
     * is given, its tags are added to the formatter parameters first.
     */
    private static boolean doExpand(final Project project, final SchemaProvider schemas, MessageFieldNodeSettings config, ExpansionProperties expansion, MessageFieldNode body, MessageFieldNode header) {
        ApplyFormatterToNodeParameter apply = expansion.toFormatterParameter(schemas, config);
        if(project != null) {
            apply.tags(new ProjectTagDataStore(project));
        }
        MessageFieldNode expansionResult = MessageEditorActionUtils.applyFormatterToNode(
                apply
                , body
                , header
                );
        if(expansionResult != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no recordable or it has no properties, and callers treat that as
     * no properties source. Otherwise it returns a function that looks up the action type's
     * properties for the provider each time it is applied.
     */
    public static Function<? super SchemaProvider, ExpansionProperties> getExpansionPropertiesFromMepProperties(Recordable recordable, String ghTesterActionType) {
        if(recordable != null) {
            MEPProperties mepProperties = recordable.getProperties();
            if(mepProperties != null) {
                return sp ->
                    MEPProperties.getExpansionProperties(mepProperties, ghTesterActionType, sp)
                ;
            }
        }
        return null;
    }

    /**
     * With a recordable, the message takes the transport of the first test endpoint and the
     * default formatter for that transport's logical type. Then, with or without a recordable, the
     * schema ID derived from the formatter is set on the body and the body is mapped to it. A null
     * recordable keeps the message's own transport and formatter.
     */
    public static void basicMarkup(Recordable recordable, A3MsgNode node, SchemaProvider schemas) {
        if(recordable != null) {
            MEPProperties mepProperties = recordable.getProperties();
            MEPProperties.EndpointGetter endpoint = mepProperties.getTestEndpointGetter(0);
            node.setTransportID(endpoint.getTransportID());

            String type = LogicalComponentUtils.getLogicalItemType(endpoint.getTransportID(), recordable.getProject());
            // An ad hoc monitor's infrastructure type is used when the transport has no logical
            // item type.
            if (type == null && recordable instanceof AdhocMonitorResource) {
                type = ((AdhocMonitorResource) recordable).getInfrastructureType();
            }
            String formatterId = MEPPropertiesUtils.getDefaultFormatterID(type, endpoint);
            node.setFormatter(formatterId);
        }

        String schemaId = getMessageSchemaID(node);
        // When no schema ID can be derived, the body's schema name and mapping are left untouched.
        if(schemaId != null) {
            MessageFieldNode body = node.getBody();
            body.setSchemaName(schemaId);
            MessageSchemaMapper.mapToSchema(schemas, body);
        }
    }
}
