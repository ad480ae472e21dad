/*
 * Gives the synchronisation parser access to the current project. It creates editable resources
 * through the factories registered in EditableResourceManager and resolves display names through
 * the sync target or the application model. It finds the physical resource bound to a sync source
 * in its environment, and asks the user yes/no questions in a Swing dialog. Bindings are found in
 * two steps: first the environment ID stored in the sync source resource's details, then that
 * environment's binding for the sync source ID. Name lookups fall back to the raw ID when no item
 * is found.
 */
package com.talnoro.ghTester.synchronisation.impl;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WorkspaceParserContext implements SyncSourceParserContext
{

    private final WorkspaceSyncTarget m_target;

    private final Project m_project;

    public WorkspaceParserContext( WorkspaceSyncTarget target, Project project )
    {
        m_target = target;
        m_project = project;
    }

    @Override
    public EditableResource createResource( String type )
    {
        EditableResourceFactory factory = EditableResourceManager.getInstance()
            .getFactory( type );

        // An unregistered type yields null rather than an error, so callers must check the result.
        if (factory != null)
        {
            return factory.create( m_project );
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getResourceName( SyncModel model,
            SyncSourceItem resource )
    {
    	// Items without a target type have no name; otherwise the item ID stands in when the
    	// target cannot map the item.
    	if (resource.getTargetType() == null) return null;
    	
        IApplicationItem item = m_target.asApplicationItem( model, resource );
        return item == null ? resource.getItemID() : item.getName();
    }

    @Override
	public String getResourceName(String resourceID) {
		IApplicationItem item = m_project.getApplicationModel().getItem(resourceID);
		return item == null ? resourceID : item.getName();
	}
    
    public Project getProject()
    {
        return m_project;
    }

    @Override
    public EditableResource getPhysicalBinding(String syncSourceID)
    {
        Environment environment = m_project.getEnvironmentRegistry()
                .getEnvironment(getEnvironmentID(syncSourceID));

        if (environment != null)
        {
            String physicalResourceID = environment.getBinding(syncSourceID);

            if (physicalResourceID != null)
            {
                return m_project.getApplicationModel().getEditableResource(physicalResourceID);
            }
        }
        return null;
    }
    
    @Override
    public String getEnvironmentID(String syncSourceID) {
        // The resource for syncSourceID must exist, as its sync source details are read directly.
        return m_project.getApplicationModel().getEditableResource(syncSourceID).getSyncSourceDetails();
    }

	@Override
	public boolean showYesNoWarning(String msg) {
		JFrame frame = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
		
		int option = JOptionPane.showOptionDialog(frame, msg, GHMessages.WorkspaceParserContext_synchronisation, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, JOptionPane.YES_OPTION);
		
		// Closing the dialog and choosing No both give false; only an explicit Yes gives true.
		if (option == JOptionPane.YES_OPTION) {
			return true;
		}
		
		return false;
	}

	@Override
	public TransportTemplate getTransportTemplate(String targetType) {		
		EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory( targetType );
		
		// Only factories that are also TransportDefinitions supply a template; any other factory,
		// or none, gives null.
		if (factory instanceof TransportDefinition) {
			TransportDefinition transportDefinition = (TransportDefinition) factory;
			return transportDefinition.getTransportTemplate();
		}
		
		return null;
	}
}
