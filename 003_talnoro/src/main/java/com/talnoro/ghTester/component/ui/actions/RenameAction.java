/*
 * Renames the tree's selected resource after asking the user for a new name in a NewItemDialog.
 * runWithEvent gathers the names of same-type siblings and passes them to getNewName as names the
 * dialog must reject. When a name comes back, it asks the application model to rename the item by
 * ID and reselects it if the tree model still shows a node with that ID. getMessages picks the
 * dialog's title and hint from the resource type string, falling back to a generic message built
 * from the type's display name. The enabled state is worked out once in the constructor.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.datasource.database.DatabaseDataSourceDefinition;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.datasource.filesystem.DirectoryDataSourceDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.FolderResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.TestTemplateDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameOKStrategy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Action to handle renaming the selected resource.
 */
public final class RenameAction extends Action {

    public static final String RENAME_ICON_PATH = "com/talnoro/ghTester/images/wildcard.gif"; //$NON-NLS-1$

    private final ComponentTree m_tree;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.renameaction"; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param tree
     *            the tree whose selected node this action renames
     */
    public RenameAction(final ComponentTree tree) {
        super();
        m_tree = tree;
        setId(ID);
        setText(GHMessages.RenameAction_rename1);
        setToolTipText(GHMessages.RenameAction_renameTheSelectedNode);
        // The icon is loaded through the same public path constant that other code can reuse.
        setImageDescriptor(ImageDescriptor.createFromURL(RENAME_ICON_PATH)); //$NON-NLS-1$

        // Enablement is taken from the selection at construction only; nothing here updates it
        // when the selection changes.
        setEnabled(X_isEnabled(tree));
    }

    /**
     * With no selection the action counts as enabled. With a selection, the tree's input strategy
     * decides whether that node may be renamed.
     */
    private boolean X_isEnabled(final ComponentTree tree) {
        return (tree.getSelectionPath() == null) ? true : tree.getInputStrategy().canRename(
                (IComponentNode) tree.getSelectionPath().getLastPathComponent());
    }

    public int getStyle() {
        return 1;
    }

    @Override
    public void run() {
        /* Not required as we override runWithEvent */
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        // A null selection path or node ends silently. An ApplicationModelException from the
        // rename is reported below.
        try {
            // check the type of the selected node
            if (m_tree.getSelectionPath() == null) {
                return;
            }
            final IComponentNode selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
            if (selectedNode == null) {
                return;
            }
            // Only siblings of the same type count as clashes. For example, a "test_resource" and
            // a "stub_resource" named Login under one parent do not block each other.
            final String type = selectedNode.getType();
            // get the children of the parent of the selected nodes.
            final Set<String> existingNames = new HashSet<>();

            // Relies on the selected node having a parent. The node is itself one of its parent's
            // children, so its current name is in the set too.
            for (final IComponentNode sibling : selectedNode.getParent().getChildren()) {
                if (type.equals(sibling.getType())) {
                    existingNames.add(sibling.getName());
                }
            }
            // A null result means the user cancelled, and nothing is changed.
            final String newName = getNewName(m_tree, selectedNode.getName(), existingNames, type);
            if (newName != null) {
                final String id = selectedNode.getID();
                // The rename is keyed by ID, so the same ID can be used to find the node again
                // afterwards.
                m_tree.getApplicationModel().renameItem(id, newName);
                final IComponentNode node = m_tree.getModel().getVisibleNode(id);
                // The renamed node may not be visible in the tree model; in that case the
                // selection is not restored.
                if (node != null) {
                    m_tree.setSelectedNode(id, false);
                }
            }
        } catch (final ApplicationModelException ame) {
            // The failure is shown in an error dialog parented on the tree, and the stack trace is
            // printed.
            GeneralGUIUtils.showError((new StringBuilder("Unable to create new node:")).append(ame.getMessage()) //$NON-NLS-1$
                    .toString(), m_tree);
            ame.printStackTrace();
        }
    }



    /***
     * @param type
     *            the Type of the resource being renamed.
     * @return two strings, for the two messages displayed on the rename dialog
     * <ul>
     * <li> The title for the dialog
     * <li> The description
     * </ul>
     */
    private static String[] getMessages(final String type) {
        // Types are compared as exact strings. Each known type takes its title and hint from the
        // matching resource class's constants.
        if ("test_resource".equals(type)) {
            return new String[] {TestDefinition.RENAME_ACTION_LABEL, TestDefinition.CHANGE_NAME_HINT};
        }
        if ("stub_resource".equals(type)) {
            return new String[] {StubDefinition.RENAME_ACTION_LABEL, StubDefinition.CHANGE_NAME_HINT};
        }
        if ("test_template_resource".equals(type)) {
            return new String[] {TestTemplateDefinition.RENAME_ACTION_LABEL, TestTemplateDefinition.CHANGE_NAME_HINT};
        }
        if ("grouping_resource".equals(type)) {
            return new String[] {FolderResource.RENAME_ACTION_LABEL, FolderResource.CHANGE_NAME_HINT};
        }
        if ("performance_test_resource".equals(type)) {
            return new String[] {PerformanceTestResource.RENAME_ACTION_LABEL, PerformanceTestResource.CHANGE_NAME_HINT};
        }
        if ("test_suite_resource".equals(type)) {
            return new String[] {TestSuiteResource.RENAME_ACTION_LABEL, TestSuiteResource.CHANGE_NAME_HINT};
        }
        if ("db_test_data".equals(type)) {
            return new String[] {DatabaseDataSourceDefinition.RENAME_ACTION_LABEL,
                    DatabaseDataSourceDefinition.CHANGE_NAME_HINT};
        }

        if ("file_system_test_data".equals(type)) {
            return new String[] {DirectoryDataSourceDefinition.RENAME_ACTION_LABEL,
                    DirectoryDataSourceDefinition.CHANGE_NAME_HINT};
        }

        if ("simple_test_data".equals(type)) {
            return new String[] {FileDataSourceDefinition.RENAME_ACTION_LABEL,
                    FileDataSourceDefinition.CHANGE_NAME_HINT};
        }

        if ("excel_test_data".equals(type)) {
            return new String[] {ExcelDataSourceDefinition.RENAME_ACTION_LABEL,
                    ExcelDataSourceDefinition.CHANGE_NAME_HINT};
        }
        // Message resources use the generic formatted title, built from the type's display name,
        // together with their own hint.
        if ("message_resource".equals(type)) {
            return new String[] {MessageFormat.format(GHMessages.RenameAction_rename2,
                    EditableResourceManagerUtils.getDefaultDisplayType(type)), GHMessageResource.CHANGE_NAME_HINT};

        }

        // Any unmatched type, including an unknown one, gets the generic title and hint. Every
        // branch returns two elements, which getNewName relies on when it reads indexes 0 and 1.
        final String typeName = EditableResourceManagerUtils.getDefaultDisplayType(type);
        return new String[] {MessageFormat.format(GHMessages.RenameAction_rename2, typeName),
                GHMessages.RenameAction_RenameResource};

    }

    /**
     * Asks user for the new name for this resource.
     * 
     * @param parent
     *            the dialog parent
     * @param currentName
     *            the current name of the resource
     * @param existingNames
     *            the names that the new name must not clash with
     * @param itemType
     *            the resource type
     * @return the new name, or null if the user cancelled
     * 
     */
    public static String getNewName(final Component parent, final String currentName, final Set<String> existingNames,
            final String itemType) {
        // Index 0 becomes the banner title and index 1 the banner text.
        final String[] messages = getMessages(itemType);
        final BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
        bb.title(messages[0]);
        bb.text(messages[1]);
        bb.iconPath(EditableResourceManagerUtils.getDefaultIconURL(itemType));

        final NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(GHMessages.RenameAction_renameTo);
        b.bannerBuilder(bb);
        // Names in this set are the ones the dialog must not accept.
        b.filter(existingNames);
        b.parent(parent);
        // The field is pre-filled with the current name.
        b.text(currentName);
        // The OK validation strategy is built from the current name rather than being fixed for
        // every rename.
        b.oKStrategy(FileNameOKStrategy.createRelaxedIfReservedCharsPresent(currentName));
        final NewItemDialog dialog = b.build();

        dialog.setVisible(true);

        // wasCancelled is read as soon as setVisible returns. The typed name is returned unless
        // the dialog was cancelled, and null otherwise.
        if (!dialog.wasCancelled()) {
            return dialog.getNodeName();
        }

        return null;
    }

}
