/*
 * Defines a retrieve-case action whose properties name a domain resource, an identity and a
 * procedure, and hold a header and a body tree. At compile time it asks the model provider
 * registered for the project, environment and this action's own resource ID to append the runtime
 * actions, and records a compile error when there is no provider. generateTechnicalDescription
 * builds a one-line summary from the resource name, identity and procedure. Tags and the
 * expected-message handler use the header and body trees.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.bpm.action.gui.RetrieveCaseEditor;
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

/**
 * The definition of the BPM Retrieve Case action.
 *
 */
public class RetrieveCaseActionDefinition extends BPMActionDefinition<RetrieveCaseProperties, RetrieveCaseActionDefinition> {
    /**
     * Type identifier returned by getType.
     */
    public static final String TEMPLATE_TYPE = "com.talnoro.ghtester.actions.iprocessretrievecase";

    public RetrieveCaseActionDefinition(Project project) {
        super(project, new RetrieveCaseProperties());
    }

    /**
     * Appends the compiled definition actions of this action.
     *
     * @param parent
     *            The parent action
     * @param context The context of the action tree being compiled.
     * @return <code>true</code> if the actions were successfully appended, false otherwise.
     */
    @Override
    protected boolean appendDefinitionActions(
    		Node<Action> parent, CompileContext context) {
    	
    	// Get the model provider to delegate to for the bound physical resource
    	String iprocessNodeID = this.getProperties().getBPMDomainResourceID();
    	
    	// Unlike the modify-task action, the resource ID here comes straight from this action's
    	// own properties.
    	BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(getProject(), context.getEnvironment(), iprocessNodeID);
    	if (modelProvider != null){
    	    return modelProvider.appendDefinitionActions(this, parent, context);
    	} else {
    		// Without a provider, the error is recorded and false is returned, so nothing is
    		// appended under parent.
    		context.addCompileError(this, GHMessages.RetrieveCaseActionDefinition_noBoundPhysicalResource);
    		return false;
    	}
                
    } 

    /**
     * @see com.talnoro.ghTester.gui.EditableResource#create(com.talnoro.ghTester.project.core.Project)
     */
    @Override
    public EditableResource create(Project project) {
        return new RetrieveCaseActionDefinition(project);
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#generateTechnicalDescription()
     */
    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();
        
        // The resource ID is turned into its name in the project's application model and any file
        // extension is trimmed; a null or empty result counts as no resource below.
        String iProcessNode = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties().getBPMDomainResourceID(), getProject().getApplicationModel()));
        String identity = getProperties().getIdentity();
        String procedure = getProperties().getProcedure(); 

        boolean hasIProcessNode = iProcessNode != null && !iProcessNode.equals("");  //$NON-NLS-1$
        boolean hasIdentity = identity != null && !identity.equals("");  //$NON-NLS-1$
        boolean hasProcedure = procedure != null && !procedure.equals("");  //$NON-NLS-1$
        
        // A summary is built only when a resource or a procedure is present; an identity on its
        // own still gives noInputDefined.
        if (!hasIProcessNode && !hasProcedure) {
        	b.append(GHMessages.RetrieveCaseActionDefinition_noInputDefined);
        } else {
        	// For example, resource "Claims", no identity and procedure "P1" give the bpmDomain
        	// label, "Claims" in quotes, the identity label, noIdentityDefined, the procedure
        	// label and "P1" in quotes.
        	b.append(GHMessages.RetrieveCaseActionDefinition_bpmDomain);
            if (hasIProcessNode) {
                // Each present value is wrapped in double quotes before it is appended.
                b.append(new StringBuilder().append('"').append(iProcessNode).append('"').toString());
            } else {
            	b.append(GHMessages.RetrieveCaseActionDefinition_noConnectionDefined);
            }
            b.append(GHMessages.RetrieveCaseActionDefinition_identity);
            if (hasIdentity) {
                b.append(new StringBuilder().append('"').append(identity).append('"').toString());
            } else {
            	b.append(GHMessages.RetrieveCaseActionDefinition_noIdentityDefined);
            }
            b.append(GHMessages.RetrieveCaseActionDefinition_procedure);
            if (hasProcedure) {
                b.append(new StringBuilder().append('"').append(procedure).append('"').toString());
            } else {
            	b.append(GHMessages.RetrieveCaseActionDefinition_noProcedureDefined);
            }
        }
        
        return b.toString();
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getDisplayDescription()
     */
    @Override
    public String getDisplayDescription() {
        return GHMessages.RetrieveCaseActionDefinition_retrieveEitherCaseCurrentState;
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getDisplayType()
     */
    @Override
    public String getDisplayType() {
        return GHMessages.RetrieveCaseActionDefinition_retrieveCase;
    }



    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getNewItemText()
     */
    @Override
    public String getNewItemText() {
        return GHMessages.RetrieveCaseActionDefinition_retrieveCaseNewText;
    }

    /**
     * @see com.talnoro.ghTester.gui.resourcetree.NewResourceWizardPage.NewResourceAction#getIconURL()
     */
    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/bpm/images/caseretrieve16.png";
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getLogType()
     */
    @Override
    public String getLogType() {
        return "retrievecase";
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getResourceViewer()
     */
    @Override
    public RetrieveCaseEditor getResourceViewer() {
        return new RetrieveCaseEditor(this);
    }

    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getTags(boolean)
     */
    @Override
    public String[] getTags(boolean includeStoreActions) {
        // Tags are gathered from the header tree first, then the body tree.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] { getProperties().getHeader(), getProperties().getBody() });
    }


    /**
     * @see com.talnoro.ghTester.gui.ActionDefinition#getStoreTags()
     */
    @Override
    public String[] getStoreTags() {
        // Uses the same two trees in the same order as getTags.
        return MessageActionUtils.getStoreTags(new MessageFieldNode[] { getProperties().getHeader(), getProperties().getBody() });
    }


    /**
     * @see com.talnoro.ghTester.gui.resourcetree.resources.ActionResource#getType()
     */
    @Override
    public String getType() {
        return TEMPLATE_TYPE;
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
            "iprocess/ipretrievecase.xsl"
        );
    }

    @Override
    public ExpectedHandler<RetrieveCaseActionDefinition> getExpectedHandler() {
        // A new handler is built on each call, bound to this definition.
        return new RetrieveCaseActionExpectedHandler(this);
    }
}
