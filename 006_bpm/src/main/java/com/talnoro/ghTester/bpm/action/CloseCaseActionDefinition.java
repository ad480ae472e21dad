/*
 * Defines the close-case test action. It holds CloseCaseProperties, describes itself for display,
 * and exposes the tags used by its case data. At compile time it hands node building to the BPM
 * model provider bound to the chosen domain resource in the current environment.
 * generateTechnicalDescription turns four properties into a quoted summary, and a missing provider
 * becomes a compile error.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.bpm.action.gui.CloseCaseEditor;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.util.Arrays;
import java.util.List;

public class CloseCaseActionDefinition extends BPMActionDefinition<CloseCaseProperties, CloseCaseActionDefinition> {

    public static final String TEMPLATE_TYPE = "iprocess_close_case_action";

    /**
     * Creates a Close Case Action Definition.
     */
    public CloseCaseActionDefinition(final Project project) {
        super(project, new CloseCaseProperties());
    }

    @Override
    public EditableResource create(final Project project) {
        // Returns a fresh definition with new default properties for the given project. The
        // current instance's property values are not copied.
        return new CloseCaseActionDefinition(project);
    }

    @Override
    public String generateTechnicalDescription() {
        final StringBuilder b = new StringBuilder();

        // The node name is looked up from the domain resource ID in the project's application
        // model, and its file extension is trimmed.
        final String iProcessNode = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties().getBPMDomainResourceID(), getProject().getApplicationModel()));
        final String identity = getProperties().getIdentity();
        final String procedure = getProperties().getProcedure();
        final String caseID = getProperties().getCaseId();
        // Each value counts as present only when it is non-null and non-empty.
        final boolean hasIProcessNode = (iProcessNode != null && !iProcessNode.equals(""));
        final boolean hasIdentity = (identity != null && !identity.equals(""));
        final boolean hasProcedure = (procedure != null && !procedure.equals(""));
        final boolean hasCaseID = (caseID != null && !caseID.equals(""));

        // Identity is not part of this test, so with only an identity set the text is just the
        // no-input message. Example: node empty, procedure "P" and case ID empty gives the domain
        // label and the no-connection text. Then come the identity label with its fallback, the
        // procedure label with "P" in quotes, and the case-number label with its fallback.
        if (!hasIProcessNode && !hasProcedure && !hasCaseID) {
            b.append(GHMessages.CloseCaseActionDefinition_noInputDefined);
        } else {
            b.append(GHMessages.CloseCaseActionDefinition_bpmDomain);
            if (hasIProcessNode) {
                // A char plus a String concatenates as a String, so this appends the value wrapped
                // in double quotes.
                b.append('"' + iProcessNode + '"');
            } else {
                b.append(GHMessages.CloseCaseActionDefinition_noConnectionDefined);
            }
            b.append(GHMessages.CloseCaseActionDefinition_identity);
            if (hasIdentity) {
                b.append('"' + identity + '"');
            } else {
                b.append(GHMessages.CloseCaseActionDefinition_noIdentityDefined);
            }
            b.append(GHMessages.CloseCaseActionDefinition_procedure);
            if (hasProcedure) {
                b.append('"' + procedure + '"');
            } else {
                b.append(GHMessages.CloseCaseActionDefinition_noProcedureDefined);
            }
            b.append(GHMessages.CloseCaseActionDefinition_caseNumber);
            if (hasCaseID) {
                b.append('"' + caseID + '"');
            } else {
                b.append(GHMessages.CloseCaseActionDefinition_noCaseNumberDefined);
            }
        }

        return b.toString();
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.CloseCaseActionDefinition_closeAnActiveCaseByConnection;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.CloseCaseActionDefinition_closeCase;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.CloseCaseActionDefinition_newItemText;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/bpm/images/caseclose16.png";
    }

    @Override
    public String getLogType() {
        return "closecase";
    }

    @Override
    public CloseCaseEditor getResourceViewer() {
        return new CloseCaseEditor(this);
    }

    @Override
    public String[] getTags(final boolean includeStoreActions) {
        // Tags are gathered only from the case data field tree, and includeStoreActions is passed
        // through unchanged.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] {
            getProperties().getCaseData()
        });
    }

    @Override
    public String[] getStoreTags() {
        return MessageActionUtils.getStoreTags(new MessageFieldNode[] {
            getProperties().getCaseData()
        });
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
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove names. The common
        // stylesheet comes before the close-case one.
        return Arrays.asList(new String[] {
            "iprocess/ipcommon.xsl",
            "iprocess/ipclosecase.xsl"
        });
    }

    @Override
    protected final boolean appendDefinitionActions(final Node<Action> parent, final CompileContext context) {
        // The provider is chosen by project, by the compile context's environment and by the
        // selected domain resource ID.
        final BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(getProject(), context.getEnvironment(), getProperties().getBPMDomainResourceID());
        if (modelProvider != null) {
            return modelProvider.appendDefinitionActions(this, parent, context);
        } else {
            // Without a bound provider, the error is recorded against this definition and false is
            // returned, so this method appends no actions.
            context.addCompileError(this, GHMessages.CloseCaseActionDefinition_noBoundPhysicalResource);
            return false;
        }
    }
}
