/*
 * Defines a modify-task action that depends on a retrieve-task action elsewhere in the same test,
 * found through the linked ID held in its properties. At compile time it looks up that linked
 * action, takes that action's domain resource ID and hands compilation to the model provider
 * registered for the project, environment and ID; a missing link or provider becomes a compile
 * error instead. The linked action's description and the lock option make up the technical
 * description. Tags and the expected-message handler work on the task data tree in the properties.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.bpm.action.gui.ProcessTaskEditor;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Modify Task action, linked to a Retrieve Task action.
 */
public class ProcessTaskActionDefinition
                extends BPMActionDefinition<ProcessTaskProperties, ProcessTaskActionDefinition>
                implements LinkedAction {

    /**
     * Type identifier returned by getType.
     */
    public static final String TEMPLATE_TYPE = "com.talnoro.ghtester.actions.iprocessprocessworkitem";

    public ProcessTaskActionDefinition(Project project) {
        super(project, new ProcessTaskProperties());
    }

    /**
     * Appends the compiled definition actions of this action.
     *
     * @param parent
     *            The parent action
     * @param context The context of the action tree being compiled.
     *
     * @return <code>true</code> if the actions were successfully appended, false otherwise.
     */
    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // Null when no retrieve-task action has been linked yet.
        String linkedActionID = getProperties().getLinkedRetrieveTaskActionDefinitionID();
        RetrieveTaskActionDefinition linkedAction = null;
        // Any exception from the lookup or the cast is swallowed and leaves linkedAction null; for
        // example, an ID that points at an action of another type fails the cast and is then
        // reported as a missing linked action.
        try {
            linkedAction = (RetrieveTaskActionDefinition) getContainingTest().getActionDefinitionFromID(linkedActionID);
        } catch (Exception e) {
        }
        if (linkedAction != null) {
            // The resource ID comes from the linked retrieve-task action, not from this action's
            // own properties.
            String iprocessNodeID = linkedAction.getProperties().getBPMDomainResourceID();
            BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(getProject(), context.getEnvironment(), iprocessNodeID);
            // With no provider, a compile error is recorded and false is returned, so this action
            // adds nothing under parent.
            if (modelProvider != null) {
                return modelProvider.appendDefinitionActions(this, parent, context);
            } else {
                context.addCompileError(this, GHMessages.ProcessTaskActionDefinition_noBoundPhysicalResourceRetrieved);
                return false;
            }
        } else {
            // A null ID means no link was ever set and gets noRetrieveTaskDefined; a non-null ID
            // whose lookup failed gets couldNotFindLinkedAction.
            String msg = null;
            if (linkedActionID == null) {
                msg = GHMessages.ProcessTaskActionDefinition_noRetrieveTaskDefined;
            } else {
                msg = GHMessages.ProcessTaskActionDefinition_couldNotFindLinkedAction;
            }
            context.addCompileError(this, msg);
            return false;
        }
    } 

    /**
     * @see com.talnoro.ghTester.gui.EditableResource#create(com.talnoro.ghTester.project.core.Project)
     */
    @Override
    public EditableResource create(Project project) {
        return new ProcessTaskActionDefinition(project);
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#generateTechnicalDescription()
     */
    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();
        
        // Unlike appendDefinitionActions there is no try here; a null result simply leaves
        // linkedItem null.
        ActionDefinition actionDefintion = getContainingTest().getActionDefinitionFromID(getProperties().getLinkedRetrieveTaskActionDefinitionID());
        String linkedItem = null;
        if (actionDefintion != null) {
            linkedItem = actionDefintion.getTechnicalDescription();
        }
        String changeOption = null;
        if (getProperties().getLockOption() != null) {
            changeOption = getProperties().getLockOption().toString();
        }
        
        // isNotBlank treats null, empty and whitespace-only text alike as missing.
        boolean hasIProcessNode = StringUtils.isNotBlank(linkedItem);
        boolean hasChangeOption = StringUtils.isNotBlank(changeOption);
        
        // For example, lock option Keep with a linked description D gives "Keep - D"; Keep with no
        // link gives "Keep - " followed by the linkedAction and noLinkDefined messages; neither
        // gives only noInputDefined.
        if (!hasIProcessNode && !hasChangeOption) {
            b.append(GHMessages.ProcessTaskActionDefinition_noInputDefined);
        } else {
            if (hasChangeOption) {
                b.append(changeOption).append(" - "); //$NON-NLS-1$
            } else {
                b.append(GHMessages.ProcessTaskActionDefinition_noChangeOptionDefined);
            }
            if (hasIProcessNode) {
                b.append(linkedItem);
            } else {
                b.append(GHMessages.ProcessTaskActionDefinition_linkedAction).append(GHMessages.ProcessTaskActionDefinition_noLinkDefined);
            }
        }
        
        return b.toString();
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getDisplayDescription()
     */
    @Override
    public String getDisplayDescription() {
        return GHMessages.ProcessTaskActionDefinition_modifyATask;
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getDisplayType()
     */
    @Override
    public String getDisplayType() {
        return GHMessages.ProcessTaskActionDefinition_modifyTask;
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getNewItemText()
     */
    @Override
    public String getNewItemText() {
        return GHMessages.ProcessTaskActionDefinition_modifyTaskNewText;
    }

    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getIconURL()
     */
    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/bpm/images/taskmodify16.png";
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getLogType()
     */
    @Override
    public String getLogType() {
        return "processworkitem";
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getResourceViewer()
     */
    @Override
    public ProcessTaskEditor getResourceViewer() {
        return new ProcessTaskEditor(this);
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getTags(boolean)
     */
    @Override
    public String[] getTags(boolean includeStoreActions) {
        // Tags are gathered from the task data tree alone, which getTaskData creates if it does
        // not exist yet.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] { getProperties().getTaskData() });
    }


    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getStoreTags()
     */
    @Override
    public String[] getStoreTags() {
        return MessageActionUtils.getStoreTags(new MessageFieldNode[] { getProperties().getTaskData() });
    }


    /**
     * @see com.talnoro.ghTester.gui.resourcetree.resources.ActionResource#getType()
     */
    @Override
    public String getType() {
        return TEMPLATE_TYPE ;
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getVersion()
     */
    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public List<String> getXSLFilenames() {
        return Arrays.asList(
            "iprocess/ipcommon.xsl",
            "iprocess/ipprocessworkitem.xsl"
        );
    }

    /**
     * Reads the same property that setLinkedActionId writes, so the link can be read and changed
     * through these two methods.
     */
    public String getLinkedActionId() {
        return getProperties().getLinkedRetrieveTaskActionDefinitionID();
    }

    @Override
    public void setLinkedActionId(String id) {
        getProperties().setLinkedRetrieveTaskActionDefinitionID(id);
    }

    @Override
    public ExpectedHandler<ProcessTaskActionDefinition> getExpectedHandler() {
        // A new handler is built on each call, bound to this definition.
        return new ProcessTaskActionExpectedHandler(this);
    }

}
