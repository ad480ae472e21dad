/*
 * Defines the start-case test action, built on StartCaseProperties. At compile time it looks up a
 * model provider for the bound BPM domain resource and delegates action generation to it. It also
 * composes a readable summary of its settings, and supplies its editor, tags, XSL files and
 * expected-message handler. The header and body messages held by the properties feed both tag
 * gathering and expected-message handling.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.bpm.action.gui.StartCaseEditor;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.util.Arrays;
import java.util.List;

public class StartCaseActionDefinition extends BPMActionDefinition<StartCaseProperties, StartCaseActionDefinition> {
    public static final String TEMPLATE_TYPE = "iprocess_start_case_item_action";

    public StartCaseActionDefinition(Project project) {
        super(project, new StartCaseProperties());
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // The provider is chosen by project, current environment and the bound resource ID, which
        // may be null when no resource is bound.
        BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(getProject(), context.getEnvironment(), getProperties().getBPMDomainResourceID());
        if(modelProvider != null) {
            return modelProvider.appendDefinitionActions(this, parent, context);
        } else {
            // Without a provider nothing is appended, and the compile error records why.
            context.addCompileError(this, GHMessages.StartCaseActionDefinition_noBoundPhysicalResourceRetrieved);
            return false;
        }
    }

    @Override
    public EditableResource create(Project project) {
        // Acts as a factory: each call returns a fresh action bound to the given project with
        // default properties.
        return new StartCaseActionDefinition(project);
    }

    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();
        // build the message
        String iProcessNode = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties().getBPMDomainResourceID(), getProject().getApplicationModel()));
        String identity = getProperties().getIdentity();
        String procedure = getProperties().getProcedure();
        String step = getProperties().getInitialStep();
        String stepDes = getProperties().getStepShortDescription();
        // Joins step and description with a colon, so step "S1" with description "Begin" yields
        // "S1:Begin"; it is only shown when both parts are non-empty.
        String stepTech = step + ":" + stepDes;

        boolean hasIProcessNode = iProcessNode != null && !iProcessNode.equals("");
        boolean hasIdentity = identity != null && !identity.equals("");
        boolean hasProcedure = procedure != null && !procedure.equals("");
        boolean hasStep = step != null && !step.equals("") && stepDes != null && !stepDes.equals("");
        // Only when both the domain resource name and the procedure are empty does the summary
        // reduce to the no-input message; otherwise every section is written, each with either a
        // quoted value or its placeholder.
        if(!hasIProcessNode && !hasProcedure) {
            b.append(GHMessages.StartCaseActionDefinition_noInputDefined);
        } else {
            b.append(GHMessages.StartCaseActionDefinition_bpmDomain);
            if(hasIProcessNode) {
                // '"' is a char, but adding it to a String concatenates text, so the result is the
                // name wrapped in double quotes.
                b.append('"' + iProcessNode + '"');
            } else {
                b.append(GHMessages.StartCaseActionDefinition_noConnectionDefined);
            }
            b.append(GHMessages.StartCaseActionDefinition_identity);
            if(hasIdentity) {
                b.append('"' + identity + '"');
            } else {
                b.append(GHMessages.StartCaseActionDefinition_noIdenetityDefined);
            }
            b.append(GHMessages.StartCaseActionDefinition_procedure);
            if(hasProcedure) {
                b.append('"' + procedure + '"');
            } else {
                b.append(GHMessages.StartCaseActionDefinition_noProcedureDefined);
            }
            b.append(GHMessages.StartCaseActionDefinition_startStep);
            if(hasStep) {
                b.append('"' + stepTech + '"');
            } else {
                b.append(GHMessages.StartCaseActionDefinition_noStartStepDefined);
            }
        }
        return b.toString();
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.StartCaseActionDefinition_createNewCaseOfProcedure;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.StartCaseActionDefinition_startCase;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.StartCaseActionDefinition_startCaseNewText;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/bpm/images/casestart16.png";
    }

    @Override
    public String getLogType() {
        return "startcase";
    }

    @Override
    public StartCaseEditor getResourceViewer() {
        return new StartCaseEditor(this);
    }

    @Override
    public String[] getTags(boolean includeStoreActions) {
        // Header tags come before body tags because of the order of the array passed to
        // MessageActionUtils.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[]{getProperties().getHeader(), getProperties().getBody()});
    }

    @Override
    public String[] getStoreTags() {
        return MessageActionUtils.getStoreTags(new MessageFieldNode[]{getProperties().getHeader(), getProperties().getBody()});
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {        
        return "1.0";
    }

    @Override
    public List<String> getXSLFilenames() {
        // Both stylesheets are returned in a fixed order, the common one first.
        return Arrays.asList("iprocess/ipcommon.xsl", "iprocess/ipstartcase.xsl");
    }

    @Override
    public ExpectedHandler<StartCaseActionDefinition> getExpectedHandler() {        
        return new StartCaseActionExpectedHandler(this);
    }
}
