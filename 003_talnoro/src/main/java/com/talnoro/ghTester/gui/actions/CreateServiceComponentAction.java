/*
 * Lets the user name a new service component and adds it to the project's application model.
 * actionPerformed shows the dialog built by createDialog. Once that dialog closes without being
 * cancelled and with a non-null name, it creates a resource from the "service_component_resource"
 * factory and adds it under the node selected in the tree, or under the logical root when nothing
 * is selected. It then selects the new item. A failure reported by the model goes to showError,
 * which shows a message box and also logs the failure.
 */
package com.talnoro.ghTester.gui.actions;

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
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public final class CreateServiceComponentAction extends AbstractAction {

    /**
     * Resolved once and shared by the action's icon and the dialog banner, so both show the same
     * image.
     */
    private static final String SERVICE_COMP_ICON_URL = EditableResourceManagerUtils.getDefaultIconURL("service_component_resource");
    
    private final Project project;

    private final Component parent;

    private final ComponentTree tree;

    public CreateServiceComponentAction(final Component parent,
                                        final Project project,
                                        final ComponentTree tree) {
        // No name is given, so the action shows only the icon; its text is the short description,
        // which Swing uses as the tooltip.
        super(null, GeneralGUIUtils.getIcon(SERVICE_COMP_ICON_URL));
        this.parent = parent;
        this.project = project;
        this.tree = tree;
        putValue(Action.SHORT_DESCRIPTION, GHMessages.CreateServiceComponentAction_createNewService);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final NewItemDialog dlg = createDialog();
        dlg.setVisible(true);
        // Read after setVisible returns; a cancelled dialog creates nothing.
        if (!dlg.wasCancelled()) {
            final String name = dlg.getNodeName();
            if (name != null) {
                // The resource is created before the model is asked to add it, so a failing
                // addItem leaves this resource unused.
                final EditableResource resource =
                    EditableResourceManager.getInstance().getFactory("service_component_resource").create(project);
                // With no selection the path is null, node is null here, and the item goes under
                // the logical root.
                final IComponentNode node = ComponentTreeUtils.convertPathToNode(tree.getSelectionPath());
                final String parentId;
                if (node != null) {
                    parentId = node.getID();
                } else {
                    parentId = ApplicationModelRoot.LOGICAL.getRootID();
                }
                try {
                    final IApplicationItem item = project.getApplicationModel().addItem(parentId, name, resource);
                    // A null item means the model added nothing, so the current selection is left
                    // as it was.
                    if (item != null) {
                        tree.setSelectedNode(item.getID(), true);
                    }
                } catch (final ApplicationModelException e1) {
                    showError(e1);
                }
            }
        }
    }

    public NewItemDialog createDialog() {
        final String title = GHMessages.CreateServiceComponentAction_createAService;
        final BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
        bb.title(title);
        bb.text(GHMessages.CreateServiceComponentAction_enterServiceName);
        bb.iconPath(SERVICE_COMP_ICON_URL);

        final NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(title);
        b.bannerBuilder(bb);
        b.parent(this.parent);
        return b.build();
    }

    /**
     * The exception message fills the placeholder in the localized text, and the full exception
     * with its stack trace is then logged at SEVERE.
     */
    public void showError(final ApplicationModelException e1) {
        JOptionPane.showMessageDialog(this.parent,
                                      MessageFormat.format(GHMessages.CreateServiceComponentAction_failedToCreateService, e1.getMessage()),
                                      GHMessages.CreateServiceComponentAction_projectErr,
                                      JOptionPane.ERROR_MESSAGE);
        Logger.getLogger(CreateServiceComponentAction.class.getName()).log(Level.SEVERE, "Failed to create Service Component", e1); //$NON-NLS-1$
    }
}
