/*
 * Defines the save-wizard action for a test with hard-coded data. It also provides a static helper
 * that turns a recorded message node into an expanded subscriber message. The constructor passes
 * SaveWizardAction a customizer with cached texts and icon. That customizer presets UNIT_TEST with
 * HARD_CODED storage, opens at the resource type panel, and enables through shouldEnable with both
 * test types. getSubscribeMessage copies the given node into a fresh subscriber node and resolves
 * the operation ID against the project. It then expands the node with the project's schema
 * provider, using operation-specific expansion properties when the ID resolves and recognition
 * otherwise.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.wizard.WizardContext;

/**
 * An Action to generate call a wizard to generate a test resource.
 *
 */
public class GenerateTestAction extends SaveWizardAction {

    /**
     * Computed once at class load; shared by every instance's customizer.
     */
    private static final String ICON =
            EditableResourceManagerUtils.getDefaultIconURL("test_resource");
    private static final String NAME_TEXT = GHMessages.GenerateTestAction_saveTest;
    private static final String DESCRIPTION_TEXT = GHMessages.GenerateTestAction_saveTestFromSelectedEvent;

    public GenerateTestAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return NAME_TEXT;
            }

            @Override
            public String getToolTipText() {
                return DESCRIPTION_TEXT;
            }

            @Override
            public String getDescription() {
                return DESCRIPTION_TEXT;
            }

            @Override
            public String getIconPath() {
                return ICON;
            }

            @Override
            public String getCSAccessibleName() {
                return "savetest";
            }

            @Override
            public void apply(WizardContext context) {
                // UNIT_TEST is an initial choice; the resource type panel shown first can still
                // change it.
                context.setAttribute("resource.type", ResourceType.UNIT_TEST);
                context.setAttribute("data.storage", DataStorageType.HARD_CODED);
            }
            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Opens at resource-type selection so the preset test type can be confirmed or
                // changed.
                return RecordingStudioWizard.WizardPanels.RESOURCE_TYPE_PANEL;
            }
            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Both test types are passed because either can be chosen in the first panel.
                return shouldEnable(events, project, resolver, ResourceType.UNIT_TEST, ResourceType.INTEGRATION_TEST);
            }
        });
    }

    /**
     * Resolves a monitor ID to a subscribe message.
     *
     * @param monitorOperationID ID of the monitored operation.
     * @param nodeForMarkingUp Node with the message details.
     * @param project The project used to resolve the operation and schemas.
     * @param header Header information of the message.
     * @return A message field node containing the message.
     */
    public static MessageFieldNode getSubscribeMessage(String monitorOperationID, MessageFieldNode nodeForMarkingUp, Project project, MessageFieldNode header) {
        // now create a clear subscriber from the raw node
        MessageFieldNode clearSubscribeData =
                SubscriberMessageFieldNodes.create();
        // The recorded content is copied into the new subscriber node, and all later expansion
        // works on that node.
        MessageFieldNodes.copyToFrom(clearSubscribeData, nodeForMarkingUp);

        // An ID with no definition yields null, which is handled below.
        Recordable definition = ResolverFactory.
                createRecordableResolver(project).resolve(monitorOperationID);

        // Decides where expansion properties come from: recognition when the operation is unknown,
        // or the operation's own subscribe settings when it is known.
        EventProcessingAction.ExpansionPropertiesResolver expansionPropertiesResolver;

        if (definition == null) {
            // An unresolved operation ID leaves no definition to read properties from, so the
            // shared RECOGNITION resolver is used instead.
            expansionPropertiesResolver = EventProcessingAction.ExpansionPropertiesResolver.RECOGNITION;
        } else {
            // The lambda reads the definition's properties under the subscribe_action key when the
            // resolver calls it with a provider, so lookup happens lazily during expansion.
            expansionPropertiesResolver = new EventProcessingAction.ExpansionPropertiesResolver(null,
                    sProvider -> MEPProperties.getExpansionProperties(definition.getProperties(), "subscribe_action", sProvider));
        }

        // Expansion uses the project's schema provider, the supplied header and the workspace
        // settings singleton, and fills in the subscriber node in place.
        EventProcessingAction.expandWithSchema(
                project, project.getSchemaProvider(), clearSubscribeData, header, WorkspaceSettings.getInstance(), expansionPropertiesResolver);

        // The returned node is the one created above, after copying and expansion.
        return clearSubscribeData;
    }
}
