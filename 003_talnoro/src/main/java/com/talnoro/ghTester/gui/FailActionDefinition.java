/*
 * Defines the fail action resource type: its type key, display texts, icon, XSL file and log type,
 * and how it compiles into a FailAction node. Its logging properties are created with the error
 * role, and it supplies a FixedRoleLoggingEditor as its viewer.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.FailAction;

public class FailActionDefinition extends AbstractLoggingActionDefintion  {
    private static final String ICON = "com/talnoro/ghTester/images/cross.gif";  //$NON-NLS-1$

	public static final String DEFINITION_TYPE = "fail_action";
    
	public FailActionDefinition( Project project )
	{
		super( project);
	}
	
	@Override
	public String getXSLFilename() 
	{
		return "fail.xsl";
	}

	@Override
	public String getLogType() 
	{
		return "fail";
	}

	@Override
	public String getType() 
	{
		return DEFINITION_TYPE;
	}

	@Override
    protected boolean appendDefinitionActions( Node<Action> parent, CompileContext context) 
    {
		// The reporting level comes from the compile context's log flags for the "Logging
		// Messages" category and is passed into the runtime action.
		int reportingStatus = context.getLogFlags( "Logging Messages");
        parent.addNode(new FailAction(this, getProperties(), reportingStatus));
        // Always returns true after adding exactly one FailAction child.
        return true;
    }

	@Override
	public EditableResource create(final Project project) 
	{
		return new FailActionDefinition( project);
	}

	@Override
	public String getDisplayType() 
	{
		return GHMessages.FailActionDefinition_fail; 
	}

	@Override
	public String getDisplayDescription() 
	{
		return GHMessages.FailActionDefinition_thisAction;  
	}

	@Override
	public String getNewItemText() 
	{
		return GHMessages.FailActionDefinition_failNewText;
	}

	@Override
	public String getIconURL() 
	{
		return ICON;
	}

	@Override
	public String getVersion() 
	{
		return "1.0";
	}

	@Override
	public FixedRoleLoggingEditor getResourceViewer() 
	{
		return new FixedRoleLoggingEditor( this);
	}
	
	@Override
	public boolean hasEndTimingPoint() 
	{
		return true;
	}

	@Override
	protected LoggingActionProperties createLoggingActionProperties() {
		// Each new instance's logging properties start in the error role.
		return new LoggingActionProperties(LoggingActionProperties.Role.ERROR_ROLE);
	}
}
