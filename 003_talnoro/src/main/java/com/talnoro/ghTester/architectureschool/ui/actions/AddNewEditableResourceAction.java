/*
 * Push-button action that opens the wizard for creating a new editable resource. The constructor
 * fixes the id, label, icon, tooltip and guide name, and keeps the workspace, window, site and
 * context type. Running the action hands those four values to
 * EditableResourceWizardLauncher.createNewExternalResource.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.wizard.EditableResourceWizardLauncher;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class AddNewEditableResourceAction extends Action{

    public static final String ID = "architecture.school.add.general";
    public static final String LABEL = GHMessages.AddNewEditableResourceAction_newLogicalItem;
    /**
     * This icon path is loaded through GeneralGUIUtils.getIcon and turned into an image descriptor
     * in the constructor.
     */
    public static final String PATH = "com/talnoro/ghTester/images/newexternalresource.gif";                        //$NON-NLS-1$
    public static final String DESCRIPTION = GHMessages.AddNewEditableResourceAction_addANewItem;
    private final GHTesterWorkspace m_testerWorkspace;
    private final IWorkbenchWindow m_workbenchWindow;
    private final String m_contextType;
    private final IWorkbenchPartSite          m_site;
    
    /**
     * All four arguments are stored unchanged and used only when the action runs, where they are
     * passed to the launcher as given.
     */
    public AddNewEditableResourceAction(GHTesterWorkspace gtWorkspace, IWorkbenchWindow window, IWorkbenchPartSite site, String contextType){
        super();
        this.m_testerWorkspace = gtWorkspace;
        this.m_workbenchWindow = window;
        this.m_site = site;
        this.m_contextType = contextType;
        setId(ID);
        setText(LABEL);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        setDescription(DESCRIPTION);
        setEnabled(true);
        setStyle(AS_PUSH_BUTTON);
        setToolTipText(DESCRIPTION);
        setGuideAccessibleName("neweditableresource");
    }
    
    @Override
    public void run() {
        // Delegates with a null event; runWithEvent ignores its event, so both entry points behave
        // the same.
        runWithEvent(null);
    }
    
    @Override
    public void runWithEvent(ActionEvent event) {
        EditableResourceWizardLauncher.createNewExternalResource( m_testerWorkspace, m_workbenchWindow, m_site, m_contextType, null, null, null);
    }
}
