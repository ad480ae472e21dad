/*
 * Menu action that starts the testing archive export wizard for a component tree. It first queries
 * the project's application model for items of the supported archive types. With none, it shows an
 * informational dialog; otherwise it opens the wizard dialog on the given tree.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class ExportTestingArchiveAction extends Action {
    
    private final Component m_parent;
    private final ComponentTree m_tree;
    
    public ExportTestingArchiveAction(Component parent, ComponentTree tree) {
        m_parent = parent;
        m_tree = tree;
        
        setText(GHMessages.ExportTestingArchiveAction_exportTestingArchive);
        setImageDescriptor(ImageDescriptor.createFromImage(
                GeneralGUIUtils.getIcon("com.talnoro.common", "com/talnoro/utils/genericGUI/menu/file/images/cabinet.png").getImage())); //$NON-NLS-1$ //$NON-NLS-2$
        setEnabled(true);
    }
    
    @Override
    public void run() {
        // Programmatic runs go through the same path with no event.
        runWithEvent(null);
    }
    
    @Override
    public void runWithEvent(ActionEvent event) {
        Collection<IApplicationItem> exportableItems = m_tree.getProject().getApplicationModel().getItemsOfType(ExportTestingArchiveConstants.SUPPORTED_TYPES);
        
        // A null or empty result counts as nothing to export, so the wizard is never opened on an
        // empty project.
        if(exportableItems == null || exportableItems.size() == 0) {
            GeneralGUIUtils.showOkDialog(SwingUtilities.getWindowAncestor(m_parent),
                    GHMessages.ExportTestingArchiveAction_nothingToExport);
        } else {

            WizardDialog dlg = new WizardDialog(m_parent,
                    GHMessages.ExportTestingArchiveAction_exportTestingArchiveWizard,
                    new ExportTestingArchiveWizard(m_tree));

            // Fixed 500x500 size for the wizard dialog.
            dlg.setSize(500, 500);
            dlg.setVisible(true);
        }
    }
}
