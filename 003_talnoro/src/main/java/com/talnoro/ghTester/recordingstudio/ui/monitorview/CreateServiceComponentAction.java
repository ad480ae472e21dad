/*
 * Lets the user add a service component to the project's application model through an icon action.
 * When triggered, it shows a name dialog built by createDialog and creates a new resource from the
 * service component factory. It adds that resource under the node selected in the component tree,
 * or under the logical root when no node is selected, and then selects the new item. A failure
 * from the application model is reported through showError as an error dialog and a log entry.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.NewItemDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * An action to create a Service Component.
 */
public final class CreateServiceComponentAction extends AbstractAction {
    /**
     * Computed once and shared by the action icon and the dialog banner, so both show the same
     * image.
     */
    private static final String SERVICE_COMP_ICON_URL = EditableResourceManagerUtils.getDefaultIconURL("service_component_resource");

    private final Component parent;
    private final Project project;
    private final ComponentTree tree;

    public CreateServiceComponentAction(Component parent, Project project, ComponentTree tree) {
        // The name is null, so the action shows only its icon; the tooltip set below carries the
        // text.
        super(null, GeneralUtils.getIcon(SERVICE_COMP_ICON_URL));
        this.parent = parent;
        this.project = project;
        this.tree = tree;

        putValue(SHORT_DESCRIPTION, GHMessages.CreateServiceComponentAction_createNewService);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        NewItemDialog dlg = createDialog();

        // The result is read right after this call, so the dialog must block until it is closed.
        dlg.setVisible(true);

        // A cancelled dialog returns before any resource is created.
        if (dlg.wasCancelled()) {
            return;
        }

        String name = dlg.getNodeName();
        // A null name ends the action without creating anything.
        if (name != null) {
            EditableResource resource = EditableResourceManager.getInstance().getFactory("service_component_resource").create(project);

            // The parent comes from the tree selection at the moment the dialog closes, not from
            // when the action was built.
            IComponentNode node = ComponentTreeUtils.convertPathToNode(tree.getSelectionPath());
            String parentId;
            if (node != null) {
                parentId = node.getID();
            }
            else {
                parentId = ApplicationModelRoot.LOGICAL.getRootID();
            }

            try {
                IApplicationItem item = project.getApplicationModel().addItem(parentId, name, resource);
                // addItem may return null; the tree selection is then left unchanged.
                if (item != null) {
                    tree.setSelectedNode(item.getID(), true);
                }
            } catch (ApplicationModelException e1) {
                showError(e1);
            }
        }
    }

    public NewItemDialog createDialog() {
        String title = GHMessages.CreateServiceComponentAction_createAService;

        BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
        bb.title(title);
        bb.text(GHMessages.CreateServiceComponentAction_enterServiceName);
        bb.iconPath(SERVICE_COMP_ICON_URL);

        NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(title);
        b.bannerBuilder(bb);
        b.parent(this.parent);

        return b.build();
    }

    /**
     * Shows an error dialog box describing what happened.
     *
     * @param e1
     *            the exception that caused the error, cannot be <code>null</code>.
     */
    public void showError(ApplicationModelException e1) {
        // The exception message fills the placeholder in the localised failure text.
        JOptionPane.showMessageDialog(parent, MessageFormat.format(GHMessages.CreateServiceComponentAction_failedToCreateService, e1.getMessage()),
                GHMessages.CreateServiceComponentAction_projectErr, JOptionPane.ERROR_MESSAGE);
        
        Logger.getLogger(EventProcessingAction.class.getName()).log(Level.SEVERE, "Failed to create Service Component", e1); //$NON-NLS-1$
    }
}
