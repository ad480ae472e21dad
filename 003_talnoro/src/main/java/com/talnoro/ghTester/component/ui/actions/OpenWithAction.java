/*
 * Opens the selected resources with one fixed editor instead of the default one. The editor id
 * supplied to the constructor determines the toolbar icon and is passed on each open. Selected ids
 * come from the tree, are resolved against the active project's application model and opened one
 * by one. Dialog editors go through the overridable setModalState hook before being shown.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;

public class OpenWithAction extends Action {
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.openwithaction";

    private final IWorkbenchWindow m_window;
    private final ResourceSelection m_resourceProvider;
    private final Icon m_icon;
    private final String m_editorId;

    public OpenWithAction( final ComponentTree tree, String editorId )
    {
        m_window = tree.getWorkbenchWindow();
        m_icon = ImageRegistry.getImage( SharedImages.OPEN );
        m_resourceProvider = new ComponentTreeResourceSelection( tree );
        m_editorId = editorId;
        
        // The descriptor for the editor id supplies the action's image. getIcon still returns the
        // shared open icon, so the two can differ.
        EditableResourceTypeDescriptor edrType = EditableResourceManager.getInstance().getDescriptor(editorId,  null);
        
        setId(ID);
        setText(GHMessages.OpenWithAction_editor);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(edrType.getIconURL()).getImage()));

        setEnabled( true );
    }

    public Icon getIcon() {
        return m_icon;
    }

    /**
     * Default leaves dialog editors non-modal; a subclass may set modality here before the dialog
     * is shown.
     */
    protected void setModalState(Object jDialog){
        // By default - no modal dialogs.
    }

    /** Open the given model item with this action's editor. */
    public void openEditor( final IApplicationItem item)
    {
        // Passing m_editorId selects this action's editor rather than the default for the item's
        // type.
        Object jDialog = ResourceViewerUtils.getEditor(
        		item,
        		m_editorId,
        		ResourceViewerUtils.ChangePerspective.FORCE);

        if (jDialog instanceof JDialog){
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
        // Nothing is looked up when the selection is empty.
        if (m_resourceProvider.isSelectionEmpty()  == true) {
            return;
        }

        IApplicationModel model = m_window.getActivePage().getInput().getAdapter(GHTesterWorkspace.class).getProject().getApplicationModel();
        
        // Every selected id is opened; this action has no first-only option.
        for (String selectedNode: m_resourceProvider.getSelectedResourceIDs()) {
        	openEditor(model.getItem(selectedNode));
        }		
	}
}
