/*
 * Opens editors for the resources selected in a view, using the default editor for each. Selected
 * ids come from a ResourceSelection. The application model is found through the active page's
 * input adapted to the workspace. Each id is looked up in that model and passed to openEditor.
 * Either all selected items open or, when constructed with openFirstSelectionOnly, only the first
 * one. Subclasses can override setModalState to make returned dialogs modal.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

public class OpenAction extends Action {
    public static final String NAME = GHMessages.OpenAction_open;
    private static final String TOOLTIP = GHMessages.OpenAction_openTheSelectedNode;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.openaction";
    
    private final IWorkbenchWindow m_window;
    private final ResourceSelection m_resourceProvider;
    private final Icon m_icon;

    /**
     * When true, runWithEvent stops after the first selected id.
     */
    private final boolean m_openFirstSelectedItemOnly;
    
    public OpenAction( final IWorkbenchWindow window, ResourceSelection resProvider )
    {
    	// The two-argument form opens every selected item.
    	this( window, resProvider, false );
    }
    
    public OpenAction( final IWorkbenchWindow window, ResourceSelection resProvider, boolean openFirstSelectionOnly )
    {
        m_window = window;
        m_icon = ImageRegistry.getImage( SharedImages.OPEN );
        m_openFirstSelectedItemOnly = openFirstSelectionOnly;
        
        m_resourceProvider = resProvider;
        
        setId(ID);
        setText(NAME);
		setToolTipText(TOOLTIP);
		// The registry image is cast to ImageIcon to build the descriptor, so it must be an
		// ImageIcon.
		setImageDescriptor(ImageDescriptor.createFromImage(((ImageIcon)m_icon).getImage()));

        setEnabled( true );
    }

    /**
     * Construct an open action for the specified tree.
     *
     * @param tree The tree to construct the action for.
     */
	public OpenAction( final ComponentTree tree )
    {
        // Wraps the tree as the resource selection and uses the tree's workbench window for the
        // model lookup.
        this( tree.getWorkbenchWindow(), new ComponentTreeResourceSelection( tree ) );
    }

	public Icon getIcon() {
        return m_icon;
    }

    /**
     * Hook called on a dialog editor before it is shown; the default keeps dialogs non-modal.
     */
    protected void setModalState(Object jDialog){
        // By default - no modal dialogs.
    }

    /** Open the editor for the given model item. */
    public void openEditor( final IApplicationItem item)
    {
        // FORCE is passed as the perspective policy. Only a JDialog result is shown here; other
        // editor results are left to getEditor.
        Object jDialog = ResourceViewerUtils.getEditor(
        		item,
        		ResourceViewerUtils.ChangePerspective.FORCE);

        if (jDialog instanceof JDialog){
        	// Modality has to be set before setVisible, since a modal Swing dialog blocks inside
        	// setVisible.
        	setModalState(jDialog);
			((JDialog)jDialog).setVisible(true);
        }
    }

    public int getStyle() {
		return 1;
	}
    
    @Override
    public void run() {
    	runWithEvent(null);
    }

	@Override
	public void runWithEvent(ActionEvent event) {
        // An empty selection returns before the model lookup, which needs an active page with
        // workspace input.
        if (m_resourceProvider.isSelectionEmpty()  == true) return;

        // Each id is resolved against the current project's application model.
        IApplicationModel model = m_window.getActivePage().getInput().getAdapter(GHTesterWorkspace.class).getProject().getApplicationModel();
        
        for (String selectedNode: m_resourceProvider.getSelectedResourceIDs()) {
            openEditor(model.getItem(selectedNode));
            if (m_openFirstSelectedItemOnly) {
            	break;
            }
        }		
	}
}
