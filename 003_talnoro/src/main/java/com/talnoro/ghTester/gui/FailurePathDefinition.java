/*
 * Defines the failure-path action. Its root test node wraps a failure group that is built on first
 * use, and compiling appends the root's children under the "on fail" label. Saving writes the
 * group's description plus the serialised tree. Users cannot create it directly, it has no log
 * type, and it does not itself support failure paths.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import org.apache.commons.lang.StringUtils;

public class FailurePathDefinition extends ActionDefinition
{
	public static final String FAILURE_PATH_DEFINITION = "failure_path_action";
    private static final String ICON = "com/talnoro/ghTester/images/failurepath.png";  //$NON-NLS-1$


    public final static String FAILURE_PATH_NAME = GHMessages.FailurePathDefinition_failurePath;
    
    private FailurePathRootDefinition m_failureGroup;
    
    public FailurePathDefinition(Project project)
    {
        super(project);
    }

    @Override
	public String getXSLFilename()
    {
        return "failurePath.xsl"; //$NON-NLS-1$
    }

    @Override
	public String getLogType()
    {
        // No log type for this action.
        return null;
    }

    @Override
	public String getType()
    {
        return FAILURE_PATH_DEFINITION;
    }
    
    @Override
	protected TestNode createRootNodeInstance() {
        // Goes through getFailureGroup rather than the field, so the group exists before the node
        // wraps it.
        return new FailurePathTestNode(getFailureGroup());
    }

    public ActionGroupDefinition getFailureGroup() {
        // Built on first use with the failure-path display name; later calls return the same
        // group, so the description and the root node share one object.
        if (m_failureGroup == null) {
            m_failureGroup = new FailurePathRootDefinition(getProject(), FAILURE_PATH_NAME);
        }
        
        return m_failureGroup;
    }

    @Override
    public boolean supportsFailurePaths() {
    	return false;
    }
    
    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context)
    {
    	// The root's children are compiled through the shared synchronous helper and tagged "on
    	// fail".
    	return appendDefinitionActionsSync( parent, context, getRoot().getChildArray(), "on fail");
    }
 
    @Override
	public String getDisplayType() {
		return GHMessages.FailurePathDefinition_failurePath;
	}

    @Override
	public String getNewItemText() {
		return GHMessages.FailurePathDefinition_failurePathNewText;
	}

    @Override
	public String getDisplayDescription() {
		return getDisplayType();
	}

    @Override
	public EditableResource create( Project project)
    {
    	return new FailurePathDefinition( project);
    }
    
    @Override
    protected void saveActionState(Config node) {
    	final String businessDescription = getFailureGroup().getBusinessDescription();
    	// A blank description is not written, and restore then reads it back as the empty default.
    	if (StringUtils.isNotBlank(businessDescription)) {
    		node.set("description", businessDescription);   //$NON-NLS-1$
    	}

        // Custom serialisation
    	TestDefinition.serialiseTree(node, getRoot());
    }
    
    @Override
    protected void restoreActionState(final Config config, final ResourceDeserialisationContext context) {
    	// In OVERWRITE mode only the tree is overwritten from the config; the group's description
    	// is left as it is.
    	if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
    		ActionDefinitionUtils.overwriteConfig(config, getRoot(), context);
    	} else {
    		getFailureGroup().setBusinessDescription(config.getString("description", "")); //$NON-NLS-1$ //$NON-NLS-2$
    		TestDefinition.deserialiseTree(config, getRoot(), context, getProject());
    	}
    }
    
    @Override
	public String getIconURL() {
        return ICON;
    }
    
    @Override
	public boolean isUserCreatable() {
        return false;
    }
    
	@Override
	public String getVersion() {
		return "1.0";
	}

}
